package com.arcsoft.esd;

/** Stand-in for one user a device is shared with. */
public class ShareDeviceUserInfo {
    public String account;
}
