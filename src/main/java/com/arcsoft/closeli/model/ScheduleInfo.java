/*
 * Models one schedule entry for a camera: an on/off status, start and end times held as strings of
 * Unix seconds, and a weekday mask with bit 0 for Sunday up to bit 6 for Saturday. The mask is
 * kept in the camera's local days. parse converts the stored UTC mask into local days, and
 * getUtcRepeat, toValueInfo and toString convert it back. Both conversions compare the calendar
 * day of startTime in UTC and in the camera's time zone, and rotate the mask by one day when the
 * two differ.
 */
package com.arcsoft.closeli.model;

import android.content.Context;

import com.arcsoft.closeli.Log;
import com.arcsoft.esd.ValueInfo;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class ScheduleInfo 
{
	/**
	 * Read only by toUtcRepeat to look up the camera's time zone; the other time-zone methods take
	 * a context argument instead.
	 */
	private Context context;
	private CameraInfo camera;
	private boolean status;
	private int valueId;
	private String activeStartTime;
	private String activeEndTime;
	private String startTime;
	private String endTime;
	private int repeatType;
	/**
	 * Weekday mask in the camera's local days; 0 means no day and 0x7f means every day.
	 */
	private int repeat;

	private ScheduleInfo() { }

	/**
	 * Sets status to on, every time field to the current Unix time in seconds, valueId to -1 and
	 * repeat to no days.
	 */
	public ScheduleInfo(Context context, CameraInfo camera)
	{
		String currentTime = String.valueOf(System.currentTimeMillis() / 1000);

		this.status = true;
		this.valueId = -1;
		this.activeStartTime = currentTime;
		this.activeEndTime = currentTime;
		this.startTime = currentTime;
		this.endTime = currentTime;
		this.repeatType = 0;
		this.repeat = 0x00;

		this.camera = camera;
		this.context = context;
	}

	/**
	 * startTime is assigned before fromUtcRepeat runs, because the conversion reads this.startTime
	 * to find the day the schedule begins on in each zone. valueInfo must not be null.
	 */
	public static ScheduleInfo parse(Context context, ValueInfo valueInfo, CameraInfo camera)
	{
		ScheduleInfo info = new ScheduleInfo(context, camera);
		info.status = valueInfo.bStatus;
		info.valueId = valueInfo.iValueId;
		info.activeStartTime = valueInfo.sActiveStartTime;
		info.activeEndTime = valueInfo.sActiveEndTime;
		info.startTime = valueInfo.sStartTime;
		info.endTime = valueInfo.sEndTime;
		info.repeat = info.fromUtcRepeat(context, valueInfo.iRepeat);
		info.repeatType = valueInfo.iRepeatType;

		return info;
	}

	public boolean getStatus() 
	{
		return this.status;
	}

	public int getValueId()
	{
		return this.valueId;
	}

	public void setValueId(int valueId)
	{
		this.valueId = valueId;
	}

	public String getActiveStartTime()
	{
		return this.activeStartTime;
	}

	public void setActiveStartTime(String startTime)
	{
		this.activeStartTime = startTime;
	}

	public String getActiveEndTime()
	{
		return this.activeEndTime;
	}

	public void setActiveEndTime(String endTime)
	{
		this.activeEndTime = endTime;
	}

	public String getStartTime()
	{
		return this.startTime;
	}

	/**
	 * startTime is in seconds, so it is multiplied by 1000 for Date, and a non-numeric value
	 * throws NumberFormatException. A given format has its time zone overwritten with the camera's
	 * zone; without one, a 12-hour "hh:mm" pattern is used.
	 */
	public String formatStartTime(Context context, CameraInfo camera, DateFormat format)
	{
		String timeStr = "";
		if(format != null)
		{
			format.setTimeZone(camera.getTimeZone(context));

			timeStr = format.format(new Date(Long.parseLong(this.startTime) * 1000));
		}
		else
		{
			SimpleDateFormat sdf = new SimpleDateFormat("hh:mm");
			sdf.setTimeZone(camera.getTimeZone(context));
			
			timeStr = sdf.format(new Date(Long.parseLong(this.startTime) * 1000));
		}

		return timeStr;
	}

	/**
	 * Also moves activeStartTime so both stay equal; setActiveStartTime alone leaves startTime
	 * unchanged.
	 */
	public void setStartTime(String startTime) 
	{
		this.startTime = startTime;
		this.activeStartTime = startTime;
	}

	/**
	 * True only when both start and end fall exactly on midnight in the camera's zone, for example
	 * start 00:00:00 and end 00:00:00 the next day; a null camera gives false.
	 */
	public boolean isAllDay(Context context, CameraInfo camera)
	{
		boolean isAllDay = false;

		if(camera != null)
		{
			TimeZone timeZone = camera.getTimeZone(context);
			Calendar startDate = Calendar.getInstance(timeZone);
			startDate.setTimeInMillis(Long.parseLong(this.startTime) * 1000);
			int startHOUR = startDate.get(Calendar.HOUR_OF_DAY);
			int startMIN = startDate.get(Calendar.MINUTE);
			int startSEC = startDate.get(Calendar.SECOND);

			Calendar endDate = Calendar.getInstance(timeZone);
			endDate.setTimeInMillis(Long.parseLong(this.endTime) * 1000);			
			int endHOUR = endDate.get(Calendar.HOUR_OF_DAY);
			int endMIN = endDate.get(Calendar.MINUTE);
			int endSEC = endDate.get(Calendar.SECOND);

			Log.d("TestSchedule", String.format("SH=[%s], SM=[%s], SS=[%s], EH=[%s], EM=[%s], ES=[%s]", startHOUR, startMIN, startSEC, endHOUR, endMIN, endSEC));
			if(startHOUR == 0 && startMIN == 0 && startSEC == 0 && endHOUR == 0 && endMIN == 0 && endSEC == 0)
			{
				isAllDay = true;
			}
		}

		return isAllDay;
	}
	
	private int toUtcRepeat(int value)
	{
		int repeat = value;
		if(this.camera != null)
		{
			TimeZone tz1 = TimeZone.getTimeZone("UTC");
			TimeZone tz2 = this.camera.getTimeZone(this.context);

			// A zone with the same raw offset as UTC never shifts the day, so the mask is returned
			// as is.
			if(tz1.getRawOffset() != tz2.getRawOffset())
			{
				Calendar c1 = Calendar.getInstance(tz1);
				c1.setTimeInMillis(Long.parseLong(this.startTime) * 1000);

				Calendar c2 = Calendar.getInstance(tz2);
				c2.setTimeInMillis(Long.parseLong(this.startTime) * 1000);

				// Years are compared first because DAY_OF_YEAR wraps at New Year: UTC on 1 January
				// (day 1) is a later day than local 31 December (day 365), even though its day
				// number is smaller.
				if(c1.get(Calendar.YEAR) > c2.get(Calendar.YEAR))
				{
					// The start falls on a later day in UTC than locally, so each local day moves
					// forward by one: local Monday 0x02 becomes UTC Tuesday 0x04.
					repeat = this.rotateRepeatLeft(repeat);
				}
				else if(c1.get(Calendar.YEAR) < c2.get(Calendar.YEAR))
				{
					repeat = this.rotateRepeatRight(repeat);
				}
				else if(c1.get(Calendar.DAY_OF_YEAR) > c2.get(Calendar.DAY_OF_YEAR))
				{
					repeat = this.rotateRepeatLeft(repeat);
				}
				else if(c1.get(Calendar.DAY_OF_YEAR) < c2.get(Calendar.DAY_OF_YEAR))
				{
					repeat = this.rotateRepeatRight(repeat);
				}
			}
		}
		
		return repeat;
	}

	public String getEndTime() 
	{
		return this.endTime;
	}

	/**
	 * Also moves activeEndTime so both stay equal.
	 */
	public void setEndTime(String endTime)
	{
		this.endTime = endTime;
		this.activeEndTime = endTime;
	}

	public String formatEndTime(Context context, CameraInfo camera, DateFormat format)
	{
		String timeStr = "";
		if(format != null)
		{
			format.setTimeZone(camera.getTimeZone(context));

			timeStr = format.format(new Date(Long.parseLong(this.endTime) * 1000));
		}
		else
		{
			SimpleDateFormat sdf = new SimpleDateFormat("hh:mm");
			sdf.setTimeZone(camera.getTimeZone(context));
			
			timeStr = sdf.format(new Date(Long.parseLong(this.endTime) * 1000));
		}

		return timeStr;
	}

	public int getRepeatType()
	{
		return this.repeatType;
	}

	public void setRepeatType(int repeatType) 
	{
		this.repeatType = repeatType;
	}

	/**
	 * Converts on every call, while the stored repeat stays in local days.
	 */
	public int getUtcRepeat() 
	{		
		return toUtcRepeat(this.repeat);
	}

	public void setRepeat(int repeat) 
	{
		this.repeat = repeat;
	}

	private int fromUtcRepeat(Context context, int value) 
	{
		int repeat = value;

		if(this.camera != null)
		{
			TimeZone tz1 = TimeZone.getTimeZone("UTC");
			TimeZone tz2 = this.camera.getTimeZone(context);

			if(tz1.getRawOffset() != tz2.getRawOffset())
			{
				Calendar c1 = Calendar.getInstance(tz1);
				c1.setTimeInMillis(Long.parseLong(this.startTime) * 1000);

				Calendar c2 = Calendar.getInstance(tz2);
				c2.setTimeInMillis(Long.parseLong(this.startTime) * 1000);
				
				// The inverse of toUtcRepeat: when UTC is a day ahead, a UTC Tuesday 0x04 is a
				// local Monday, so the mask rotates right to 0x02.
				if(c1.get(Calendar.YEAR) > c2.get(Calendar.YEAR))
				{
					repeat = this.rotateRepeatRight(repeat);
				}
				else if(c1.get(Calendar.YEAR) < c2.get(Calendar.YEAR))
				{
					repeat = this.rotateRepeatLeft(repeat);
				}
				else if(c1.get(Calendar.DAY_OF_YEAR) > c2.get(Calendar.DAY_OF_YEAR))
				{
					repeat = this.rotateRepeatRight(repeat);
				}
				else if(c1.get(Calendar.DAY_OF_YEAR) < c2.get(Calendar.DAY_OF_YEAR))
				{
					repeat = this.rotateRepeatLeft(repeat);
				}
			}
		}

		return repeat;
	}	

	// Shifts each day back by one; Sunday (bit 0) wraps around to Saturday (bit 6)
	private int rotateRepeatRight(int value)
	{
		int repeat;
		boolean hasSunday = (value & 0x01) == 0x01;		
		if(hasSunday)
		{
			// Example: 0x03 (Sunday and Monday) shifts to 0x01, and adding 0x40 gives 0x41, which
			// is Saturday and Sunday.
			repeat = ((value >> 1) | 0x40) & 0x7f;
		}
		else
		{
			repeat = ((value >> 1) & ~0x40) & 0x7f;
		}

		return repeat;
	}

	// Shifts each day forward by one; Saturday (bit 6) wraps around to Sunday (bit 0)
	private int rotateRepeatLeft(int value)
	{
		int repeat;
		boolean hasSaturday = (value & 0x40) == 0x40;
		if(hasSaturday)
		{
			// Example: 0x41 (Sunday and Saturday) shifts to 0x82, the 0x7f mask drops bit 7, and
			// bit 0 is set, giving 0x03, which is Sunday and Monday.
			repeat = ((value << 1) | 0x01) & 0x7f;
		}
		else
		{
			repeat = ((value << 1) & ~0x01) & 0x7f;
		}

		return repeat;
	}

	public int getRepeat()
	{
		return this.repeat;
	}

	/**
	 * Days combine with OR, so adding a day that is already present changes nothing.
	 */
	public void addRepeat(int repeat)
	{
		this.repeat |= repeat;
	}

	/**
	 * Example: a repeat of 0x03 followed by removeRepeat(0x02) leaves 0x01, Sunday only.
	 */
	public void removeRepeat(int repeat)
	{
		this.repeat = this.repeat & ~repeat;
	}

	public boolean isSundayRepeat()
	{
		return (this.repeat & 0x01) == 0x01;
	}

	public boolean isMondayRepeat()
	{
		return (this.repeat & 0x02) == 0x02;
	}

	public boolean isTuesdayRepeat()
	{
		return (this.repeat & 0x04) == 0x04;
	}

	public boolean isWednesdayRepeat()
	{
		return (this.repeat & 0x08) == 0x08;
	}

	public boolean isThursdayRepeat()
	{
		return (this.repeat & 0x10) == 0x10;
	}

	public boolean isFridayRepeat()
	{
		return (this.repeat & 0x20) == 0x20;
	}

	public boolean isSaturdayRepeat()
	{
		return (this.repeat & 0x40) == 0x40;
	}

	public boolean isAllDaysRepeat()
	{
		// Only the low seven bits are checked, so bits above Saturday do not affect the result.
		return (this.repeat & 0x7f) == 0x7f;
	}

	public boolean isNoneDayRepeat()
	{
		// OR with zero leaves the value unchanged, so this is true only when repeat is exactly 0;
		// a stray bit above Saturday makes it false.
		return (this.repeat | 0x0) == 0x0;
	}

	public void setStatus(boolean status) 
	{
		this.status = status;
	}

	/**
	 * iRepeat is converted to UTC days, the form parse expects back, while the times are copied as
	 * they stand.
	 */
	public ValueInfo toValueInfo() 
	{
		ValueInfo valueInfo = new ValueInfo();
		valueInfo.bStatus = this.status;
		valueInfo.iValueId = this.valueId;
		valueInfo.iRepeat = getUtcRepeat();
		valueInfo.iRepeatType = this.repeatType;
		valueInfo.sStartTime = this.startTime;
		valueInfo.sEndTime = this.endTime;
		valueInfo.sActiveStartTime = this.activeStartTime;
		valueInfo.sActiveEndTime = this.activeEndTime;

		return valueInfo;
	}

	@Override
	public String toString() 
	{
		StringBuilder builder = new StringBuilder();
		builder.append("[");
		builder.append(String.format("Status=%s, ", this.status));
		builder.append(String.format("ValueId=%s, ", this.valueId));
		// Logs the UTC form of the mask, not the stored local one.
		builder.append(String.format("Repeat=%s, ", getUtcRepeat()));
		builder.append(String.format("RepeatType=%s, ", this.repeatType));
		builder.append(String.format("StartTime=%s, ", this.startTime));
		builder.append(String.format("EndTime=%s, ", this.endTime));
		builder.append(String.format("ActiveStartTime=%s, ", this.activeStartTime));
		builder.append(String.format("ActiveEndTime=%s", this.activeEndTime));
		builder.append("]");

		return builder.toString();
	}

	/**
	 * The copy refers to the same camera object as this one.
	 */
	public ScheduleInfo clone() 
	{
		ScheduleInfo copy = new ScheduleInfo();
		copy.status = this.status;
		copy.valueId = this.valueId;
		copy.activeStartTime = this.activeStartTime;
		copy.activeEndTime = this.activeEndTime;
		copy.startTime = this.startTime;
		copy.endTime = this.endTime;
		copy.repeatType = this.repeatType;
		copy.repeat = this.repeat;
		copy.camera = this.camera;

		return copy;
	}
}
