package com.arcsoft.upns;

/** Stand-in for the push server's answer to a device registration. */
public class Ret_RegisterDevice {
    public int iRetCode;
    public int iDeviceID;
    public String strDetail;
    public String strError;
}
