/*
 * Wraps an int bit mask of repeat days, where bit 0 is Monday and bit 6 is Sunday, matching the
 * order of dayNameResIds. ClockDisplay reads the mask through getDays and the everyday, weekday
 * and weekend tests, and setDay edits it in place. The weekday and weekend tests split the week
 * differently when the default locale language is ru. getDaysToNext combines the mask with a
 * Calendar to find how many days ahead the next set day is.
 */
package com.zenlanor.clock.clock;

import com.zenlanor.clock.R;

import java.io.Serializable;
import java.util.Calendar;
import java.util.Locale;

public final class WeekRepeat implements Serializable {

    public static final int DAYS_IN_A_WEEK = 7; // 以周日为每周最后一天

    // MON, TUE, WED, THU, FRI, SAT, SUN
    private static int[] calendarDayOrder = new int[] { Calendar.MONDAY,
            Calendar.TUESDAY, Calendar.WEDNESDAY, Calendar.THURSDAY,
            Calendar.FRIDAY, Calendar.SATURDAY, Calendar.SUNDAY };

    /**
     * Indexed by bit position, so entry i names the day held in bit i.
     */
    public static int[] dayNameResIds = new int[] { R.string.mon, R.string.tue,
            R.string.wed, R.string.thu, R.string.fri, R.string.sat,
            R.string.sun };

    public int daysMask;

    public WeekRepeat(int mask) {
        this.daysMask = mask;
    }

    /**
     * 判断某天是否需要重复
     */
    private boolean isBitSet(int day) {
        // Tests bit day of daysMask; the day tests in this class pass only 0 to 6.
        return ((daysMask & (1 << day)) > 0);
    }

    /**
     * 判断每周是否有效
     */
    public final boolean isEveryday() {
        boolean everyday = true;
        for (int i = 0; i < DAYS_IN_A_WEEK; i++) {
            everyday = everyday && isBitSet(i);
        }
        return everyday;
    }

    /**
     * 判断每周的周一到周五是否有效
     */
    public final boolean isWeekdays() {
        boolean weekday = true;
        // For ru, the weekday set is bits 0 to 3 plus bit 6 (Monday to Thursday and Sunday), and
        // bits 4 and 5 must be clear. Elsewhere, bits 0 to 4 must be set and bits 5 and 6 clear.
        // Any extra day makes the test false.
        if ("ru".equalsIgnoreCase(Locale.getDefault().getLanguage())) {
            for (int i = 0; i < 4; i++) {
                weekday = weekday && isBitSet(i);
            }
            weekday = weekday && isBitSet(DAYS_IN_A_WEEK - 1);
            if (weekday) {
                boolean weekend = false;
                for (int i = 4; i < 6; i++) {
                    weekend = weekend || isBitSet(i);
                }
                weekday = weekday && !weekend;
            }
        } else {
            for (int i = 0; i < 5; i++) {
                weekday = weekday && isBitSet(i);
            }
            if (weekday) {
                boolean weekend = false;
                for (int i = 5; i < DAYS_IN_A_WEEK; i++) {
                    weekend = weekend || isBitSet(i);
                }
                weekday = weekday && !weekend;
            }
        }

        return weekday;
    }

    /**
     * 判断每周的周六周日是否有效
     */
    public final boolean isWeekend() {
        boolean weekend = true;

        // Mirrors isWeekdays. For ru, bits 4 and 5 must both be set and bits 0 to 3 and 6 clear;
        // elsewhere, bits 5 and 6 must both be set and bits 0 to 4 clear.
        if ("ru".equalsIgnoreCase(Locale.getDefault().getLanguage())) {
            // ru language
            for (int i = 4; i < 6; i++) {
                weekend = weekend && isBitSet(i);
            }
            if (weekend) {
                boolean weekday = false;
                for (int i = 0; i < 4; i++) {
                    weekday = weekday || isBitSet(i);
                }
                weekend = weekend && !(weekday || isBitSet(DAYS_IN_A_WEEK - 1));
            }
        } else {
            // other language
            for (int i = 5; i < DAYS_IN_A_WEEK; i++) {
                weekend = weekend && isBitSet(i);
            }
            if (weekend) {
                boolean weekday = false;
                for (int i = 0; i < 5; i++) {
                    weekday = weekday || isBitSet(i);
                }
                weekend = weekend && !weekday;
            }
        }
        return weekend;
    }

    /**
     * 设置某天作为重复节点
     */
    public final void setDay(final int day, final boolean set) {
        if (set) {
            daysMask |= (1 << day);
        } else {
            daysMask &= ~(1 << day);
        }
    }

    /**
     * 获取重复的日期
     */
    public final boolean[] getDays() {
        boolean[] output = new boolean[DAYS_IN_A_WEEK];
        for (int i = 0; i < DAYS_IN_A_WEEK; i++) {
            output[i] = isBitSet(i);
        }
        return output;
    }

    /*获取重复日期的后一个循环区段*/
    public final int getDaysToNext(final Calendar now) {
        // Returns -1 when no day is set at all.
        if (daysMask == 0) {
            return -1;
        }

        // Converts Calendar.DAY_OF_WEEK, which runs from Sunday 1 to Saturday 7, into this class's
        // index: Monday 2 gives 0 and Sunday 1 gives 6.
        int day = (now.get(Calendar.DAY_OF_WEEK) + 5) % DAYS_IN_A_WEEK;

        // Returns how many days ahead the first set day is, counting today as 0. For example, on
        // Friday (index 4) with only Monday set, the loop stops at i = 3. The value 7 is returned
        // only when every set bit lies above bit 6.
        for (int i = 0; i < DAYS_IN_A_WEEK; i++) {
            if (isBitSet((day + i) % DAYS_IN_A_WEEK)) {
                return i;
            }
        }

        // no bit within the week is set
        return DAYS_IN_A_WEEK;
    }
}
