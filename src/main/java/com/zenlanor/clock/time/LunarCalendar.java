package com.zenlanor.clock.time;

/**
 * Converts Gregorian dates to the Chinese lunar calendar from a table of month lengths and leap
 * months. The table covers the lunar years 1900 to 2100, that is the Gregorian days from
 * 1900-01-31 to 2101-01-28; outside them the conversion gives empty text and month 0.
 */
public final class LunarCalendar {

    /**
     * One entry per lunar year from 1900. Bits 15 to 4 are months 1 to 12 (set: 30 days, clear:
     * 29 days), bits 3 to 0 the leap month (0: none) and bit 16 the length of the leap month.
     */
    private static final int[] LUNAR_INFO = {
            0x04bd8, 0x04ae0, 0x0a570, 0x054d5, 0x0d260, 0x0d950, 0x16554, 0x056a0, 0x09ad0, 0x055d2, // 1900
            0x04ae0, 0x0a5b6, 0x0a4d0, 0x0d250, 0x1d255, 0x0b540, 0x0d6a0, 0x0ada2, 0x095b0, 0x14977, // 1910
            0x04970, 0x0a4b0, 0x0b4b5, 0x06a50, 0x06d40, 0x1ab54, 0x02b60, 0x09570, 0x052f2, 0x04970, // 1920
            0x06566, 0x0d4a0, 0x0ea50, 0x16a95, 0x05ad0, 0x02b60, 0x186e3, 0x092e0, 0x1c8d7, 0x0c950, // 1930
            0x0d4a0, 0x1d8a6, 0x0b550, 0x056a0, 0x1a5b4, 0x025d0, 0x092d0, 0x0d2b2, 0x0a950, 0x0b557, // 1940
            0x06ca0, 0x0b550, 0x15355, 0x04da0, 0x0a5b0, 0x14573, 0x052b0, 0x0a9a8, 0x0e950, 0x06aa0, // 1950
            0x0aea6, 0x0ab50, 0x04b60, 0x0aae4, 0x0a570, 0x05260, 0x0f263, 0x0d950, 0x05b57, 0x056a0, // 1960
            0x096d0, 0x04dd5, 0x04ad0, 0x0a4d0, 0x0d4d4, 0x0d250, 0x0d558, 0x0b540, 0x0b6a0, 0x195a6, // 1970
            0x095b0, 0x049b0, 0x0a974, 0x0a4b0, 0x0b27a, 0x06a50, 0x06d40, 0x0af46, 0x0ab60, 0x09570, // 1980
            0x04af5, 0x04970, 0x064b0, 0x074a3, 0x0ea50, 0x06b58, 0x05ac0, 0x0ab60, 0x096d5, 0x092e0, // 1990
            0x0c960, 0x0d954, 0x0d4a0, 0x0da50, 0x07552, 0x056a0, 0x0abb7, 0x025d0, 0x092d0, 0x0cab5, // 2000
            0x0a950, 0x0b4a0, 0x0baa4, 0x0ad50, 0x055d9, 0x04ba0, 0x0a5b0, 0x15176, 0x052b0, 0x0a930, // 2010
            0x07954, 0x06aa0, 0x0ad50, 0x05b52, 0x04b60, 0x0a6e6, 0x0a4e0, 0x0d260, 0x0ea65, 0x0d530, // 2020
            0x05aa0, 0x076a3, 0x096d0, 0x04afb, 0x04ad0, 0x0a4d0, 0x1d0b6, 0x0d250, 0x0d520, 0x0dd45, // 2030
            0x0b5a0, 0x056d0, 0x055b2, 0x049b0, 0x0a577, 0x0a4b0, 0x0aa50, 0x1b255, 0x06d20, 0x0ada0, // 2040
            0x14b63, 0x09370, 0x049f8, 0x04970, 0x064b0, 0x168a6, 0x0ea50, 0x06b20, 0x1a6c4, 0x0aae0, // 2050
            0x092e0, 0x0d2e3, 0x0c960, 0x0d557, 0x0d4a0, 0x0da50, 0x05d55, 0x056a0, 0x0a6d0, 0x055d4, // 2060
            0x052d0, 0x0a9b8, 0x0a950, 0x0b4a0, 0x0b6a6, 0x0ad50, 0x055a0, 0x0aba4, 0x0a5b0, 0x052b0, // 2070
            0x0b273, 0x06930, 0x07337, 0x06aa0, 0x0ad50, 0x14b55, 0x04b60, 0x0a570, 0x054e4, 0x0d160, // 2080
            0x0e968, 0x0d520, 0x0daa0, 0x16aa6, 0x056d0, 0x04ae0, 0x0a9d4, 0x0a2d0, 0x0d150, 0x0f252, // 2090
            0x0d520 // 2100
    };

    private static final int FIRST_YEAR = 1900;

    /** Days from 1970-01-01 to 1900-01-31, the first day of lunar year 1900. */
    private static final int FIRST_DAY = daysFromEpoch(1900, 1, 31);

    private static final String[] STEMS = { "甲", "乙", "丙", "丁", "戊", "己", "庚", "辛", "壬", "癸" };
    private static final String[] BRANCHES = { "子", "丑", "寅", "卯", "辰", "巳", "午", "未", "申", "酉", "戌", "亥" };
    private static final String[] ZODIAC = { "鼠", "牛", "虎", "兔", "龙", "蛇", "马", "羊", "猴", "鸡", "狗", "猪" };
    private static final String[] MONTH_NAMES = { "正", "二", "三", "四", "五", "六", "七", "八", "九", "十", "冬", "腊" };
    private static final String[] DAY_UNITS = { "一", "二", "三", "四", "五", "六", "七", "八", "九", "十" };

    /** Lunar month (1 to 12) of the last date converted; 0 when it was outside the table. */
    public int lunarMonth;
    int lunarYear;
    int lunarDay;
    boolean leap;
    private String lunarMonthName = "";
    private int yearIndex;

    public LunarCalendar() {
    }

    /**
     * The lunar text of a Gregorian date (month 1 to 12): the day's name ("初二"), or with
     * dayOnly false the month's name on the first day of a lunar month ("三月", "闰四月"). Empty
     * outside the table.
     */
    public String getLunarDate(int year, int month, int day, boolean dayOnly) {
        if (!toLunar(year, month, day)) {
            return "";
        }
        if (!dayOnly && lunarDay == 1) {
            return monthName();
        }
        return dayName(lunarDay);
    }

    /**
     * Converts like getLunarDate and keeps the parts of the date: getLunarMonthName then gives the lunar
     * month's name and getYearIndex the lunar year.
     */
    public String convert(int year, int month, int day, boolean dayOnly) {
        String result = getLunarDate(year, month, day, dayOnly);
        if (lunarMonth == 0) {
            lunarMonthName = "";
            yearIndex = year;
        } else {
            lunarMonthName = monthName();
            yearIndex = lunarYear;
        }
        return result;
    }

    /** The lunar month's name ("正月", "闰四月") of the date last converted. */
    public String getLunarMonthName() {
        return lunarMonthName;
    }

    /** The lunar year of the date last converted; the Gregorian year when outside the table. */
    public int getYearIndex() {
        return yearIndex;
    }

    /** The sexagenary name of a year, e.g. 2024 gives "甲辰". */
    public static String getGanzhiYear(int year) {
        int index = floorMod(year - 4, 60);
        return STEMS[index % 10] + BRANCHES[index % 12];
    }

    /** The zodiac animal of a year, e.g. 2024 gives "龙". */
    public static String getZodiac(int year) {
        return ZODIAC[floorMod(year - 4, 12)];
    }

    /**
     * Sets lunarYear, lunarMonth, lunarDay and leap; false, with lunarMonth 0, when the date is
     * outside the table.
     */
    private boolean toLunar(int year, int month, int day) {
        lunarMonth = 0;
        int offset = daysFromEpoch(year, month, day) - FIRST_DAY;
        if (offset < 0) {
            return false;
        }
        int y = FIRST_YEAR;
        while (y - FIRST_YEAR < LUNAR_INFO.length && offset >= yearDays(y)) {
            offset -= yearDays(y);
            y++;
        }
        if (y - FIRST_YEAR >= LUNAR_INFO.length) {
            return false;
        }
        int leapMonth = leapMonth(y);
        int m = 1;
        boolean inLeap = false;
        while (true) {
            int days = inLeap ? leapDays(y) : monthDays(y, m);
            if (offset < days) {
                break;
            }
            offset -= days;
            // The leap month follows the month of the same number.
            if (!inLeap && m == leapMonth) {
                inLeap = true;
            } else {
                inLeap = false;
                m++;
            }
        }
        lunarYear = y;
        lunarMonth = m;
        lunarDay = offset + 1;
        leap = inLeap;
        return true;
    }

    private String monthName() {
        return (leap ? "闰" : "") + MONTH_NAMES[lunarMonth - 1] + "月";
    }

    private static String dayName(int day) {
        if (day == 10) {
            return "初十";
        } else if (day == 20) {
            return "二十";
        } else if (day == 30) {
            return "三十";
        }
        String[] tens = { "初", "十", "廿" };
        return tens[day / 10] + DAY_UNITS[day % 10 - 1];
    }

    private static int leapMonth(int y) {
        return LUNAR_INFO[y - FIRST_YEAR] & 0xf;
    }

    private static int leapDays(int y) {
        if (leapMonth(y) == 0) {
            return 0;
        }
        return (LUNAR_INFO[y - FIRST_YEAR] & 0x10000) != 0 ? 30 : 29;
    }

    private static int monthDays(int y, int m) {
        return (LUNAR_INFO[y - FIRST_YEAR] & (0x10000 >> m)) != 0 ? 30 : 29;
    }

    private static int yearDays(int y) {
        int sum = 0;
        for (int m = 1; m <= 12; m++) {
            sum += monthDays(y, m);
        }
        return sum + leapDays(y);
    }

    /** Days from 1970-01-01 to a Gregorian date (month 1 to 12), without any time zone. */
    private static int daysFromEpoch(int year, int month, int day) {
        int y = month <= 2 ? year - 1 : year;
        int era = (y >= 0 ? y : y - 399) / 400;
        int yearOfEra = y - era * 400;
        int dayOfYear = (153 * (month + (month > 2 ? -3 : 9)) + 2) / 5 + day - 1;
        int dayOfEra = yearOfEra * 365 + yearOfEra / 4 - yearOfEra / 100 + dayOfYear;
        return era * 146097 + dayOfEra - 719468;
    }

    private static int floorMod(int value, int divisor) {
        int mod = value % divisor;
        return mod < 0 ? mod + divisor : mod;
    }
}
