/*
 * Builds the text a clock display needs for the current moment: a locale-formatted date, an
 * hour-and-minute time in 12- or 24-hour style, and an AM/PM suffix. The constructor reads
 * everything once, so an instance is a snapshot and must be rebuilt to change. scheduleTimeUpdate
 * sets a wake-up alarm for the start of the next minute.
 */
package com.zenlanor.clock.time;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.text.format.DateFormat;
import android.text.format.Time;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 
 * @description 当前日期、时间及上午/下午后缀的显示文本。
 *
 */
public final class ClockTimeInfo {

	private String date;
	private String time;
	private String suffix;
	
	public final String getSuffix() {
		return suffix;
	}

	public final String getDate() {
		return date;
	}

	public final String getTime() {
		return time;
	}


	private ClockTimeInfo() {

	}

	public ClockTimeInfo(Context context) {
		Time localTime = new Time();
		localTime.setToNow();
		int year = localTime.year;
		// Time.month counts from 0, so 1 is added to get the calendar month that formatDate
		// expects.
		int month = localTime.month + 1;
		int day = localTime.monthDay;
		int hour = localTime.hour;
		int min = localTime.minute;

		date = formatDate(context, year, month, day);
		SimpleDateFormat format;
		if (DateTimeUtils.is24HourClock(context))
			format = new SimpleDateFormat("HH:mm");
		else
			format = new SimpleDateFormat("h:mm");

		Calendar localCalendar = Calendar.getInstance();
		// The date and seconds keep their current values.
		localCalendar.set(Calendar.HOUR_OF_DAY, hour);
		localCalendar.set(Calendar.MINUTE, min);
		time = format.format(localCalendar.getTimeInMillis());
		// The suffix is null in 24-hour mode; otherwise it carries a leading space so it can
		// follow the time directly.
		suffix =  DateTimeUtils.is24HourClock(context) ? null : " " + DateTimeUtils.getAmPmString();
	}

	public static void scheduleTimeUpdate(Context context) {
	    Calendar localCalendar = Calendar.getInstance();
	    // Adds the seconds left in the minute to now. At 12:00:45.300 this is 15000 ms later,
	    // giving 12:01:00.300, so the milliseconds carry over.
	    long millis = 1000 * (60 - localCalendar.get(Calendar.SECOND)) + localCalendar.getTimeInMillis();
	    AlarmManager mAlarmManager = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
	    // The same action, request code 0 and flags give the same PendingIntent on each call, so
	    // set replaces any earlier update alarm instead of adding another.
	    PendingIntent localPendingIntent = PendingIntent.getBroadcast(context, 0, new Intent("com.zenlanor.clock.WIDGET_TIME_UPDATE"), 0);
	    // AlarmManager.RTC_WAKEUP uses wall-clock time and wakes the device.
	    mAlarmManager.set(AlarmManager.RTC_WAKEUP, millis, localPendingIntent);
	}

	private static String formatDate(Context context, int year, int month, int day) {
		SimpleDateFormat oldFormat = new SimpleDateFormat("yyyy年MM月dd日");
		String str = year + "年" + month + "月" + day + "日";
		Date localDate = null;
		try {
			localDate = oldFormat.parse(str);
		} catch (ParseException localParseException) {
			localParseException.printStackTrace();
		}
		return DateFormat.getDateFormat(context).format(localDate);
	}

}
