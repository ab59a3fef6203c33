package com.arcsoft.coreapi.sdk;

/** Stand-in for the data types of the cloud SDK (accounts, files). */
public class CoreCloudDef {
    public static class CoreCloudParam {
        public String szAppKey;
        public String szAppSecret;
        public String szAuthServer;
        public int eChannelId;
        public String szDeviceID;
        public String szDeviceName;
    }

    public static class CoreAccountInfo {
        public String szEmail;
        public String szProductID;
        public String szToken;
        public String szUserName;
        public String szUnifiedId;
        public long ulUserID;
        public int nSubscribe;
        public String szMobile;
        public String szShortToken;
    }

    public static class CoreLoginParam {
        public String szEmail;
        public String szPassword;
        public int nLoginType;
    }

    public static class CoreAccessTokenResultParam {
        public String szEmail;
        public long ulProductID;
        public String szUserName;
        public String szUnifiedId;
        public long ulUserID;
        public int nSubscribe;
        public String szMobile;
        public String szShortToken;
    }

    public static class CoreGetFileListParam {
        public boolean bHidden;
        public String szDeviveID;
        public String szExtra;
        public int dwFileType;
        public boolean bOrderAscending;
        public long lPageSize;
        public boolean bRecursion;
        public String szParentFileID;
        public String szLastFileID;
        public boolean https;
    }

    public static class CoreFileListParam {
        public CoreFileInfo[] pFileInfo;
        public boolean bHasMore;
    }

    public static class CoreFileInfo {
        public String szFileID;
        public String szName;
        public int dwFileType;
        public int eUploadStatus;
        public long llSize;
        public String szDownloadServer;
        public long ulCreateTime;
        public String szDuration;
        public int lVersion;
    }
}
