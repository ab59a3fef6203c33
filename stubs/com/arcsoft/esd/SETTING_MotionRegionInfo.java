package com.arcsoft.esd;

/** Stand-in for one motion region of a camera profile. */
public class SETTING_MotionRegionInfo {
    public int ID;
    public int left;
    public int top;
    public int right;
    public int bottom;
    public int sensitivity;
    public boolean enable;
}
