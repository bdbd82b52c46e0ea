/*
 * Static helpers for dates and times: measuring a timestamp string's age in days, same-day tests,
 * locale-aware formatting through Android's DateFormat and DateUtils, duration and ordinal text,
 * and the first and last instants of a month or day. Most formatters build a new formatter on each
 * call. The boundary methods work on a clone of the Calendar they are given, except
 * startOfDayMillis, which changes its argument.
 */
package com.zenlanor.clock.time;

import android.content.Context;
import android.text.TextUtils;
import android.text.format.DateUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Formatter;
import java.util.Locale;

/**
 * 关于日期格式化的工具类
 * 
 */
public final class DateTimeUtils {

	/** 日期标签 */
	private static int showDateFlag = DateUtils.FORMAT_SHOW_DATE;
	/** 不显示月日标签 */
	private static int showYearFlag = DateUtils.FORMAT_NO_MONTH_DAY;
	/** 时间标签 */
	private static int showTimeFlag = DateUtils.FORMAT_SHOW_TIME;
	/** 星期标签 */
	private static int showWeekdayFlag = DateUtils.FORMAT_SHOW_WEEKDAY;

	/**
	 * 当前时间距离传入时间已经相隔多少天
	 */
	private static long daysSince(String date) {
		// Whole days between now and the parsed time; empty input or a parse failure leaves 0, and
		// a future time gives a negative count.
		long days = 0;

		try {
			if (!TextUtils.isEmpty(date)) {
				Date d1 = new Date();
				// Parsed in the default time zone, so the string must start with text in exactly
				// this pattern.
				java.text.DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				Date d2 = df.parse(date);
				long diff = d1.getTime() - d2.getTime();
				// Integer division truncates toward zero: 47 hours gives 1 day, and -47 hours
				// gives -1.
				days = diff / (1000 * 60 * 60 * 24);
			}
		} catch (Exception e) {
		}

		return days;
	}

	/**
	 * 是否距离当前时间已经超过30天
	 */
	public static boolean isOlderThanThirtyDays(String date) {
		// abs makes times 30 or more days in the future count as well as past ones.
		return Math.abs(daysSince(date)) >= 30;
	}

	/**
	 * 是否是当天
	 */
	public static boolean isSameDay(long time) {
		Calendar c = Calendar.getInstance();
		// Today's fields are read before setTimeInMillis overwrites the same Calendar; the year is
		// compared too because day-of-year numbers repeat every year.
		int day = c.get(Calendar.DAY_OF_YEAR);
		int year = c.get(Calendar.YEAR);
		c.setTimeInMillis(time);
		int time_day = c.get(Calendar.DAY_OF_YEAR);
		return time_day == day && c.get(Calendar.YEAR) == year;
	}

	/**
	 * 返回标准的短日期字符串
	 */
	public static String getDateString(Context context, long time) {
		java.util.Date mydate = new java.util.Date(time);
		java.text.DateFormat format = android.text.format.DateFormat
				.getDateFormat(context);
		return format.format(mydate);
	}

	/**
	 * 获取本地化的时间显示
	 */
	public static String getTimeString(Context context, long time) {
		java.util.Date mydate = new java.util.Date(time);
		// getTimeFormat follows the user's 12/24-hour setting.
		java.text.DateFormat format = android.text.format.DateFormat
				.getTimeFormat(context.getApplicationContext());
		return format.format(mydate);
	}

	/**
	 * 返回本地化的日期和时间字符串
	 */
	public static String getDateTimeString(Context context, long time) {
		return getDateString(context, time) + " "
				+ getTimeString(context, time);
	}

	/**
	 * Formatter to translate milliseconds to a time string.
	 */
	public static CharSequence formatClockTime(Context context, long tod) {
		// The twelve-hour pattern carries no AM/PM marker; that marker is available from
		// getAmPmString.
		String format = android.text.format.DateFormat
				.is24HourFormat(context) ? "kk:mm" : "h:mm";
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(tod);
		return android.text.format.DateFormat.format(format, cal);
	}

	/**
	 * Formatter to translate milliseconds to a time string.
	 */
	public static String formatDuration(long milliseconds) {
		final StringBuilder sb = new StringBuilder();
		Formatter formatter = new Formatter(sb, Locale.getDefault());
		// Example: 3,725,000 ms is 3725 s, giving hours 1, minutes 2, seconds 5 and "1:02:05";
		// 125,000 ms gives "2:05". Hours are not wrapped at 24.
		long seconds = milliseconds / 1000;
		long secs = seconds % 60;
		long minutes = (seconds / 60) % 60;
		long hours = seconds / 3600;
		// Hours are only shown when nonzero.
		sb.setLength(0);

		String text;
		text = hours > 0 ? formatter.format("%d:%02d:%02d", hours, minutes, secs)
			.toString() : formatter.format("%d:%02d", minutes, secs).toString();
		formatter.close();
		return text;
	}

	/**
	 * Days ending in 1, 2 and 3 take st, nd and rd, except 11, 12 and 13; every other value takes th.
	 */
	public static String getOrdinal(int day) {
		// 112 ends in 2 but 112 % 100 is 12, so it gets "112th"; 21 gets "21st".
		String dayString = String.valueOf(day);
		if (day % 10 == 1 && day % 100 != 11) {
			return dayString + "st";
		} else if (day % 10 == 2 && day % 100 != 12) {
			return dayString + "nd";
		} else if (day % 10 == 3 && day % 100 != 13) {
			return dayString + "rd";
		} else {
			return dayString + "th";
		}
	}

	public static String formatDateTimeFlags(Context context, long millis) {
		return DateUtils.formatDateTime(context, millis, showDateFlag);
	}

	/**
	 * 设置时间为当月第一天最开始的时间
	 */
	public static Calendar startOfMonth(Calendar day) {
		// The clone keeps the caller's Calendar unchanged; getMinimum of DAY_OF_MONTH is 1 in the
		// Gregorian calendar.
		Calendar calendar = (Calendar) day.clone();
		calendar.set(Calendar.DAY_OF_MONTH, calendar.getMinimum(Calendar.DAY_OF_MONTH));
		calendar.set(Calendar.HOUR_OF_DAY, 0);
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);
		return calendar;
	}

	/**
	 * 设置时间为当月最后一天的 23:59:59
	 */
	public static Calendar endOfMonth(Calendar day) {
		Calendar calendar = (Calendar) day.clone();
		// getActualMaximum uses this month and year, so February gives 28 or 29.
		calendar.set(Calendar.DAY_OF_MONTH, calendar.getActualMaximum(Calendar.DAY_OF_MONTH));
		calendar.set(Calendar.HOUR_OF_DAY, 23);
		calendar.set(Calendar.MINUTE, 59);
		calendar.set(Calendar.SECOND, 59);
		// Milliseconds are zeroed, so the result is 23:59:59.000, 999 ms earlier than the end
		// instant endOfDayMillis produces.
		calendar.set(Calendar.MILLISECOND, 0);
		return calendar;
	}

	public static String getAmPmString() {
		Calendar cal = Calendar.getInstance();
		// Marker for the current moment, not for any given time.
		return DateUtils.getAMPMString(cal.get(Calendar.AM_PM));
	}

	/**
	 * 是否为24小时制
	 */
	public static boolean is24HourClock(final Context context) {
		return android.text.format.DateFormat.is24HourFormat(context);
	}

	public static long endOfDayMillis(Calendar cal) {
		// Works on a clone, leaving the argument unchanged.
		Calendar newcal = (Calendar) cal.clone();
		newcal.set(Calendar.HOUR_OF_DAY, 23);
		newcal.set(Calendar.MINUTE, 59);
		newcal.set(Calendar.SECOND, 59);
		newcal.set(Calendar.MILLISECOND, 999);
		return newcal.getTimeInMillis();
	}

	/**
	 * Unlike endOfDayMillis, this sets fields on the passed Calendar itself, so the caller's
	 * instance is moved to midnight.
	 */
	public static long startOfDayMillis(Calendar cal) {
		cal.set(Calendar.HOUR_OF_DAY, 0);
		cal.set(Calendar.MINUTE, 0);
		cal.set(Calendar.SECOND, 0);
		cal.set(Calendar.MILLISECOND, 0);
		return cal.getTimeInMillis();
	}

	public static long endOfDayMillisAfterDays(int days) {
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(System.currentTimeMillis());
		// Adding to DAY_OF_YEAR rolls over month and year ends; 0 means today and a negative count
		// goes back.
		c.add(Calendar.DAY_OF_YEAR, days);
		return endOfDayMillis(c);
	}

	public static long startOfDayMillisAfterDays(int days) {
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(System.currentTimeMillis());
		// Same day arithmetic as above; the Calendar here is local, so changing it in place
		// affects no caller.
		c.add(Calendar.DAY_OF_YEAR, days);
		return startOfDayMillis(c);
	}

	public static String formatMillisWithPattern(long value, String format) {
		// Pattern uses SimpleDateFormat syntax with the default locale and time zone; a new
		// formatter is built on each call, so none is shared between threads.
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat(format);
		Date date = new Date(value);
		return simpleDateFormat.format(date);
	}

	public static String formatMillis(long value, String format) {
		// Same steps as formatMillisWithPattern.
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat(format);
		Date date = new Date(value);
		return simpleDateFormat.format(date);
	}

	public static String formatDateWithPattern(Date date, String format) {
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat(format);
		return simpleDateFormat.format(date);
	}

}
