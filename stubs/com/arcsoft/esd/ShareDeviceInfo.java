package com.arcsoft.esd;

/** Stand-in for a shared device entry. */
public class ShareDeviceInfo {
    public String deviceId;
    public String deviceName;
    public String onlineStatus;
    public String shareURL;
    public String shareId;
    public String thumbnailUrlList;
    public String deviceStatus;
}
