/*
 * Coordinates clock storage with scheduling. Writes normalise a clock's repeat fields, persist the
 * clock through the shared SqliteClockDao instance and then ask AlarmScheduler to refresh;
 * deletes, disables and successful updates also clear the clock's snooze through SnoozeHelper.
 * Reads work out alert times: computeNextAlertTime picks a once, weekly, monthly or yearly
 * calculation by typePeriod and lets an unexpired snooze time override it, while matchesDay and
 * computeAlertTime answer whether and when a clock fires on a given date. getAlarmsByGroup sorts
 * clocks into display groups keyed 4097 to 4101 and saves summary counts. Several read methods
 * change the Clock or Calendar objects they load or are given, without writing them back.
 */
package com.zenlanor.clock.clock;

import android.content.Context;
import android.util.SparseArray;
import android.util.SparseBooleanArray;

import com.zenlanor.clock.alarm.AlarmScheduler;
import com.zenlanor.clock.flurry.FlurryStore;
import com.zenlanor.clock.log.Logger;
import com.zenlanor.clock.storage.ClockDao;
import com.zenlanor.clock.storage.SqliteClockDao;
import com.zenlanor.clock.time.DateTimeUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class ClockManager {
    private static final boolean DEBUG = Logger.DEBUG;

    private Context context;

    /**
     * database is the shared DAO from SqliteClockDao.getInstance. snoozeStore holds pending snooze
     * times, which computeNextAlertTime reads through its prefs.
     */
    private ClockDao database;
    private SnoozeHelper snoozeStore;

    public ClockManager(Context context) {
        this.context = context;
        database = SqliteClockDao.getInstance(this.context);
        snoozeStore = new SnoozeHelper(this.context);
    }

    /**
     * Returns the computed alert time, or -1 when the insert fails; the scheduler is refreshed
     * only when the insert succeeds. For repeating clocks the computed time is only returned,
     * because clearRepeatFields then zeroes the stored alertTime, so the row keeps 0 and the time
     * is recomputed on read. One-time clocks keep their minute-aligned time.
     */
    public long addClock(Clock alarm) {
        long alerttime;
        // 8193: one-time clock
        if (alarm.getTypePeriod() != 8193) {
            // Weekly, monthly, yearly and any other period go through computeNextAlertTime, which
            // may return a future snooze time stored under this clock's id.
            alerttime = computeNextAlertTime(alarm);
        } else {
            alerttime = alignToMinute(alarm);
        }

        clearRepeatFields(alarm);

        boolean r = database.insertClock(alarm);
        if (DEBUG) {
            Logger.info("ClockManager", "addClock.result:" + r + "," + alarm.toString());
        }
        if (!r) {
            alerttime = -1;
        } else {
            AlarmScheduler.getInstance(context).refreshAlarm();
        }

        return alerttime;
    }


    /**
     * Clears the seconds and milliseconds of the clock's alert time,
     * stores the result in the clock and returns it.
     *
     * @param clock clock whose alert time is aligned
     */
    private static long alignToMinute(Clock clock) {
        // Example: 08:30:45.678 becomes 08:30:00.000 on the same date, in the default time zone.
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(clock.getAlertTime());
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);

        long alertTime = calendar.getTimeInMillis();
        clock.setAlertTime(alertTime);
        return alertTime;
    }

    /**
     * Snooze state is cleared and the scheduler refreshed even when no row matched. The result is
     * true only if at least one row was deleted.
     */
    public boolean deleteClock(int id) {
        int result = database.deleteClock(id);
        snoozeStore.removeSnooze(id);
        AlarmScheduler.getInstance(context).refreshAlarm();
        return result > 0;
    }

    /**
     * Groups all clocks, switched-off ones included, by alert time. The map is keyed 4097 today
     * (now to end of today), 4098 tomorrow, 4099 days 2 to 7, 4100 days 8 to 30, and 4101 after
     * day 30. Recomputed alert times are written to the clock objects, not to the database.
     */
    public SparseArray<List<Clock>> getAlarmsByGroup() {
        List<Clock> todayClocks = new ArrayList<Clock>();
        List<Clock> tomorrowClocks = new ArrayList<Clock>();
        List<Clock> laterClocks = new ArrayList<Clock>();
        List<Clock> weekClocks = new ArrayList<Clock>();
        List<Clock> monthClocks = new ArrayList<Clock>();

        List<Clock> allClocks = database.getAllClocks();
        // now is captured once and used as the lower bound of the today group; the recompute check
        // below reads the clock again.
        long time = System.currentTimeMillis();

        long todayEnd = DateTimeUtils.endOfDayMillisAfterDays(0);

        long tomorrowStart = DateTimeUtils.startOfDayMillisAfterDays(1);
        long tomorrowEnd = DateTimeUtils.endOfDayMillisAfterDays(1);

        long weekStart = DateTimeUtils.startOfDayMillisAfterDays(2);
        long weekEnd = DateTimeUtils.endOfDayMillisAfterDays(7);

        long monthStart = DateTimeUtils.startOfDayMillisAfterDays(8);
        long monthEnd = DateTimeUtils.endOfDayMillisAfterDays(30);

        int clockSum = 0;
        int eventSum = 0;
        int eventClosedSum = 0;
        int clockClosedSum = 0;
        for (Clock clock : allClocks) {
            boolean contains = false;
            long alertTime = clock.getAlertTime();

            // Unset (0 or less) or past alert times are recomputed. For a one-time clock,
            // computeNextAlertTime returns the stored time, so a past one fits no group below,
            // stays out of every list and is not counted.
            if (alertTime <= 0 || alertTime < System.currentTimeMillis()) {
                alertTime = computeNextAlertTime(clock);
            }
            clock.setAlertTime(alertTime);
            // Example at 10:00: an alert at 18:00 today goes to 4097, one at 09:00 on day 2 goes
            // to 4099, and one 40 days ahead goes to 4101.
            if (alertTime >= time && alertTime <= todayEnd) {
                clock.displayGroup = 4097; // today
                todayClocks.add(clock);
                contains = true;
            } else if (alertTime >= tomorrowStart && alertTime <= tomorrowEnd) {
                clock.displayGroup = 4098; // tomorrow
                tomorrowClocks.add(clock);
                contains = true;
            } else if (alertTime >= weekStart && alertTime <= weekEnd) {
                clock.displayGroup = 4099; // rest of week
                weekClocks.add(clock);
                contains = true;
            } else if (alertTime >= monthStart && alertTime <= monthEnd) {
                clock.displayGroup = 4100; // rest of month
                monthClocks.add(clock);
                contains = true;
            } else if (alertTime > monthEnd) {
                clock.displayGroup = 4101; // later
                laterClocks.add(clock);
                contains = true;
            }

            // Only grouped clocks are counted, split by type 4097 versus all other types. Disabled
            // clocks are also counted again in the closed totals.
            if (contains) {
                // 4097: alarm clock type, anything else is an event
                if (4097 == clock.getType()) {
                    clockSum++;
                    if (!clock.isEnabled()) {
                        clockClosedSum++;
                    }
                } else {
                    eventSum++;
                    if (!clock.isEnabled()) {
                        eventClosedSum++;
                    }
                }
            }
        }

        // The five counts are saved through FlurryStore on every call.
        FlurryStore fs = new FlurryStore(context);
        Map<String, Integer> maps = new HashMap<String, Integer>();
        maps.put("clock_sum", clockSum);
        maps.put("event_sum", eventSum);
        maps.put("event_closed_sum", eventClosedSum);
        maps.put("clock_closed_sum", clockClosedSum);
        maps.put("clock_event_sum", clockSum + eventSum);
        fs.saveCounts(maps);

        // 1. sort by alert time
        Comparator comparator = new AlarmComparator(new Clock());
        // Each non-empty group is sorted ascending by alert time and its earliest clock is flagged
        // nextUp; empty groups are skipped.
        if (!todayClocks.isEmpty()) {
            Collections.sort(todayClocks, comparator);
            todayClocks.get(0).nextUp = true;
        }
        if (!tomorrowClocks.isEmpty()) {
            Collections.sort(tomorrowClocks, comparator);
            tomorrowClocks.get(0).nextUp = true;
        }
        if (!laterClocks.isEmpty()) {
            Collections.sort(laterClocks, comparator);
            laterClocks.get(0).nextUp = true;
        }
        if (!weekClocks.isEmpty()) {
            Collections.sort(weekClocks, comparator);
            weekClocks.get(0).nextUp = true;
        }
        if (!monthClocks.isEmpty()) {
            Collections.sort(monthClocks, comparator);
            monthClocks.get(0).nextUp = true;
        }

        // 2.fill list
        SparseArray<List<Clock>> groupByDay = new SparseArray<List<Clock>>();
        // SparseArray keeps its keys in ascending order, so iteration runs from 4097 to 4101
        // whatever the put order. Every key is present, possibly with an empty list.
        groupByDay.put(4097, todayClocks);
        groupByDay.put(4098, tomorrowClocks);
        groupByDay.put(4101, laterClocks);
        groupByDay.put(4099, weekClocks);
        groupByDay.put(4100, monthClocks);

        return groupByDay;
    }

    public List<Clock> getEnabledClocks() {
        return database.getEnabledClocks();
    }

    /**
     * Returns the clocks that fire on the given date, each with its alert time for that date,
     * sorted ascending. Alert times are changed only on the loaded objects. The caller's Calendar
     * has its time fields overwritten by computeAlertTime.
     */
    public List<Clock> getAlarmsForDay(Calendar day) {
        // Create a list of this alarm's instances
        List<Clock> alarmInstances = database
                .getClocksCreatedBefore(DateTimeUtils.endOfDayMillis(day));

        // Walks backwards so that removing the current element never shifts an element not yet
        // visited.
        for (int i = alarmInstances.size() - 1; i >= 0; i--) {
            Clock itemAlarm = alarmInstances.get(i);
            if (8193 == itemAlarm.getTypePeriod()) {
                // A one-time clock is matched on its alert time plus its ahead minutes. For
                // example, 23:50 with 15 ahead minutes becomes 00:05 and matches the next day.
                itemAlarm.setAlertTime(itemAlarm.getAlertTime() + itemAlarm.getAheadMinutes() * 60 * 1000);
            }
            if (!matchesDay(itemAlarm, day)) {
                alarmInstances.remove(itemAlarm);
            } else {
                if (8193 != itemAlarm.getTypePeriod()) {
                    // A repeating clock gets this date at its hour and minute, and is dropped when
                    // that moment precedes its creation time. For example, a clock created at
                    // 09:00 is not listed at 08:00 on the same day.
                    long alertTime = computeAlertTime(itemAlarm, day);
                    if (alertTime < itemAlarm.getCreateTime()) {
                        alarmInstances.remove(itemAlarm);
                    } else {
                        itemAlarm.setAlertTime(alertTime);
                        if (DEBUG) {
                            Logger.info("ClockManager", itemAlarm.toString());
                        }
                    }
                }
            }
        }

        Comparator comparator = new AlarmComparator(new Clock());

        Collections.sort(alarmInstances, comparator);
        return alarmInstances;
    }

    /**
     * Maps each day number, from 1 to the DAY_OF_MONTH of endOfMonth(calendar), to whether some
     * clock fires that day and was created by its end. The caller's calendar is left set to the
     * last day visited.
     */
    public SparseBooleanArray getDaysWithAlarms(Calendar calendar) {
        SparseBooleanArray days = new SparseBooleanArray();
        // endCalendar fixes the day count before the loop changes calendar's day. The clocks are
        // loaded once for the month's alert-time range and rechecked for each day.
        Calendar endCalendar = DateTimeUtils.endOfMonth(calendar);

        int daysInMonth = endCalendar.get(Calendar.DAY_OF_MONTH);
        List<Clock> clocks = database.getClocksInAlertRange(
                DateTimeUtils.startOfMonth(calendar).getTimeInMillis(),
                endCalendar.getTimeInMillis());
        for (int day = 1; day <= daysInMonth; day++) {
            // Example: for a 30-day month the loop sets days 1 to 30 and records false for each
            // day with no matching clock.
            calendar.set(Calendar.DAY_OF_MONTH, day);
            long time = DateTimeUtils.endOfDayMillis(calendar);

            boolean hasClock = false;
            for (Clock c : clocks) {
                if (matchesDay(c, calendar)) {
                    // A clock counts only from the day it was created, compared against that day's
                    // end; the first match ends the inner loop.
                    if (c.getCreateTime() <= time) {
                        hasClock = true;
                        break;
                    }
                }
            }
            days.put(day, hasClock);
        }
        return days;
    }

    /**
     * A null clock does nothing. Enabling sets enabled through resetField, and disabling also
     * removes the clock's snooze. Only the enabled flag is written to the database; the alertTime
     * changes below stay on the object, and the scheduler is refreshed in both cases.
     */
    public void enableClock(Clock alarm, boolean enabledValue) {
        if (null != alarm) {
            if (DEBUG) {
                Logger.debug("ClockManager", "enableClock:" + alarm.toString() + ",enabledValue:" + enabledValue);
            }
            if (enabledValue) {
                alarm.resetField("enabled");
            } else {
                alarm.setEnabled(enabledValue);
                this.snoozeStore.removeSnooze(alarm.getId());
            }

            if (enabledValue) {
                // A one-time clock without a stored time goes through computeNextAlertTime, which
                // returns a future snooze time when one exists and the stored value otherwise.
                // Repeating clocks get 0 so that their time is recomputed on read.
                if (alarm.getAlertTime() <= 0 && alarm.getTypePeriod() == 8193) {
                    alarm.setAlertTime(computeNextAlertTime(alarm));
                } else {
                    if (8193 != alarm.getTypePeriod()) {
                        alarm.resetField("alerttime");
                    }
                }
            }

            database.setEnabled(alarm.getId(), enabledValue);

            AlarmScheduler.getInstance(context).refreshAlarm();
        }
    }

    /**
     * Sets the given Calendar in place to the clock's hour and minute, with zero seconds, on its
     * current date, and returns that moment. For example, a 07:30 clock gives that date at
     * 07:30:00.000.
     */
    public static long computeAlertTime(Clock alarm, Calendar day) {
        day.set(Calendar.HOUR_OF_DAY, alarm.getHour());
        day.set(Calendar.MINUTE, alarm.getMinutes());
        day.set(Calendar.SECOND, 0);
        day.set(Calendar.MILLISECOND, 0);
        return day.getTimeInMillis();
    }

    /**
     * Dispatches on typePeriod. A one-time clock returns its stored alert time unchanged, even if
     * that time is past; 8196 and 8195 use the yearly and monthly helpers; weekly and any other
     * value use the weekday set. A snooze time stored under the clock's id in snoozeStore.prefs
     * wins whenever it lies in the future. This method and its helpers are synchronized on this
     * manager.
     */
    synchronized public long computeNextAlertTime(Clock alarm) {
        long alertTime = 0;
        switch (alarm.getTypePeriod()) {
            case 8193: // once
                alertTime = alarm.getAlertTime();
                break;
            case 8196: // yearly
                alertTime = nextYearlyTime(alarm);
                break;
            case 8195: // monthly
                alertTime = nextMonthlyTime(alarm);
                break;
            default:
                WeekRepeat weekRepeat = new WeekRepeat(alarm.getDaysOfWeek());
                alertTime = nextRepeatingTime(alarm.getHour(), alarm.getMinutes(), weekRepeat,
                        alarm.getAheadMinutes());
                break;
        }
        long snoozeTime = this.snoozeStore.prefs.getLong("snooze_alert_time_clockid_" + alarm.getId(), 0L);
        if (snoozeTime > System.currentTimeMillis()) {
            return snoozeTime;
        } else {
            return alertTime;
        }
    }

    /**
     * Next weekly alert time not in the past, moved earlier by the ahead minutes.
     */
    synchronized private long nextRepeatingTime(int alertHour, int alertMinute, WeekRepeat weekRepeat, int aheadMinutes) {

        Calendar nextAlertTime = Calendar.getInstance();
        nextAlertTime.setTimeInMillis(System.currentTimeMillis());
        int nowHour = nextAlertTime.get(Calendar.HOUR_OF_DAY);
        int nowMinute = nextAlertTime.get(Calendar.MINUTE);

        // Set time
        if ((alertHour < nowHour) || (alertHour == nowHour && alertMinute <= nowMinute)) {
            nextAlertTime.add(Calendar.DAY_OF_YEAR, 1);
        }
        nextAlertTime.set(Calendar.HOUR_OF_DAY, alertHour);
        nextAlertTime.set(Calendar.MINUTE, alertMinute);
        nextAlertTime.set(Calendar.SECOND, 0);
        nextAlertTime.set(Calendar.MILLISECOND, 0);

        // Find next repeat day
        int daysFrom = weekRepeat.getDaysToNext(nextAlertTime);
        // Only a positive offset from getDaysToNext moves the date.
        if (daysFrom > 0) {
            nextAlertTime.add(Calendar.DAY_OF_WEEK, daysFrom);
        }

        // The returned value is the alert moment minus the ahead minutes. If that is already past
        // (at 07:00, an 08:00 alert with 90 ahead minutes gives 06:30), the loop steps one day and
        // realigns to the next repeat day until the shifted time is not past.
        long withAhead = nextAlertTime.getTimeInMillis() - aheadMinutes * 60 * 1000;
        while (withAhead < System.currentTimeMillis()) {
            nextAlertTime.add(Calendar.DAY_OF_YEAR, 1);
            daysFrom = weekRepeat.getDaysToNext(nextAlertTime);
            if (daysFrom > 0) {
                nextAlertTime.add(Calendar.DAY_OF_WEEK, daysFrom);
            }
            withAhead = nextAlertTime.getTimeInMillis() - aheadMinutes * 60 * 1000;
        }

        return withAhead;
    }


    /**
     * Starts from the stored day in the current month and adds months until the ahead-shifted time
     * is not past. A day the month lacks (29 to 31) falls on that month's last day.
     */
    synchronized private long nextMonthlyTime(Clock alarm) {
        Calendar nextAlertTime = Calendar.getInstance();
        // The stored day is clamped against the current month's length before the hour and minute
        // are set.
        setDayInMonth(nextAlertTime, alarm.getDay());
        nextAlertTime.set(Calendar.HOUR_OF_DAY, alarm.getHour());
        nextAlertTime.set(Calendar.MINUTE, alarm.getMinutes());
        nextAlertTime.set(Calendar.SECOND, 0);
        nextAlertTime.set(Calendar.MILLISECOND, 0);

        int aheadMinutes = alarm.getAheadMinutes();
        long withAhead = nextAlertTime.getTimeInMillis() - aheadMinutes * 60 * 1000;
        while (withAhead < System.currentTimeMillis()) {
            // Jan 31 plus one month gives the last day of February, then March 31.
            nextAlertTime.set(Calendar.DAY_OF_MONTH, 1);
            // Going through day 1 keeps the month add from clamping, so the full stored day is
            // reapplied each month instead of a shortened day being carried forward.
            nextAlertTime.add(Calendar.MONTH, 1);
            setDayInMonth(nextAlertTime, alarm.getDay());
            withAhead = nextAlertTime.getTimeInMillis() - aheadMinutes * 60 * 1000;
        }

        return withAhead;
    }

    /**
     * Sets the day of the calendar's month, kept to that month's last day.
     */
    private static void setDayInMonth(Calendar calendar, int day) {
        // For example, day 31 in a 30-day month becomes 30, and day 30 in a 28-day February
        // becomes 28. getActualMaximum reads the calendar's current month and year.
        calendar.set(Calendar.DAY_OF_MONTH, Math.min(day, calendar.getActualMaximum(Calendar.DAY_OF_MONTH)));
    }

    /**
     * Tries this year's stored month and day first, then adds years until the ahead-shifted time
     * is not past. month uses Calendar.MONTH numbering, the same numbering matchesDay compares. A
     * stored February 29 falls on the 28th in years without it.
     */
    synchronized private long nextYearlyTime(Clock alarm) {
        Calendar nextAlertTime = Calendar.getInstance();
        // Day 1 is set first so that changing MONTH never meets a day the new month lacks, such as
        // today being the 31st while the stored month has 30 days.
        nextAlertTime.set(Calendar.DAY_OF_MONTH, 1);
        nextAlertTime.set(Calendar.MONTH, alarm.getMonth());
        setDayInMonth(nextAlertTime, alarm.getDay());
        nextAlertTime.set(Calendar.HOUR_OF_DAY, alarm.getHour());
        nextAlertTime.set(Calendar.MINUTE, alarm.getMinutes());
        nextAlertTime.set(Calendar.SECOND, 0);
        nextAlertTime.set(Calendar.MILLISECOND, 0);

        int aheadMinutes = alarm.getAheadMinutes();
        long withAhead = nextAlertTime.getTimeInMillis() - aheadMinutes * 60 * 1000;
        while (withAhead < System.currentTimeMillis()) {
            // Resetting to day 1 before adding a year lets a clamped February 28 return to 29 in a
            // leap year.
            nextAlertTime.set(Calendar.DAY_OF_MONTH, 1);
            nextAlertTime.add(Calendar.YEAR, 1);
            setDayInMonth(nextAlertTime, alarm.getDay());
            withAhead = nextAlertTime.getTimeInMillis() - aheadMinutes * 60 * 1000;
        }

        return withAhead;
    }

    /**
     * Normalises the repeat fields, aligns a one-time clock to the minute and re-enables the clock
     * before writing it over the row with id oldId. The scheduler is refreshed regardless, but the
     * snooze for oldId is removed only when a row was updated.
     */
    public void updateClock(Clock alarm, int oldId) {
        clearRepeatFields(alarm);
        if (8193 == alarm.getTypePeriod()) {
            // drop seconds and milliseconds
            alignToMinute(alarm);
        }

        alarm.resetField("enabled");
        int result = database.updateClock(alarm, oldId);
        if (DEBUG) {
            Logger.info("ClockManager", alarm.toString());
        }
        AlarmScheduler.getInstance(context).refreshAlarm();
        if (result > 0) {
            snoozeStore.removeSnooze(oldId);
        }
    }


    /**
     * 判断一个闹钟在指定的某天是否会触发
     */
    private static boolean matchesDay(final Clock itemAlarm, final Calendar calendar) {
        // Both bounds come from the same calendar, so only its date matters here, not its time
        // fields.
        final long dayStart = DateTimeUtils.startOfDayMillis(calendar);
        final long dayEnd = DateTimeUtils.endOfDayMillis(calendar);

        final int day = calendar.get(Calendar.DAY_OF_MONTH);

        boolean matches = false;
        switch (itemAlarm.getTypePeriod()) {
            case 8193: // once
                // A one-time clock matches when its stored alert time falls within that date, with
                // both bounds included.
                if (dayStart <= itemAlarm.getAlertTime() && itemAlarm.getAlertTime() <= dayEnd) {
                    matches = true;
                }
                break;
            case 8194: // weekly
                // Example: Sunday (1) maps to index 6, Monday (2) to 0 and Saturday (7) to 5 in
                // WeekRepeat's day array.
                int dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK);
                // convert Calendar DAY_OF_WEEK (start Sunday = 1) to bitset
                // (start Monday = 0)
                switch (dayOfWeek) {
                    case 0:
                        dayOfWeek = 5;
                        break;
                    case 1:
                        dayOfWeek = 6;
                        break;
                    default:
                        dayOfWeek -= 2;
                        break;
                }
                matches = new WeekRepeat(itemAlarm.getDaysOfWeek()).getDays()[dayOfWeek];
                break;
            case 8195: // monthly
                // Monthly compares the stored day exactly; yearly compares both the day and the
                // Calendar.MONTH value; any other period value never matches.
                matches = (day == itemAlarm.getDay());
                break;
            case 8196: // yearly
                final int month = calendar.get(Calendar.MONTH);
                if (day == itemAlarm.getDay() && month == itemAlarm.getMonth()) {
                    matches = true;
                }
                break;
            default:
                break;
        }

        return matches;
    }

    /**
     * Zeroes the fields a period does not use. One-time keeps only alertTime, weekly keeps
     * daysOfWeek and zeroes alertTime, monthly keeps day, and yearly keeps month and day.
     * Repeating clocks therefore store alertTime 0 and are recomputed on read. Unknown periods are
     * left unchanged.
     */
    private static void clearRepeatFields(Clock alarm) {
        switch (alarm.getTypePeriod()) {
            case 8193: // once
                alarm.resetField("month");
                alarm.resetField("day");
                alarm.resetField("daysofweek");
                break;
            case 8194: // weekly
                alarm.resetField("month");
                alarm.resetField("day");
                alarm.resetField("alerttime");
                break;
            case 8195: // monthly
                alarm.resetField("month");
                // falls through
            case 8196: // yearly
                alarm.resetField("daysofweek");
                alarm.resetField("alerttime");
                break;
            default:
                break;
        }
    }

}
