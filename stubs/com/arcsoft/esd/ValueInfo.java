package com.arcsoft.esd;

/** Stand-in for one schedule entry of a camera profile. */
public class ValueInfo {
    public boolean bStatus;
    public int iValueId;
    public String sActiveStartTime;
    public String sActiveEndTime;
    public String sStartTime;
    public String sEndTime;
    public int iRepeat;
    public int iRepeatType;
}
