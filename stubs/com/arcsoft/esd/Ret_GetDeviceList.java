package com.arcsoft.esd;

/** Stand-in for the device list of an account. */
public class Ret_GetDeviceList {
    public int ret;
    public DeviceInfo[] deviceList;
}
