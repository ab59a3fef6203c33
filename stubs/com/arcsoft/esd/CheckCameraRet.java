package com.arcsoft.esd;

/** Stand-in for the update server's answer for one camera. */
public class CheckCameraRet {
    public String sCCameraAppVersion;
    public String sCFirmwareVersion;
    public String sNCameraAppVersion;
    public String sNFirmwareVersion;
    public String sChecksum;
    public String sUrl;
    public int iUrlType;
    public int iUpdateType;
}
