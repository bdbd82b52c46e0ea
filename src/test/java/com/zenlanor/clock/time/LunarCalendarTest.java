package com.zenlanor.clock.time;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * LunarCalendar against known dates of the Chinese calendar.
 */
public class LunarCalendarTest {

    private final LunarCalendar lunar = new LunarCalendar();

    @Test
    public void newYearDaysOpenTheFirstMonthAndTheEveClosesTheTwelfth() {
        int[][] newYears = { { 2020, 1, 25 }, { 2021, 2, 12 }, { 2023, 1, 22 }, { 2024, 2, 10 }, { 2025, 1, 29 } };
        for (int[] d : newYears) {
            String date = d[0] + "-" + d[1] + "-" + d[2];
            assertEquals(date, "正月", lunar.getLunarDate(d[0], d[1], d[2], false));
            assertEquals(date, 1, lunar.lunarMonth);
            assertEquals(date, "初一", lunar.getLunarDate(d[0], d[1], d[2], true));
        }
        // The eve of 2024's new year: the 30th of the twelfth month of lunar year 2023.
        assertEquals("三十", lunar.convert(2024, 2, 9, true));
        assertEquals("腊月", lunar.getLunarMonthName());
        assertEquals(2023, lunar.getYearIndex());
        assertEquals(12, lunar.lunarMonth);
        // Lantern festival and the second day of the second month.
        assertEquals("十五", lunar.getLunarDate(2024, 2, 24, false));
        assertEquals("初二", lunar.convert(2024, 3, 11, false));
        assertEquals("二月", lunar.getLunarMonthName());
    }

    @Test
    public void leapMonthFollowsItsMonth() {
        // 2023 has a leap 2nd month: the month, then its leap month.
        assertEquals("二月", lunar.getLunarDate(2023, 2, 20, false));
        assertEquals("闰二月", lunar.getLunarDate(2023, 3, 22, false));
        assertEquals(2, lunar.lunarMonth);
        assertEquals("初一", lunar.convert(2023, 3, 22, true));
        assertEquals("闰二月", lunar.getLunarMonthName());
    }

    @Test
    public void yearNamesAndDatesOutsideTheTable() {
        assertEquals("甲辰", LunarCalendar.getGanzhiYear(2024));
        assertEquals("龙", LunarCalendar.getZodiac(2024));
        // The table runs from 1900-01-31 to 2101-01-28.
        assertEquals("正月", lunar.getLunarDate(1900, 1, 31, false));
        assertEquals("廿九", lunar.getLunarDate(2101, 1, 28, false));
        assertEquals("", lunar.getLunarDate(1900, 1, 30, false));
        assertEquals(0, lunar.lunarMonth);
        assertEquals("", lunar.convert(2101, 1, 29, true));
        assertEquals("", lunar.getLunarMonthName());
    }
}
