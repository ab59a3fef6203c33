package com.arcsoft.esd;

/** Stand-in for the account server's answer to a share call. */
public class Ret_ShareDevice {
    public int ret;
    public ShareDeviceInfo[] shareDevices;
}
