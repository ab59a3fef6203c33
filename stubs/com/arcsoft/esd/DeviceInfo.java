package com.arcsoft.esd;

/** Stand-in for one device of an account's device list. */
public class DeviceInfo {
    public String sDeviceID;
    public String sDeviceName;
    public String sDid;
    public int iDeviceStatus;
    public int iLimit;
    public int iServiceID;
    public String sServiceName;
    public int iDVRDays;
    public int iStatus;
    public String sTimeZone;
    public String sRegion;
    public String sOnlineStatus;
    public String sModelId;
    public String sShareId;
    public int iShareStatus;
    public String sThumbnailUrlList;
    public String sComment;
    public LECAM_RelayIPInfo[] cRelayIPList;
    public String sSettingValues;
    public String sProductKey;
}
