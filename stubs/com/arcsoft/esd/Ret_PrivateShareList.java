package com.arcsoft.esd;

/** Stand-in for the private share list of a device. */
public class Ret_PrivateShareList {
    public int ret;
    public ShareDeviceUserInfo[] shareUserList;
}
