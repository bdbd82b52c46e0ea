/*
 * Drives the home screen's calendar panel through Robolectric and checks what the user sees. It
 * covers opening and closing the panel from the toolbar title, the 42-cell month grid with lunar
 * text, paging between months, tapping days, and adding a clock on a picked day. Each test starts
 * from a fresh app whose store holds one enabled "Meeting" clock at noon on eventDay of the
 * current month. Grid positions come from leadingDays, so day d of a month sits at cell
 * leadingDays + d - 1. Time is advanced through idleFor between a click and the checks that depend
 * on it.
 */
package com.zenlanor.clock;

import static com.zenlanor.clock.AppTestSupport.addAt;
import static com.zenlanor.clock.AppTestSupport.idleFor;
import static com.zenlanor.clock.AppTestSupport.openHome;
import static com.zenlanor.clock.AppTestSupport.row;
import static com.zenlanor.clock.AppTestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.zenlanor.clock.AppTestSupport.Home;
import com.zenlanor.clock.clock.ClockManager;
import com.zenlanor.clock.time.LunarCalendar;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Issue "The calendar panel": the month grid with lunar dates on the home page, opened from the
 * toolbar title as a user does.
 */
@RunWith(RobolectricTestRunner.class)
public class CalendarPanelTest {
    private Application app;
    private ClockManager clocks;
    /**
     * Read once when the test object is built. eventDay and quietDay are declared after it, so it
     * already holds a value when they are computed. Every expected title and cell is derived from
     * this same instant.
     */
    private final Calendar today = Calendar.getInstance();
    /** A day of this month other than today, with an event; and one with none. */
    private final int eventDay = today.get(Calendar.DAY_OF_MONTH) <= 14 ? today.get(Calendar.DAY_OF_MONTH) + 7
            : today.get(Calendar.DAY_OF_MONTH) - 7;
    /**
     * Moving 7 or 8 days toward the middle of the month keeps both days between 7 and 24, which
     * exist in any month. They differ from each other and from today: day 20 gives event day 13
     * and quiet day 12, and day 3 gives 10 and 11.
     */
    private final int quietDay = today.get(Calendar.DAY_OF_MONTH) <= 14 ? today.get(Calendar.DAY_OF_MONTH) + 8
            : today.get(Calendar.DAY_OF_MONTH) - 8;

    @Before
    public void setUp() {
        app = AppTestSupport.freshApp();
        clocks = new ClockManager(app);
        // Cloning today keeps the current year and month, so the event lands on eventDay of the
        // month the panel first shows. The minute is cleared, but the seconds are left as they
        // were.
        Calendar at = (Calendar) today.clone();
        at.set(Calendar.DAY_OF_MONTH, eventDay);
        at.set(Calendar.HOUR_OF_DAY, 12);
        at.set(Calendar.MINUTE, 0);
        addAt(clocks, 4098, at, "Meeting", true, 0);
    }

    @Test
    public void titleOpensAndClosesThePanelsAndBackClosesThem() {
        // A second enabled clock, tomorrow at noon, so the list that the open panel hides has rows
        // in it.
        Calendar tomorrow = (Calendar) today.clone();
        tomorrow.add(Calendar.DAY_OF_MONTH, 1);
        tomorrow.set(Calendar.HOUR_OF_DAY, 12);
        addAt(clocks, 4097, tomorrow, "Tomorrow", true, 0);
        Home h = openHome();
        // The same title view is clicked every time, and each click flips the panel, as the open,
        // closed, open sequence shows.
        View title = h.main.findViewById(R.id.title_calender);
        title.performClick();
        settle();
        assertCalendarOpen(h, true);
        title.performClick();
        settle();
        assertCalendarOpen(h, false);

        title.performClick();
        settle();
        assertCalendarOpen(h, true);
        // Back with the panel open only closes the panel; the activity is not finishing
        // afterwards.
        h.main.onBackPressed();
        settle();
        assertCalendarOpen(h, false);
        assertFalse(h.main.isFinishing());

        // Leaving the screen while the calendar's day list still loads.
        title.performClick();
        // The destroy follows the click with no wait in between. The settle afterwards then runs
        // whatever the click posted against a destroyed screen, and the test passes as long as
        // nothing throws.
        h.controller.pause().stop().destroy();
        settle();
    }

    /** Both panels open, the list hidden and the title selected; or all the other way round. */
    private static void assertCalendarOpen(Home h, boolean open) {
        assertEquals(open, h.home.topPanel.isOpen());
        assertEquals(open, h.home.bottomPanel.isOpen());
        assertEquals(open ? View.GONE : View.VISIBLE, h.home.clockList.getVisibility());
        assertEquals(open, h.main.findViewById(R.id.title_calender).isSelected());
    }

    @Test
    public void monthGridHasLunarCellsFromSundayWithTodayDimmedDaysAndEventDots() {
        HomeFragment home = openCalendar().home;
        assertEquals(monthTitle(0), home.currentMonthView.getText().toString());
        assertEquals(HomeFragment.centerPage, home.currentPage);
        CalendarAdapter page = home.getDayAdapter(home.currentPage);
        // Six weeks of seven cells fit any month: at most 6 leading cells plus 31 days use 37
        // cells.
        assertEquals(42, page.getCount());
        int lead = leadingDays(today);
        LunarCalendar lunar = new LunarCalendar();
        int y = today.get(Calendar.YEAR);
        int m = today.get(Calendar.MONTH) + 1;
        int d = today.get(Calendar.DAY_OF_MONTH);
        // A cell's text is the day number, a dot, and the string LunarCalendar.getLunarDate
        // returns for that day with false as its last argument. The first of the month sits right
        // after the leading cells.
        assertEquals("1." + lunar.getLunarDate(y, m, 1, false), page.getCell(lead));
        assertEquals(d + "." + lunar.getLunarDate(y, m, d, false), page.getCell(lead + d - 1));

        GridView grid = grid(home);
        TextView todayText = (TextView) cell(grid, lead + d - 1).findViewById(R.id.tvtext);
        assertEquals(String.valueOf(d), todayText.getText().toString());
        // Today's cell is recognised by a background created from R.drawable.round.
        assertEquals(R.drawable.round, shadowOf(todayText.getBackground()).getCreatedFromResId());
        TextView eventText = (TextView) cell(grid, lead + eventDay - 1).findViewById(R.id.tvtext);
        // The event day gets calendar_tv_color and shows the ivround dot, while quietDay, which
        // has no clock, keeps its dot INVISIBLE.
        assertEquals(app.getResources().getColor(R.color.calendar_tv_color), eventText.getCurrentTextColor());
        assertEquals(View.VISIBLE, cell(grid, lead + eventDay - 1).findViewById(R.id.ivround).getVisibility());
        assertEquals(View.INVISIBLE, cell(grid, lead + quietDay - 1).findViewById(R.id.ivround).getVisibility());
        // The last cell always belongs to the next month and is dimmed.
        TextView next = (TextView) cell(grid, 41).findViewById(R.id.tvtext);
        // The last day of a month can sit at most at cell 6 + 31 - 1 = 36, so cell 41 never holds
        // a day of the shown month.
        assertEquals(app.getResources().getColor(R.color.calendar_tv_second_theme01), next.getCurrentTextColor());
    }

    @Test
    public void neighbourMonthCellsCarryTheYearOverJanuaryAndDecember() {
        LunarCalendar lunar = new LunarCalendar();
        // January 2025 starts on a Wednesday: its first cells are 29 to 31 December 2024.
        CalendarAdapter january = new CalendarAdapter(app, app.getResources(), 2025, 1, 1);
        // January 2025 has three leading cells, 0 to 2, holding 29 to 31 December. Their lunar
        // dates are looked up as year 2024, month 12, so the adapter has to step back over the
        // year rather than use month 0 of 2025.
        assertEquals("29." + lunar.getLunarDate(2024, 12, 29, false), january.getCell(0));
        assertEquals("31." + lunar.getLunarDate(2024, 12, 31, false), january.getCell(2));
        // December 2024 starts on a Sunday: cell 31 is 1 January 2025.
        CalendarAdapter december = new CalendarAdapter(app, app.getResources(), 2024, 12, 1);
        // December 2024 has no leading cells, so days 1 to 31 fill cells 0 to 30. Cell 31 is the
        // first trailing day, looked up as year 2025, month 1.
        assertEquals("1." + lunar.getLunarDate(2025, 1, 1, false), december.getCell(31));
        // Pins the exact string as well, so the check does not rest only on LunarCalendar agreeing
        // with itself.
        assertEquals("1.初二", december.getCell(31));
    }

    @Test
    public void arrowsAndSwipeChangeMonthAndTodayComesBack() {
        HomeFragment home = openCalendar().home;
        // While the current month is shown, currentDayView is hidden; it appears once any other
        // month is displayed.
        assertEquals(View.INVISIBLE, home.currentDayView.getVisibility());
        home.nextMonthView.performClick();
        idle();
        assertEquals(monthTitle(1), home.currentMonthView.getText().toString());
        assertEquals(View.VISIBLE, home.currentDayView.getVisibility());
        // Two clicks back from next month reach the month before the current one.
        home.prevMonthView.performClick();
        home.prevMonthView.performClick();
        idle();
        assertEquals(monthTitle(-1), home.currentMonthView.getText().toString());
        // Moving the ViewPager one page left, as a swipe does, updates the title as well, here to
        // two months back.
        home.viewPager.setCurrentItem(home.currentPage - 1);
        idle();
        assertEquals(monthTitle(-2), home.currentMonthView.getText().toString());

        // From any month, currentDayView jumps back to centerPage, selects today's cell, and hides
        // again.
        home.currentDayView.performClick();
        idle();
        assertEquals(HomeFragment.centerPage, home.currentPage);
        assertEquals(monthTitle(0), home.currentMonthView.getText().toString());
        CalendarAdapter page = home.getDayAdapter(home.currentPage);
        assertEquals(page.getTodayPosition(), page.getSelectedPosition());
        assertEquals(View.INVISIBLE, home.currentDayView.getVisibility());
    }

    @Test
    public void tappingADayListsItsClocksOrTheEmptyViewAndADimmedDayTurnsTheMonth() {
        HomeFragment home = openCalendar().home;
        int lead = leadingDays(today);
        GridView grid = grid(home);
        tap(grid, lead + eventDay - 1);
        assertEquals(View.VISIBLE, home.calendarListLayout.getVisibility());
        assertEquals(View.GONE, home.calendarEmptyView.getVisibility());
        // The sum counts only the clocks on the tapped day, and the first row is the Meeting clock
        // stored in setUp.
        assertEquals("1 on this day", home.calendarClockSumView.getText().toString());
        assertEquals("Meeting", text(row(home.calendarClockList, 0), R.id.clock_label));
        // The selected day's number gets a background created from R.drawable.calendar_circle.
        assertEquals(R.drawable.calendar_circle, shadowOf(
                cell(grid, lead + eventDay - 1).findViewById(R.id.tvtext).getBackground()).getCreatedFromResId());

        // A day without clocks swaps the list layout for calendarEmptyView.
        tap(grid, lead + quietDay - 1);
        assertEquals(View.GONE, home.calendarListLayout.getVisibility());
        assertEquals(View.VISIBLE, home.calendarEmptyView.getVisibility());

        // The last cell is a day of next month: that month opens with the day selected.
        int nextDay = Integer.parseInt(home.getDayAdapter(home.currentPage).getCell(41).split("\\.")[0]);
        // Tapping a dimmed trailing cell moves the pager to centerPage + 1. nextDay had to be read
        // before the tap, because getDayAdapter(currentPage) afterwards returns the new month's
        // adapter.
        tap(grid, 41);
        assertEquals(HomeFragment.centerPage + 1, home.currentPage);
        assertEquals(monthTitle(1), home.currentMonthView.getText().toString());
        // The first of next month; leadingDays needs only its month.
        Calendar nextMonth = (Calendar) today.clone();
        nextMonth.set(Calendar.DAY_OF_MONTH, 1);
        nextMonth.add(Calendar.MONTH, 1);
        CalendarAdapter page = home.getDayAdapter(home.currentPage);
        // The new page selects the tapped day at its own position. For a next month that starts on
        // a Tuesday and a nextDay of 3, that is 2 + 3 - 1 = 4.
        assertEquals(leadingDays(nextMonth) + nextDay - 1, page.getSelectedPosition());
        assertEquals(String.valueOf(nextDay), page.getCell(page.getSelectedPosition()).split("\\.")[0]);
    }

    @Test
    public void addButtonWithTheCalendarOpenAddsOnThePickedDay() {
        Home h = openCalendar();
        tap(grid(h.home), leadingDays(today) + eventDay - 1);
        // With the panel open and a day picked, the add button starts AddClockActivity carrying
        // the picked day as millis under calendar_add.
        h.home.fabButton.performClick();
        Intent add = shadowOf(h.main).getNextStartedActivity();
        assertEquals(AddClockActivity.class.getName(), add.getComponent().getClassName());
        Calendar at = Calendar.getInstance();
        // If the extra were missing, the default of 0 would give a time far from today's year and
        // fail the checks below.
        at.setTimeInMillis(add.getLongExtra("calendar_add", 0));
        assertEquals(today.get(Calendar.YEAR), at.get(Calendar.YEAR));
        assertEquals(today.get(Calendar.MONTH), at.get(Calendar.MONTH));
        assertEquals(eventDay, at.get(Calendar.DAY_OF_MONTH));
        // The day comes from the picked cell, while the hour is the current one, compared against
        // a fresh read of the clock.
        assertEquals(Calendar.getInstance().get(Calendar.HOUR_OF_DAY), at.get(Calendar.HOUR_OF_DAY));
    }

    // --- helpers ---

    private static Home openCalendar() {
        // Opens home, clicks the title, and waits the longer settle, so both panels are open
        // before any grid is read.
        Home h = openHome();
        h.main.findViewById(R.id.title_calender).performClick();
        settle();
        return h;
    }

    private static void settle() {
        // settle is the 2000 ms wait used after the panel opens or closes; idle's 100 ms follows
        // taps and page changes.
        idleFor(2000);
    }

    private static void idle() {
        idleFor(100);
    }

    /** Cells before the first of the month: 0 for a Sunday. */
    private static int leadingDays(Calendar month) {
        Calendar first = (Calendar) month.clone();
        first.set(Calendar.DAY_OF_MONTH, 1);
        // DAY_OF_WEEK runs from SUNDAY = 1 to SATURDAY = 7, so subtracting 1 gives 0 leading cells
        // when a month starts on Sunday and 6 when it starts on Saturday.
        return first.get(Calendar.DAY_OF_WEEK) - 1;
    }

    private String monthTitle(int offset) {
        Calendar month = (Calendar) today.clone();
        month.set(Calendar.DAY_OF_MONTH, 1);
        month.add(Calendar.MONTH, offset);
        // A three-letter English month and a four-digit year, compared with the text of
        // currentMonthView.
        return new SimpleDateFormat("MMM yyyy", Locale.ENGLISH).format(month.getTime());
    }

    /** The grid of the page shown. */
    private static GridView grid(HomeFragment home) {
        CalendarAdapter adapter = home.getDayAdapter(home.currentPage);
        // Pager children are the month pages kept in memory, and a child's index is not its page
        // number. The shown grid is therefore found by matching adapters against
        // getDayAdapter(currentPage).
        for (int i = 0; i < home.viewPager.getChildCount(); i++) {
            GridView grid = (GridView) home.viewPager.getChildAt(i);
            if (grid.getAdapter() == adapter) {
                return grid;
            }
        }
        // Fails the test when no kept page holds the current adapter.
        throw new AssertionError("no grid for page " + home.currentPage);
    }

    private static View cell(GridView grid, int position) {
        // The idle lets the grid lay out its children first. getChildAt counts only the views on
        // screen, so the adapter position is shifted by the first visible position.
        idle();
        return grid.getChildAt(position - grid.getFirstVisiblePosition());
    }

    private static void tap(GridView grid, int position) {
        // Sends the cell view, its position, and the position again as the row id to the grid's
        // item click listener, then waits briefly so its effects show.
        grid.performItemClick(cell(grid, position), position, position);
        idle();
    }
}
