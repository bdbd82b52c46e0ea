/*
 * Gives month lengths and the weekday of a month's first day, the two numbers a month grid needs;
 * each method also stores its last result in an instance field.
 */
package com.zenlanor.clock.time;

import java.util.Calendar;

/**
 *日历工具类
 *
 */
public final class CalendarHelper {
    private int daysInMonth = 0;

    private int firstWeekday = 0;

    /**
     * 获取某月天数
     * 
     * @param isLeapYear
     * 是否闰年
     * @param month
     * 给定月份
     * @return 当前月份天数
     */
    public final int getDaysInMonth(boolean isLeapYear, int month) {
        // Months are 1-based here and February alone depends on the leap-year flag, e.g. month 2
        // with true gives 29.
        switch (month) {
            case 1:
            case 3:
            case 5:
            case 7:
            case 8:
            case 10:
            case 12:
                daysInMonth = 31;
                break;
            case 2:
                daysInMonth = isLeapYear ? 29 : 28;
                break;
            case 4:
            case 6:
            case 9:
            case 11:
                daysInMonth = 30;
                break;
            default:
                break;
        }
        return daysInMonth;
    }

    /**
     * 获取给定月份首日周几
     */
    public final int getFirstWeekday(int year, int month) {
        Calendar calendar = Calendar.getInstance();
        // Calendar months are 0-based, so month 3 becomes index 2; DAY_OF_WEEK runs from 1
        // (Sunday) to 7, so the minus one below gives 0 for Sunday through 6 for Saturday.
        calendar.set(year, month - 1, 1);
        firstWeekday = calendar.get(Calendar.DAY_OF_WEEK) - 1;
        return firstWeekday;
    }

}
