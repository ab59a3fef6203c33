/*
 * Holds one shared set of date and time formatters plus a current time zone and display name, and
 * formats instants, day boundaries and GMT offsets with them. The setTimeZone overloads push a
 * zone into every formatter. The overloads taking a boolean first replace the time formatters with
 * 24-hour or 12-hour patterns and then delegate, because a newly built SimpleDateFormat starts in
 * the default zone. All state is static, so a change made by one caller affects every later
 * formatting call.
 */
package com.arcsoft.closeli.utils;

import android.content.Context;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.TimeZone;

public final class DateTimeHelper
{
//    19.12.2011
    private static final DateFormat dateFormat = new SimpleDateFormat("dd.MM.yyyy");
    
    // 17:02
    private static DateFormat timeShortFormat = new SimpleDateFormat("HH:mm");
    // 17:02:39
    private static SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm:ss");
  //17:29:27 GMT+03:00
    private static SimpleDateFormat timeZoneFormat = new SimpleDateFormat("HH:mm:ss z");
    // 18:00
    private static SimpleDateFormat hourFormat = new SimpleDateFormat("HH:00");
    // 18:00 GMT+03:00
    private static SimpleDateFormat hourZoneFormat = new SimpleDateFormat("HH:00 z");
    
    /**
     * The 12/24-hour overloads do not rebuild this one; it keeps its instance and only has its
     * zone updated.
     */
    private static SimpleDateFormat zoneFormat = new SimpleDateFormat("z");
    
    private static SimpleDateFormat fileNameFormat = new SimpleDateFormat("HHmm_MM-dd-yyyy");
    
    /**
     * setTimeZone updates these only when they are non-null.
     */
    private static DateFormat extraDateFormat = null;
    private static DateFormat secondaryDateFormat = null;
    
    /**
     * Starts from the default zone; timeZoneName is that zone's long display name until a
     * setTimeZone overload replaces it.
     */
    private static TimeZone timeZone = Calendar.getInstance().getTimeZone();
    private static String timeZoneName = Calendar.getInstance().getTimeZone().getDisplayName();
    
    public static void setTimeZone(TimeZone tz)
    {
        timeZone = tz; 
        timeZoneName = tz.getDisplayName();       
        
        dateFormat.setTimeZone(tz);
        timeShortFormat.setTimeZone(tz);
        timeFormat.setTimeZone(tz);
        timeZoneFormat.setTimeZone(tz);
        hourFormat.setTimeZone(tz);
        hourZoneFormat.setTimeZone(tz);
        zoneFormat.setTimeZone(tz);
        
        fileNameFormat.setTimeZone(tz);
        
        if(extraDateFormat != null) {
        	extraDateFormat.setTimeZone(timeZone);
        }
        if(secondaryDateFormat != null) {
        	secondaryDateFormat.setTimeZone(timeZone);
        }
    }
    
    public static void setTimeZone(TimeZone tz, String timeZoneName)
    {
        timeZone = tz; 
        // The caller's name is kept as given, and it is what formatTimeT and formatHHT append
        // instead of tz.getDisplayName().
        DateTimeHelper.timeZoneName = timeZoneName;      
        
        dateFormat.setTimeZone(tz);
        timeShortFormat.setTimeZone(tz);
        timeFormat.setTimeZone(tz);
        timeZoneFormat.setTimeZone(tz);

        hourFormat.setTimeZone(tz);
        hourZoneFormat.setTimeZone(tz);
        zoneFormat.setTimeZone(tz);
        
        fileNameFormat.setTimeZone(tz);
        
        if(extraDateFormat != null) {
        	extraDateFormat.setTimeZone(timeZone);
        }
        if(secondaryDateFormat != null) {
        	secondaryDateFormat.setTimeZone(timeZone);
        }
    }
    
    public static void setTimeZone(TimeZone tz, boolean is24Enabled)
    {
    	if(is24Enabled) {
    		timeShortFormat = new SimpleDateFormat("HH:mm");
	        timeFormat = new SimpleDateFormat("HH:mm:ss");
	        timeZoneFormat = new SimpleDateFormat("HH:mm:ss z");

	        hourFormat = new SimpleDateFormat("HH:00");
	        hourZoneFormat = new SimpleDateFormat("HH:00 z");
	        
	        fileNameFormat = new SimpleDateFormat("HHmm_MM-dd-yyyy");
    	} else {
    		// 12-hour patterns add the AM/PM marker, e.g. 17:02 becomes "05:02 PM" in an English
    		// locale.
    		timeShortFormat = new SimpleDateFormat("hh:mm a");
	        timeFormat = new SimpleDateFormat("hh:mm:ss a");
	        timeZoneFormat = new SimpleDateFormat("hh:mm:ss a z");

	        hourFormat = new SimpleDateFormat("hh:00 a");
	        hourZoneFormat = new SimpleDateFormat("hh:00 a z");
	        
	        fileNameFormat = new SimpleDateFormat("HHmma_MM-dd-yyyy");
    	}    	
    	// Must run after the formatters are rebuilt, otherwise the new instances would format in
    	// the default zone rather than tz.
    	setTimeZone(tz);
    }
    
    public static void setTimeZone(TimeZone tz, String timeZoneName, boolean is24Enabled)
    {
    	if(is24Enabled) {
    		timeShortFormat = new SimpleDateFormat("HH:mm");
	        timeFormat = new SimpleDateFormat("HH:mm:ss");
	        timeZoneFormat = new SimpleDateFormat("HH:mm:ss z");
	        
	        hourFormat = new SimpleDateFormat("HH:00");
	        hourZoneFormat = new SimpleDateFormat("HH:00 z");
	        
	        fileNameFormat = new SimpleDateFormat("HHmm_MM-dd-yyyy");
    	} else {
    		timeShortFormat = new SimpleDateFormat("hh:mm a");
	        timeFormat = new SimpleDateFormat("hh:mm:ss a");
	        timeZoneFormat = new SimpleDateFormat("hh:mm:ss a z");
	        
	        hourFormat = new SimpleDateFormat("hh:00 a");
	        hourZoneFormat = new SimpleDateFormat("hh:00 a z");
	        
	        fileNameFormat = new SimpleDateFormat("HHmma_MM-dd-yyyy");
    	}
    	setTimeZone(tz, timeZoneName);
    }
 
    public static DateFormat formatDate()
    {
        // Returns the shared instance, so any change a caller makes to it applies to every other
        // user.
        return dateFormat;
    }
    
    public static DateFormat formatTimeShort()
    {
        // Returns the instance current at call time; a later 12/24-hour setTimeZone call replaces
        // it, so a held reference stops receiving zone updates.
        return timeShortFormat;
    }
    
    public static Long getDayEndMark(long timeInMillis)
    {
		GregorianCalendar gc = new GregorianCalendar(timeZone);
		Date d = new Date(timeInMillis);
		gc.setTime(d);
		// Keeps the calendar day of timeInMillis in the helper's zone and moves to that day's last
		// millisecond, 23:59:59.999.
		gc.set(Calendar.HOUR_OF_DAY, 23);
		gc.set(Calendar.MINUTE, 59);
		gc.set(Calendar.SECOND, 59);
		gc.set(Calendar.MILLISECOND, 999);
		return gc.getTimeInMillis();
    }
    
    public static Long getDayStartMark(long timeInMillis)
    {
		GregorianCalendar gc = new GregorianCalendar(timeZone);
		Date d = new Date(timeInMillis);
		gc.setTime(d);
		gc.set(Calendar.HOUR_OF_DAY, 0);
		gc.set(Calendar.MINUTE, 0);
		gc.set(Calendar.SECOND, 0);
		gc.set(Calendar.MILLISECOND, 0);
		return gc.getTimeInMillis();
    }
    
    public static String getTimeZoneGMT() {
    	StringBuilder sb = new StringBuilder();
    	sb.append("GMT");
    	// Uses the offset at the current moment, so any daylight saving now in effect is included.
    	long timeMillis = Calendar.getInstance().getTimeInMillis();
    	// offset in hours, possibly fractional
    	if(timeZone.getOffset(timeMillis) >= 0) {
    		double hGmt = timeZone.getOffset(timeMillis) / (60 * 60 * 1000.0);
    		int hours = (int)Math.floor(hGmt);
    		// Example: an offset of 19800000 ms gives hGmt 5.5, hours 5 and mins 30, so
    		// "GMT+5:30"; a zero offset gives "GMT+0:00".
    		int mins = (int)((hGmt - hours) * 60);
    		sb.append("+").append(hours+":"+(mins == 0 ? "00" : mins));
    	} else {
    		// A negative offset is made positive first so that floor does not round away from
    		// zero; -12600000 ms gives "GMT-3:30".
    		double hGmt = Math.abs(timeZone.getOffset(timeMillis)) / (60 * 60 * 1000.0);
    		int hours = (int)Math.floor(hGmt);
    		int mins = (int)((hGmt - hours)*60);
    		sb.append("-").append(hours+":"+(mins == 0 ? "00" : mins));
    	}
    	return sb.toString();
    }
    
    public static String formatOffset() {
        StringBuilder sb = new StringBuilder();
        long timeMillis = Calendar.getInstance().getTimeInMillis();
        int tzOffset = timeZone.getOffset(timeMillis);
        int p = Math.abs(tzOffset);
        sb.append("GMT");
        // '-' if < 0

        if(tzOffset < 0) {
        	sb.append('-');
        } else {
        	sb.append('+');
        }
        // hours
        sb.append(p / (60 * 60 * 1000));
        // The variable named hours holds the minute part: for 19800000 ms the hour part is 5 and
        // this is 30, giving "GMT+5:30", while a whole-hour offset such as 3600000 gives just
        // "GMT+1".
        int hours = (p / (60 * 1000)) % 60;
        // if minutes != 0
        if(hours != 0) {
	        sb.append(':');
	        sb.append(hours);
        }
        return sb.toString();
    }
    
    public static String formatTime(Context ctx, long timeMillis){
    	// Uses the shared timeFormat, so the output follows the last setTimeZone call and the last
    	// 12/24-hour choice.
    	return timeFormat.format(new Date(timeMillis));
    }

    public static String formatShortTime(Context ctx, long timeMillis){
    	return timeShortFormat.format(new Date(timeMillis));
    }
    
    public static String formatTimeT(Context ctx, long timeMillis){
    	// Appends the stored timeZoneName rather than a pattern zone, e.g. "17:02:39 " followed by
    	// that name.
    	return timeFormat.format(new Date(timeMillis)) + " " +  timeZoneName;
    }
    
   public static String formatHH(Context ctx, long timeMillis){
    	// The "00" in the pattern is literal text, so 17:42 prints as "17:00", or "05:00 PM" in
    	// 12-hour mode.
    	return hourFormat.format(new Date(timeMillis));
    }
    
    public static String formatHHT(Context ctx, long timeMillis){
    	return hourFormat.format(new Date(timeMillis)) + " " + timeZoneName;
    }

}
