/*
 * Turns a millisecond timestamp into a reminder label whose shape depends on how near the moment
 * is: time only for today, then month, day, weekday and time for another day this year, with the
 * year added for other years. In the last two cases the default locale's language picks a Chinese
 * layout, an English layout, or the platform date-and-time string from DateTimeUtils. Weekday
 * words and date unit words come from string resources.
 */
package com.zenlanor.clock.time;

import android.content.Context;
import android.content.res.Resources;

import com.zenlanor.clock.R;

import java.util.Calendar;
import java.util.Locale;

/**
 * 闹钟提醒标签显示工具类
 */
public final class DateLabels {

	/**
	 * Indexed by DAY_OF_WEEK minus one, so Sunday sits at 0 to match Calendar's numbering.
	 */
	private static int[] weekdayResIds = {
			R.string.sunday_wgt,
			R.string.monday_wgt,
			R.string.tuesday_wgt,
			R.string.wedensday_wgt,
			R.string.thursday_wgt,
			R.string.friday_wgt,
			R.string.saturday_wgt };
	/**
	 * Indexed directly by Calendar.MONTH, which is 0 for January.
	 */
	private static String[] monthAbbreviations = {
			"Jan",
			"Feb",
			"Mar",
			"Apr",
			"May",
			"Jun",
			"Jul",
			"Aug",
			"Sep",
			"Oct",
			"Nov",
			"Dec" };

	/**
	 * 获取日期标签显示
	 */
	public static String formatDateLabel(final long time, Context context) {
		StringBuilder sb = new StringBuilder();
		// Matched with indexOf below, so any language code containing "zh" or "en" selects that
		// layout, and "zh" is tested first.
		String language = Locale.getDefault().getLanguage();
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(time);
		// 1 means another year, 2 this year but another date, 3 today; the switch below builds the
		// label from it.
		int partten = 0;
		Calendar after = Calendar.getInstance();
		after.setTimeInMillis(time);
		Calendar now = Calendar.getInstance();
		if (after.get(Calendar.YEAR) != now.get(Calendar.YEAR)) {
			// 不在今年
			partten = 1;
		} else {
			// The year already matches here, so equal month and day mean the same calendar date in
			// the default time zone.
			if (after.get(Calendar.MONTH) == now.get(Calendar.MONTH)
					&& after.get(Calendar.DAY_OF_MONTH) == now
							.get(Calendar.DAY_OF_MONTH)) {
				// 在当天
				partten = 3;
			} else {
				// 在今年内，但不是当天
				partten = 2;
			}
		}
		Resources res = context.getResources();// xml获取字符串资源
		switch (partten) {
			case 2:
				// 在今年内，有月份和日期
				if (language != null && language.indexOf("zh") >= 0) {
					// 中文显示 ****月**日 **** **:**
					sb.append((c.get(Calendar.MONTH) + 1))
							.append(res.getString(R.string.month))
							.append(c.get(Calendar.DAY_OF_MONTH))
							.append(res.getString(R.string.date)).append(" ")
							.append(res.getString(weekdayResIds[c.get(Calendar.DAY_OF_WEEK) - 1]))
							.append(" ")
							.append(DateTimeUtils.getTimeString(context, time));
				} else if (language != null && language.indexOf("en") >= 0) {
					// 英文显示 **:** on **** ** **
					sb.append(DateTimeUtils.getTimeString(context, time))
							.append(" on ")
							.append(res.getString(weekdayResIds[c.get(Calendar.DAY_OF_WEEK) - 1]))
							.append(" ").append(c.get(Calendar.DAY_OF_MONTH)).append(" ")
							.append(monthAbbreviations[c.get(Calendar.MONTH)]);
				} else {
					// Languages other than Chinese and English fall back to the short date
					// followed by the localized time.
					sb.append(DateTimeUtils.getDateTimeString(context, time));
				}
				break;
			case 3:
				// 当天，显示 **:**
				sb.append(DateTimeUtils.getTimeString(context, time));
				break;
			// default falls through into case 1, so any unexpected code gets the full-year layout.
			default:
			case 1:
				// 不在今年，显示***年**月**日 **** **:**
				if (language != null && language.indexOf("zh") >= 0) {
					sb.append(c.get(Calendar.YEAR)).append(res.getString(R.string.year))
							.append((c.get(Calendar.MONTH) + 1))
							.append(res.getString(R.string.month))
							.append(c.get(Calendar.DAY_OF_MONTH))
							.append(res.getString(R.string.date)).append(" ")
							.append(res.getString(weekdayResIds[c.get(Calendar.DAY_OF_WEEK) - 1]))
							.append(" ")
							.append(DateTimeUtils.getTimeString(context, time));
				} else if (language != null && language.indexOf("en") >= 0) {
					// English order puts the time first, then " on ", weekday, day, month
					// abbreviation, and finally the year followed by the year resource.
					sb.append(DateTimeUtils.getTimeString(context, time)).append(" on ")
							.append(res.getString(weekdayResIds[c.get(Calendar.DAY_OF_WEEK) - 1]))
							.append(" ").append(c.get(Calendar.DAY_OF_MONTH)).append(" ")
							.append(monthAbbreviations[c.get(Calendar.MONTH)]).append(" ")
							.append(c.get(Calendar.YEAR)).append(res.getString(R.string.year));
				} else {
					sb.append(DateTimeUtils.getDateTimeString(context, time));
				}
				break;
		}
		return sb.toString();
	}

}
