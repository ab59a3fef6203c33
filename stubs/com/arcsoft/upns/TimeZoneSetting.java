package com.arcsoft.upns;

/** Stand-in for the time zone a push registration carries. */
public class TimeZoneSetting {
    public int iTimeZoneOffset;
    public String strTimeZoneID;
}
