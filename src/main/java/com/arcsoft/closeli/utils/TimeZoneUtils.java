package com.arcsoft.closeli.utils;

import android.content.Context;
import android.text.TextUtils;

import com.arcsoft.upns.TimeZoneSetting;

import java.util.TimeZone;

public class TimeZoneUtils {

    private TimeZoneUtils() {
    }

    /**
     * The zone id in front of a camera's time zone text: "Asia/Kolkata GMT+5:30 offset 19800" gives
     * "Asia/Kolkata". Null or empty text gives null. The context may be null.
     */
    public static String splitTimezoneContinentPlace(Context context, String timeZone) {
        if (TextUtils.isEmpty(timeZone) || TextUtils.isEmpty(timeZone.trim())) {
            return null;
        }
        return timeZone.trim().split(" ")[0];
    }

    /**
     * The device's default zone: its id and its offset from GMT in seconds now.
     */
    public static TimeZoneSetting getTimeZoneSetting() {
        TimeZone zone = TimeZone.getDefault();
        TimeZoneSetting setting = new TimeZoneSetting();
        setting.strTimeZoneID = zone.getID();
        setting.iTimeZoneOffset = zone.getOffset(System.currentTimeMillis()) / 1000;
        return setting;
    }
}
