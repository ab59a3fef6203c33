package com.arcsoft.esd;

/** Stand-in for the motion region list of a camera profile. */
public class SETTING_MotionRegions {
    public int num;
    public SETTING_MotionRegionInfo[] list;
}
