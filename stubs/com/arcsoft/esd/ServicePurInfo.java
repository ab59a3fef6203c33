package com.arcsoft.esd;

/** Stand-in for a cloud service plan an account may buy. */
public class ServicePurInfo {
    public String sProductKey;
    public int iStatus;
    public int iServiceID;
    public String sServiceName;
    public int iDVRDays;
    public String sProductId;
    public String renewProductId;
    public double dPrice;
    public double dOriginalPrice;
}
