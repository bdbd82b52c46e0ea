/*
 * Turns a Clock's fields into text and icon resource ids for display. The summary and detail
 * strings both start from the clock's hour and minute, as formatted by formatClockTime. They then
 * branch on getTypePeriod, using WeekRepeat to decode the weekly day mask and Android string
 * resources to wrap the time. getReminderLabel maps a minute offset to a label resource,
 * getClockIcon picks a drawable, and getClockTime gives a bare hour:minute text. Every method is
 * static and only reads the clock.
 */
package com.zenlanor.clock.clock;

import android.content.Context;

import com.zenlanor.clock.R;
import com.zenlanor.clock.log.Logger;
import com.zenlanor.clock.time.DateTimeUtils;
import com.zenlanor.clock.time.MediaUtils;

import java.text.DecimalFormat;
import java.util.Calendar;
import java.util.Date;

public final class ClockDisplay {

    private static final boolean debugEnabled = Logger.debugEnabled;

    /**
     * Builds a one-line description: the formatted time, replaced or wrapped according to the
     * repeat period. It returns null for any period code outside the four handled ones, so callers
     * must allow for null.
     */
    public static String getClockSummary(final Context context, final Clock clock) {
        String result = formatClockTime(context, clock);
        WeekRepeat repeat = new WeekRepeat(clock.getDaysOfWeek());
        // repeat types: 8193 once, 8194 weekly, 8195 monthly, 8196 yearly
        switch (clock.getTypePeriod()) {
            case 8193:
                // A one-off clock keeps just its time when DateTimeUtils.isSameDay accepts the
                // alert time. Otherwise the full date and time is shown, shifted by the ahead
                // minutes; for example, 10 ahead minutes adds 600000 ms.
                if (!DateTimeUtils.isSameDay(clock.getAlertTime())) {
                    result = DateTimeUtils.getDateTimeString(context, clock.getAlertTime()
                            + clock.getAheadMinutes() * 60 * 1000);
                }
                break;
            case 8194:
                boolean[] weekRepeatDays = repeat.getDays();
                // The day list follows the Monday-to-Sunday bit order, with each name followed by
                // a comma. It is only used when none of the everyday, weekday or weekend patterns
                // match.
                StringBuilder daysOfWeekStr = new StringBuilder(result + " ");
                for (int i = 0; i < WeekRepeat.DAYS_IN_A_WEEK; i++) {
                    if (weekRepeatDays[i]) {
                        daysOfWeekStr.append(context
                                .getString(WeekRepeat.dayNameResIds[i]) + ",");
                    }
                }
                // The checks run in this order so that a full seven-day mask reads as every day.
                // isWeekdays and isWeekend depend on the device language.
                if (repeat.isEveryday()) {
                    result = context.getResources().getString(
                            R.string.clock_summary_everyday, result);
                } else if (repeat.isWeekdays()) {
                    result = context.getResources().getString(
                            R.string.clock_summary_weekday, result);
                } else if (repeat.isWeekend()) {
                    result = context.getResources().getString(
                            R.string.clock_summary_weekend, result);
                } else {
                    result = context.getResources().getString(
                            R.string.clock_summary_everyweek,
                            daysOfWeekStr.toString());
                }
                break;
            case 8195:
                result = context.getResources().getString(
                        R.string.clock_summary_everymonth, result,
                        DateTimeUtils.getOrdinal(clock.getDay()));
                break;
            case 8196:
                // Starts from the current date and time and replaces only the month and day, so
                // the year and time of day in the formatted value come from now.
                Calendar startTime = Calendar.getInstance();
                startTime.set(Calendar.MONTH, clock.getMonth());
                startTime.set(Calendar.DAY_OF_MONTH, clock.getDay());
                result = context.getResources().getString(
                        R.string.clock_summary_everyyear,
                        result,
                        DateTimeUtils.formatDateTimeFlags(context,
                                startTime.getTimeInMillis()));
                break;
            default:
                result = null;
                break;
        }
        return result;
    }

    /**
     * Longer variant of getClockSummary with the same weekly handling. One-off, monthly and yearly
     * dates come from the alert time plus the ahead offset, formatted by MediaUtils.formatDate
     * with the period code.
     */
    public static String getClockDetail(final Context context,
									   final Clock clock) {
		String result = formatClockTime(context, clock);
		WeekRepeat repeat = new WeekRepeat(clock.getDaysOfWeek());
		switch (clock.getTypePeriod()) {
			case 8193:
				if (!DateTimeUtils.isSameDay(clock.getAlertTime())) {
					long time = clock.getAlertTime() + clock.getAheadMinutes() * 60 * 1000;
					result = MediaUtils.formatDate(new Date(time), 8193,
							false);
					// Appends the time of the same shifted instant, giving the date and then the
					// time, separated by a space.
					result += " " + DateTimeUtils.getTimeString(context, clock.getAlertTime() + clock.getAheadMinutes()
							* 60 * 1000);
				}
				break;
			case 8194:
				boolean[] weeks = repeat.getDays();
				StringBuilder daysOfWeekStr = new StringBuilder(result + " ");
				for (int i = 0; i < WeekRepeat.DAYS_IN_A_WEEK; i++) {
					if (weeks[i]) {
						daysOfWeekStr.append(context
								.getString(WeekRepeat.dayNameResIds[i]) + ",");
					}
				}
				if (repeat.isEveryday()) {
					result = context.getResources().getString(
							R.string.clock_summary_everyday, result);
				} else if (repeat.isWeekdays()) {
					result = context.getResources().getString(
							R.string.clock_summary_weekday, result);
				} else if (repeat.isWeekend()) {
					result = context.getResources().getString(
							R.string.clock_summary_weekend, result);
				} else {
					result = context.getResources().getString(
							R.string.clock_summary_everyweek,
							daysOfWeekStr.toString());
				}
				break;
			case 8195:
				Date monthDate = new Date(clock.getAlertTime() + clock.getAheadMinutes() * 60 * 1000);
				String day = MediaUtils.formatDate(monthDate, 8195, false);
				result = context.getResources().getString(
						R.string.clock_summary_everymonth, result, day);
				break;
			case 8196:
				Date yearDate = new Date(clock.getAlertTime() + clock.getAheadMinutes() * 60 * 1000);
				String date = MediaUtils.formatDate(yearDate, 8196, false);
				result = context.getResources().getString(
						R.string.clock_summary_everyyear, result, date);
				break;
			default:
				result = null;
				break;
		}
		return result;
	}

    /**
     * Maps a reminder offset in minutes to a label resource. Only 5, 15, 30, 60, 1440 and 10080
     * have their own labels; any other value, 0 included, gives reminder_none.
     */
    public static int getReminderLabel(int minutes) {
        int resId = R.string.reminder_none;
        switch (minutes) {
            case 5:
                resId = R.string.reminder_5min;
                break;

            case 15:
                resId = R.string.reminder_15min;
                break;

            case 30:
                resId = R.string.reminder_30min;
                break;

            case 60:
                resId = R.string.reminder_1hour;
                break;

            case 60 * 24:
                resId = R.string.reminder_1day;
                break;

            case 60 * 24 * 7:
                resId = R.string.reminder_1week;
                break;

            default:
                break;
        }
        return resId;
    }

    private static String formatClockTime(final Context context,
                                          final Clock clock) {
        // Uses today's date with the clock's hour and minute and zero seconds; the milliseconds
        // field keeps its value from the current instant.
        Calendar time = Calendar.getInstance();
        time.set(Calendar.HOUR_OF_DAY, clock.getHour());
        time.set(Calendar.MINUTE, clock.getMinutes());
        time.set(Calendar.SECOND, 0);

        return DateTimeUtils.getTimeString(context, time.getTimeInMillis());
    }

	/**
	 * Picks a drawable for an entry. A past alert time counts as expired only when isFade is true,
	 * and a disabled entry ignores the alert time entirely.
	 */
	public static int getClockIcon(Clock clock , boolean isFade){
    	int icon = R.drawable.event_expired;
    	//判断是否为闹钟
		if (clock.getType() == 4097) {
			if (clock.isEnabled()) {//判断打开
				if (clock.getAlertTime() < System.currentTimeMillis()&&isFade) {
					icon = R.drawable.clock_expired;
				}else{
					icon = R.drawable.clock_open;
				}
			}else{
				icon = R.drawable.clock_close;
			}
		}else{//事件
			if (clock.isEnabled()) {//判断打开
				if (clock.getAlertTime() < System.currentTimeMillis()&&isFade) {
					// In the expired branch only models 12289 to 12293 have icons; any other
					// model, 12294 included, keeps the initial event_expired.
					switch (clock.getTypeModel()) {
						case 12289:
							icon = R.drawable.travel_expirde;
							break;

						case 12290:
							icon = R.drawable.office_expirde;
							break;

						case 12291:
							icon = R.drawable.sport_expirde;
							break;

						case 12292:
							icon = R.drawable.brithday_expirde;
							break;

						case 12293:
							icon = R.drawable.bank_expirde;
							break;
					}
				}else{
					// Model 12294 and unknown models share the custom icon.
					switch (clock.getTypeModel()) {
						case 12289:
							icon = R.drawable.addevent_btn_travel;
							break;

						case 12290:
							icon = R.drawable.addevent_btn_office;
							break;

						case 12291:
							icon = R.drawable.addevent_btn_sport;
							break;

						case 12292:
							icon = R.drawable.addevent_btn_brithday;
							break;

						case 12293:
							icon = R.drawable.addevent_btn_bank;
							break;

						case 12294:
							icon = R.drawable.addevent_btn_custom;
							break;
						default:
							icon = R.drawable.addevent_btn_custom;
							break;
					}
				}
			}else{
				// For a disabled entry, unmatched models fall back to event_close, the same icon
				// as 12294.
				switch (clock.getTypeModel()) {
					case 12289:
						icon = R.drawable.home_btn_travel_close;
						break;

					case 12290:
						icon = R.drawable.home_btn_office_close;
						break;

					case 12291:
						icon = R.drawable.home_btn_sport_close;
						break;

					case 12292:
						icon = R.drawable.home_btn_brithday_close;
						break;

					case 12293:
						icon = R.drawable.home_btn_bank_close;
						break;

					case 12294:
						icon = R.drawable.event_close;
						break;
					default:
						icon = R.drawable.event_close;
						break;
				}
			}
		}
		return icon;
	}

	/**
	 * Returns the hour and minute as text with only the minute zero-padded, so hour 7 and minute 5
	 * give 7:05. Period 8193 reads them from the alert time; every other period uses the stored
	 * hour and minutes.
	 */
	public static String getClockTime(Clock clock){
		String str;
		DecimalFormat df = new DecimalFormat("00");
		switch (clock.getTypePeriod()) {
			case 8193:
				Calendar time = Calendar.getInstance();
				time.setTimeInMillis(clock.getAlertTime());
				str =  time.get(Calendar.HOUR_OF_DAY)+":"+df.format(time.get(Calendar.MINUTE));
				break;
			default:
				str = clock.getHour()+":"+df.format(clock.getMinutes());
				break;
		}
		return str;
	}
}
