package com.arcsoft.coreapi.sdk;

/** Stand-in for the data types of the cloud timeline SDK. */
public class LecamCloudDef {
    public static class InTimeLineParam {
        public String szDeviveID;
        public long ulChannelID;
        public long llStartTime;
        public long llEndTime;
        public long llLastTime;
        public long llPageSize;
        public long ulLastID;
        public String pszTitle;
        public boolean https;
    }

    public static class OutTimeLineParam {
        public String szDeviveID;
        public long llStartTime;
        public long llEndTime;
        public long llPageSize;
        public boolean bHasMore;
        public String szDownloadServer;
        public EventInfo[] eventInfo;
        public SectionInfo[] sectionInfo;
    }

    public static class ThumbnailInfo {
        public String szThumbnailID;
    }

    public static class EventInfo {
        public String szEventId;
        public String szCKey;
        public String szType;
        public String szName;
        public String szTag;
        public long llStartTime;
        public long llEndTime;
        public int lStatus;
        public ThumbnailInfo[] thumbnailInfo;
    }

    public static class SectionInfo {
        public String szSectionId;
        public String szCKey;
        public long llStartTime;
        public long llEndTime;
    }

    public static class SectionDeleteParam {
        public String szDeviceId;
        public int nChannelID;
        public long llStartTime;
        public long llEndTime;
    }
}
