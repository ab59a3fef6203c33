package com.arcsoft.esd;

/** Stand-in for a schedule list of a camera profile. */
public class Schedules {
    public ValueInfo[] valueList;
}
