/*
 * Supplies a 42-cell, six-row month grid to an AdapterView. Each cell string holds a day number, a
 * dot and a lunar date from LunarCalendar, and the cells cover the end of the previous month, the
 * shown month and the start of the next. A constructor works out the target year and month, then
 * fillMonth fills the cells, records where today and the selected day sit, and starts a
 * CalendarLoadTask. That task later replaces eventDays and calls notifyDataSetChanged, and getView
 * reads eventDays to show event markers. reloadEvents repeats only the event load, for the same
 * month.
 */
package com.zenlanor.clock;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenlanor.clock.clock.ClockManager;
import com.zenlanor.clock.log.Logger;
import com.zenlanor.clock.settings.AppSettings;
import com.zenlanor.clock.service.ClockApplication;
import com.zenlanor.clock.time.CalendarHelper;
import com.zenlanor.clock.time.LunarCalendar;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public final class CalendarAdapter extends BaseAdapter {
    /**
     * Read by CalendarLoadTask to decide whether to log.
     */
    static final boolean debugEnabled = Logger.enabled;
    /**
     * 42 cells are six weeks of seven days. Each entry is "day.lunar", and getView shows only the
     * part before the first dot.
     */
    private String[] cells = new String[42];
    private boolean leapYear = false;
    private int monthDays = 0;
    /**
     * Count of previous-month cells before day 1, taken from CalendarHelper.getFirstWeekday.
     * In-month cells run from this index up to leadingBlanks + monthDays - 1.
     */
    private int leadingBlanks = 0;
    private int prevMonthDays = 0;
    /**
     * Maps day of month to whether it has events. CalendarLoadTask replaces it on the UI thread,
     * and it stays null until the first load returns a map.
     */
    SparseBooleanArray eventDays = null;
    private Context context = null;
    private CalendarHelper calendarUtil = null;
    private LunarCalendar lunarHelper = null;
    private Resources resources = null;
    private Drawable background = null;
    /**
     * yearText and monthText hold the shown month as decimal strings, which reloadEvents parses
     * again.
     */
    private String yearText = "";
    private String monthText = "";
    private String dayText = "";
    /**
     * Day of month to select, set only by the second constructor; -1 means none.
     */
    private int initialDay = -1;
    /**
     * The jump offset as given, returned by getMonthOffset; it stays 0 for the third constructor.
     */
    private int monthOffset;
    /**
     * The unpadded pattern lets today's parts compare equal to String.valueOf of a year, month or
     * day in fillMonth, for example "3" rather than "03".
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-M-d");
    /**
     * -1 means no cell is selected.
     */
    private int selectedPos = -1;
    private boolean selectToday;
    /**
     * Stays -1 unless the shown month is the current month.
     */
    private int todayPos = -1;
    ClockManager eventStore;
    private int[] dayMarks = null;
    /**
     * This field and the four below are reassigned on every in-month day in fillMonth, so the
     * values from the month's last day are the ones that remain.
     */
    private String yearStr = "";
    private String monthStr = "";
    private String ganzhiYear = "";
    private String lunarMonth = "";
    private String zodiac = "";
    private String todayDate = "";
    private String todayYear = "";
    private String todayMonth = "";
    private String todayDay = "";
    private Typeface tf;
    /**
     * Local-midnight millis of the day to select; 0 means none.
     */
    private long selectedMillis;

    /**
     * Splits today's date into year, month and day strings once, and creates the ClockManager that
     * CalendarLoadTask queries.
     */
    private CalendarAdapter(Context context) {
        this.context = context;
        this.todayDate = this.dateFormat.format(new Date());
        this.todayYear = this.todayDate.split("-")[0];
        this.todayMonth = this.todayDate.split("-")[1];
        this.todayDay = this.todayDate.split("-")[2];
        eventStore = new ClockManager(context.getApplicationContext());
    }

    public final int getMonthOffset() {
        return this.monthOffset;
    }

    /**
     * Shows the month jumpOffset months away from month0 of year0 and selects the cell whose local
     * midnight equals selectedMillis. dayText is stored here, but it does not select anything.
     */
    public CalendarAdapter(Context context, Resources resources, int jumpOffset, int year0, int month0,
                           int day0, long selectedMillis) {
        this(context);
        this.monthOffset = jumpOffset;
        this.selectToday = false;
        this.selectedMillis = selectedMillis;
        this.calendarUtil = new CalendarHelper();
        this.lunarHelper = new LunarCalendar();
        this.resources = resources;
        // Worked cases: month0 11 with offset 3 gives 14, so the year is year0 + 1 and the month
        // 2. Offset 1 from month0 11 gives 12, which takes the %12 == 0 branch: year 1 + year0 - 1
        // = year0, month 12. Month0 5 with offset -12 gives -7: year year0 - 1 + 0, month -7 + 12
        // = 5. A total of -12 gives year0 - 2 and month 12.
        int tempMonth = month0 + jumpOffset;
        int tempYear;
        if (tempMonth > 0) {
            if (tempMonth % 12 == 0) {
                tempYear = (tempMonth / 12) + (year0 - 1);
                tempMonth = 12;
            } else {
                tempYear = (tempMonth / 12) + year0;
                tempMonth %= 12;
            }
        } else {
            tempYear = (year0 - 1) + (tempMonth / 12);
            tempMonth = (tempMonth % 12) + 12;
        }
        this.yearText = String.valueOf(tempYear);
        this.monthText = String.valueOf(tempMonth);
        this.dayText = String.valueOf(day0);
        fillMonth(Integer.parseInt(this.yearText), Integer.parseInt(this.monthText));
    }

    /**
     * Same month arithmetic as the first constructor, but the selection comes from day0 through
     * initialDay.
     */
    public CalendarAdapter(Context context, Resources resources, int jumpMonthOffset, int year0, int month0,
            int day0) {
        this(context);
        this.monthOffset = jumpMonthOffset;
        this.selectToday = false;
        this.calendarUtil = new CalendarHelper();
        this.lunarHelper = new LunarCalendar();
        this.resources = resources;
        int tempMonth = month0 + jumpMonthOffset;
        int tempYear;
        if (tempMonth > 0) {
            if (tempMonth % 12 == 0) {
                tempYear = (tempMonth / 12) + (year0 - 1);
                tempMonth = 12;
            } else {
                tempYear = year0 + (tempMonth / 12);
                tempMonth %= 12;
            }
        } else {
            tempYear = (year0 - 1) + (tempMonth / 12);
            tempMonth = (tempMonth % 12) + 12;
        }
        this.yearText = String.valueOf(tempYear);
        this.monthText = String.valueOf(tempMonth);
        this.initialDay = day0;
        fillMonth(Integer.parseInt(this.yearText), Integer.parseInt(this.monthText));
    }

    /**
     * Shows year0/month0 without any offset and selects today's cell when it falls in that month.
     */
    public CalendarAdapter(Context context, Resources resources, int year0, int month0, int day0) {
        this(context);
        this.selectToday = true;
        this.calendarUtil = new CalendarHelper();
        this.lunarHelper = new LunarCalendar();
        this.resources = resources;
        this.yearText = String.valueOf(year0);
        this.monthText = String.valueOf(month0);
        this.dayText = String.valueOf(day0);
        fillMonth(Integer.parseInt(this.yearText), Integer.parseInt(this.monthText));
    }

    @Override
    public final int getCount() {
        return this.cells.length;
    }

    @Override
    public final Object getItem(int position) {
        return position;
    }

    @Override
    public final long getItemId(int position) {
        return position;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        CalendarViewHolder viewHolder;
        if (convertView == null) {
            // Inflated with no parent; the new view's holder is kept in its tag for reuse.
            convertView = LayoutInflater.from(this.context).inflate(R.layout.calendar_item, null);
            viewHolder = new CalendarViewHolder(this);
            TextView dayLabel = (TextView) convertView.findViewById(R.id.tvtext);
            // The font is loaded once per adapter and shared by every cell.
            if (this.tf == null) {
                this.tf = Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Light.ttf");
            }
            dayLabel.setTypeface(this.tf);
            viewHolder.text = dayLabel;
            viewHolder.marker = (ImageView) convertView.findViewById(R.id.ivround);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (CalendarViewHolder) convertView.getTag();
        }
        TextView dayNumberText = viewHolder.text;
        ImageView eventIndicator = viewHolder.marker;
        // Recycled views keep the previous cell's state, so the marker is hidden first and shown
        // again only when needed.
        eventIndicator.setVisibility(View.INVISIBLE);
        String day = this.cells[position].split("\\.")[0];

        try {
            // Bold and 1.2× size spans. If span setup throws, the plain day string is shown
            // instead.
            SpannableString dayStr = new SpannableString(day);
            dayStr.setSpan(new StyleSpan(Typeface.BOLD), 0, day.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            dayStr.setSpan(new RelativeSizeSpan((1.20f)), 0, day.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            dayNumberText.setText(dayStr);
        } catch (Exception e) {
            dayNumberText.setText(day);
        }

        // Theme codes 0, 8193 and any unknown value all use theme01; 8194 to 8196 map to theme02
        // to theme04. This is the color for cells outside the month.
        int color;
        AppSettings appSettings = new AppSettings(ClockApplication.getAppContext());
        int theme = appSettings.getThemeColor();
        switch (theme) {
            case 0:
                color = ClockApplication.getAppContext().getResources().getColor(R.color.calendar_tv_second_theme01);
                break;
            case 8193:
                color = ClockApplication.getAppContext().getResources().getColor(R.color.calendar_tv_second_theme01);
                break;
            case 8194:
                color = ClockApplication.getAppContext().getResources().getColor(R.color.calendar_tv_second_theme02);
                break;
            case 8195:
                color = ClockApplication.getAppContext().getResources().getColor(R.color.calendar_tv_second_theme03);
                break;
            case 8196:
                color = ClockApplication.getAppContext().getResources().getColor(R.color.calendar_tv_second_theme04);
                break;
            default:
                color = ClockApplication.getAppContext().getResources().getColor(R.color.calendar_tv_second_theme01);
                break;
        }
        dayNumberText.setTextColor(color);

        // Clears any selection or today drawable left on a recycled view.
        this.background = new ColorDrawable(Color.TRANSPARENT);
        dayNumberText.setBackgroundDrawable(this.background);

        // Only in-month cells get the in-month text color and can show a marker; leading and
        // trailing cells keep the secondary theme color.
        if (position < this.monthDays + this.leadingBlanks && position >= this.leadingBlanks) {
            dayNumberText.setTextColor(this.context.getResources().getColor(R.color.calendar_tv_color));
            this.background = new ColorDrawable(Color.rgb(0x17, 0x7e, 0xd6));
            // Set day with events
            boolean hasEvents = this.eventDays != null && this.eventDays.get(Integer.parseInt(day));
            // Selected and today cells never show the marker, because their background already
            // marks them.
            if (hasEvents && this.selectedPos != position && this.todayPos != position) {
                eventIndicator.setVisibility(View.VISIBLE);
            }
        }
        // Set select
        if (this.selectedPos == position) {
            // Selected cell gets the circle drawable.
            this.background = resources.getDrawable(R.drawable.calendar_circle);
            dayNumberText.setBackgroundDrawable(this.background);
        }

        // Set today
        if (this.todayPos == position) {
            // Runs after the selection check, so today's drawable and primary color win when today
            // is also the selected cell.
            this.background = resources.getDrawable(R.drawable.round);
            dayNumberText.setBackgroundDrawable(this.background);
            AppSettings todaySettings = new AppSettings(ClockApplication.getAppContext());
            int todayTheme = todaySettings.getThemeColor();
            switch (todayTheme) {
                case 0:
                    color = ClockApplication.getAppContext().getResources().getColor(R.color.calendar_tv_primary_theme01);
                    break;
                case 8193:
                    color = ClockApplication.getAppContext().getResources().getColor(R.color.calendar_tv_primary_theme01);
                    break;
                case 8194:
                    color = ClockApplication.getAppContext().getResources().getColor(R.color.calendar_tv_primary_theme02);
                    break;
                case 8195:
                    color = ClockApplication.getAppContext().getResources().getColor(R.color.calendar_tv_primary_theme03);
                    break;
                case 8196:
                    color = ClockApplication.getAppContext().getResources().getColor(R.color.calendar_tv_primary_theme04);
                    break;
                default:
                    color = ClockApplication.getAppContext().getResources().getColor(R.color.calendar_tv_primary_theme01);
                    break;
            }
            dayNumberText.setTextColor(color);
        }
        return convertView;
    }

    /**
     * Fills all 42 cells for year/month and records todayPos and selectedPos. The header strings
     * come from the in-month days. At the end it starts the event load.
     */
    private void fillMonth(int year, int month) {
        // Gregorian rule: a century year is leap only if divisible by 400, and any other year is
        // leap if divisible by 4.
        this.leapYear = (year % 100 == 0 && year % 400 == 0) || (year % 100 != 0 && year % 4 == 0);
        this.monthDays = this.calendarUtil.getDaysInMonth(this.leapYear, month);
        this.leadingBlanks = this.calendarUtil.getFirstWeekday(year, month);
        // The months either side, with the year carried over January and December. February is
        // never the previous month of a January, so the leap flag of this year serves.
        int prevYear = month == 1 ? year - 1 : year;
        int prevMonth = month == 1 ? 12 : month - 1;
        int nextYear = month == 12 ? year + 1 : year;
        int nextMonth = month == 12 ? 1 : month + 1;
        this.prevMonthDays = this.calendarUtil.getDaysInMonth(this.leapYear, prevMonth);

        int nextMonthDay = 1;
        for (int i = 0; i < this.cells.length; i++) {
            if (i < this.leadingBlanks) {
                // Worked case: a previous month of 30 days with 3 blanks gives 28, so cells 0 to 2
                // hold 28, 29 and 30.
                int preMonthDay = (this.prevMonthDays - this.leadingBlanks) + 1;
                String lunarDateStr = this.lunarHelper.getLunarDate(prevYear, prevMonth, preMonthDay + i, false);
                this.cells[i] = (preMonthDay + i) + "." + lunarDateStr;
            } else if (i < this.monthDays + this.leadingBlanks) {
                // Day number of cell i: with 3 blanks, cell 3 is day 1, and a 31-day month ends at
                // cell 33.
                String day = String.valueOf((i - this.leadingBlanks) + 1);
                String lunarDateStr = this.lunarHelper.getLunarDate(year, month, (i - this.leadingBlanks) + 1, false);
                this.cells[i] = ((i - this.leadingBlanks) + 1) + "." + lunarDateStr;

                // Set only when the shown month is the current month.
                if (this.todayYear.equals(String.valueOf(year)) && this.todayMonth.equals(String.valueOf(month))
                        && this.todayDay.equals(day))
                    this.todayPos = i;

                // Today is selected only for the third constructor, and only if nothing is
                // selected yet.
                if (this.todayYear.equals(String.valueOf(year)) && this.todayMonth.equals(String.valueOf(month))
                        && this.todayDay.equals(day) && this.selectToday && this.selectedPos == -1) {
                    this.selectedPos = i;
                }

                // The checks run in this order within each iteration, so an initialDay or
                // selectedMillis match overwrites an earlier selection.
                if (this.initialDay != -1 && String.valueOf(this.initialDay).equals(day)) {
                    this.selectedPos = i;
                }

                // toMillis gives the local midnight of the day, so a selectedMillis carrying a
                // time of day never matches. The != 0 test also keeps a failed parse, which
                // returns 0, from matching.
                if (this.selectedMillis != 0 && this.selectedMillis == toMillis(year, month, Integer.parseInt(day))) {
                    this.selectedPos = i;
                }
                yearStr = String.valueOf(year);
                monthStr = String.valueOf(month);
                ganzhiYear = LunarCalendar.getGanzhiYear(year);
                // Read straight after the getLunarDate call for this day; a lunar month of 0
                // becomes an empty string.
                lunarMonth = (lunarHelper.lunarMonth == 0 ? "" : String.valueOf(lunarHelper.lunarMonth));
                zodiac = LunarCalendar.getZodiac(year);
            } else {
                // Trailing cells count up from 1. With 3 blanks and 31 days, cells 34 to 41 hold
                // days 1 to 8 of the next month.
                String nextMonthDateStr = this.lunarHelper.getLunarDate(nextYear, nextMonth, nextMonthDay, false);
                this.cells[i] = nextMonthDay + "." + nextMonthDateStr;
                nextMonthDay++;
            }
        }

        // Builds a Calendar for the first of the shown month. If parsing fails, cal becomes null,
        // the task only logs, and eventDays is left as it was.
        Calendar cal = Calendar.getInstance();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM");
        Date date = null;
        try {
            date = sdf.parse(year + "-" + month);
            cal.setTime(date);
        } catch (ParseException e) {
            e.printStackTrace();
            cal = null;
        }

        // Runs in the background; markers appear only after the task finishes and refreshes the
        // adapter.
        new CalendarLoadTask(this).execute(new Calendar[]{cal});
    }

    public final String getCell(int position) {
        return this.cells[position];
    }

    public final int getFirstDayEnd() {
        // Index of the first in-month cell shifted by 7: with 3 blanks, cell 3 becomes 10.
        return 7+this.leadingBlanks;
    }

    public final int getLastDayIndex() {
        // Index of the last in-month cell shifted by 7: 3 blanks and 31 days give cell 33,
        // returned as 40.
        return 7+this.monthDays+this.leadingBlanks-1;
    }

    public final String getYearStr() {
        return this.yearStr;
    }

    public final String getMonthStr() {
        return this.monthStr;
    }

    /**
     * getView reads selectedPos, so the new selection shows only when the views are bound again.
     */
    public final void setSelectedPosition(int position) {
        this.selectedPos = position;
    }

    public final int getSelectedPosition() {
        return this.selectedPos;
    }

    public final int getTodayPosition() {
        return this.todayPos;
    }

    /**
     * Queries the events again for the month this adapter shows, with the same parse and failure
     * handling as the end of fillMonth.
     */
    public final void reloadEvents() {
        Calendar cal = Calendar.getInstance();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM");
        Date date = null;
        try {
            date = sdf.parse(Integer.parseInt(this.yearText) + "-" + Integer.parseInt(this.monthText));
            cal.setTime(date);
        } catch (ParseException e) {
            e.printStackTrace();
            cal = null;
        }

        new CalendarLoadTask(this).execute(new Calendar[]{cal});
    }

    /**
     * Local-midnight millis of the given date in the default time zone, or 0 if parsing fails.
     */
    private static long toMillis(int year, int month, int day) {
        long millis = 0L;
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-M-d");
        Date date = null;
        try {
            date = sdf.parse(year + "-" + month + "-" + day);
            millis = date.getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return millis;
    }
}
