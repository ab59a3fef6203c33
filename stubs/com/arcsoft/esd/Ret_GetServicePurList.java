package com.arcsoft.esd;

/** Stand-in for the list of plans an account may buy. */
public class Ret_GetServicePurList {
    public int ret;
    public ServicePurInfo[] servicePurList;
}
