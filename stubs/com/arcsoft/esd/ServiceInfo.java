package com.arcsoft.esd;

/** Stand-in for the details of a cloud service plan. */
public class ServiceInfo {
    public int iServiceID;
    public String sServiceName;
    public int iDVRDays;
}
