/*
 * Drives a screen with two modes: a home list of clocks grouped by when they fall due, and a
 * calendar split over two panels, with a month pager on top and the picked day's clocks below.
 * Setup runs in stages: lifecycle callbacks build the home list, a delayed handler message builds
 * the panels and the calendar, and the pager builds one grid and CalendarAdapter per month page.
 * Tapping a day or moving the pager selects a day, which passes through onDaySelected to
 * onTimeChanged and fills the day list. Observer updates open and close the panels and re-apply
 * theme colours, while panelState and the panels' open flags decide what the floating button does.
 */
package com.zenlanor.clock;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.format.DateFormat;
import android.util.SparseArray;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenlanor.clock.clock.Clock;
import com.zenlanor.clock.clock.ClockDisplay;
import com.zenlanor.clock.clock.ClockManager;
import com.zenlanor.clock.flurry.FlurryReporter;
import com.zenlanor.clock.flurry.FlurryStore;
import com.zenlanor.clock.log.Logger;
import com.zenlanor.clock.log.ThemeResources;
import com.zenlanor.clock.settings.AppSettings;
import com.zenlanor.clock.service.ClockApplication;
import com.zenlanor.clock.service.RateManager;
import com.zenlanor.clock.time.CollectionUtils;
import com.zenlanor.clock.time.DateTimeUtils;
import com.zenlanor.clock.ui.HotFixRecyclerView;
import com.zenlanor.clock.ui.MaterialDialogBuilder;
import com.zenlanor.clock.ui.OnTriggerListener;
import com.zenlanor.clock.ui.Panel;
import com.zenlanor.clock.ui.PanelListener;
import com.zenlanor.clock.ui.ReminderUndoManager;
import com.flurry.android.FlurryAgent;
import com.melnykov.fab.FloatingActionButton;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Observable;
import java.util.Observer;
import java.util.Set;
import java.util.regex.Pattern;

public class HomeFragment extends Fragment implements View.OnClickListener, TimeListener, PanelListener, Observer {
    static final boolean DEBUG = Logger.DEBUG;
    /**
     * The pager reports Integer.MAX_VALUE pages and starts here on today's month, so it can move a
     * very long way in both directions; a page's month offset is its position minus this value.
     */
    public static int centerPage = Integer.MAX_VALUE / 2;
    HotFixRecyclerView clockList;
    HotFixRecyclerView calendarClockList;
    /**
     * Set to ANIMATING while a panel or the button moves and back to IDLE by onOpen, onClose or
     * the end of the closing button animation; fab clicks and panel toggles do nothing unless it
     * is IDLE.
     */
    private int panelState = PanelState.IDLE;
    FloatingActionButton fabButton;
    Panel topPanel;
    Panel bottomPanel;
    TextView currentMonthView;
    TextView clockSumView;
    TextView emptyView;
    TextView calendarClockSumView;
    View calendarListLayout;
    View calendarEmptyView;
    LinearLayout weekGroup;
    ImageView prevMonthView;
    ImageView nextMonthView;
    TextView currentDayView;
    ClockAdapter clockAdapter;
    CalendarClockAdapter calendarClockAdapter;
    /**
     * Today's month, built in setupCalendar; getDayAdapter returns it for any page that has no
     * adapter in adaptersByPage, and it stays null until the handler has run setupCalendar.
     */
    CalendarAdapter dayAdapter = null;
    CalendarPagerAdapter calendarPagerAdapter;
    /**
     * Holds whichever grid setupGrid built last, because instantiateItem calls setupGrid once for
     * every page it creates.
     */
    ViewPager viewPager = null;
    GridView gridView = null;
    ClockManager clockHelper;
    private AppSettings settings;
    int pageOffset = 0;
    int pageStep = 0;
    /**
     * The three today fields are filled by onAttach and given to every CalendarAdapter as the
     * reference for "today".
     */
    int todayYear = 0;
    int todayMonth = 0;
    int todayDay = 0;
    /**
     * Position of the page now shown; it is set to centerPage in setupCalendar, and onClick, the
     * grid taps and onClockResult all read the page through it.
     */
    int currentPage;
    private String todayText = "";
    /**
     * Start of the day picked in the calendar, in milliseconds; 0 means no day has been picked,
     * and the fab handler then uses the current date.
     */
    long selectedTime;
    /**
     * Receives each picked day; it defaults to the fragment itself, so a selection ends in
     * onTimeChanged.
     */
    TimeListener dateSelectionListener = this;
    /**
     * Day of month to select once the pager lands on the next page, or -1 for none;
     * bindCalendarAdapter consumes it and resets it.
     */
    int pendingDay = -1;
    /**
     * Page position to adapter for each page the pager currently holds; instantiateItem adds
     * entries and destroyItem removes them.
     */
    SparseArray<CalendarAdapter> adaptersByPage = new SparseArray<CalendarAdapter>();
    SparseArray<List<Clock>> clocksByDay = new SparseArray<List<Clock>>();
    /**
     * The picked day's clocks, replaced by onTimeChanged and cleared by onOpen; showClocks always
     * fills the day list from this field.
     */
    List<Clock> selectedClocks = new ArrayList<Clock>();
    MaterialDialogBuilder longClickDialog;
    /**
     * Read from resources when the fragment object is built, so ClockApplication.getAppContext
     * must already return a context at that point.
     */
    String[] longClickItems = new String[] { ClockApplication.getAppContext().getResources().getString(R.string.delete) };
    View rootView;
    VelocityTracker velocityTracker;

    /**
     * When it starts, it cancels any pending selection and clears the selection drawn on today's
     * month page.
     */
    private Animation.AnimationListener animationListener = new Animation.AnimationListener() {
        public void onAnimationStart(Animation animation) {
            pendingDay = -1; // not auto flip
            getDayAdapter(centerPage).setSelectedPosition(-1);
            getDayAdapter(centerPage).notifyDataSetChanged(); 
        }

        public void onAnimationRepeat(Animation animation) {
        }

        public void onAnimationEnd(Animation animation) {
        }

    };

    // Sets up the calendar panels a moment after the view has been created.
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // rootView and getActivity are checked because the message is delayed, and the
            // fragment may have lost its view or activity by the time it arrives.
            if (msg.what == 4097 && rootView != null && getActivity() != null) {
                setupPanels(rootView);
                setupCalendarList(rootView);
                setupCalendar();
            }
        }
    };

    /**
     * Needs topPanel, so it runs only after setupPanels; it wires the month header and its
     * buttons, then hands the pager its adapter and starts it on today's month.
     */
    private void setupCalendar() {
        Typeface typeface = Typeface.createFromAsset(getActivity().getAssets(), "fonts/Roboto-Light.ttf");
        currentMonthView = (TextView) topPanel.findViewById(R.id.currentMonth);
        currentMonthView.setTypeface(typeface);
        prevMonthView = (ImageView) topPanel.findViewById(R.id.prevMonth);
        nextMonthView = (ImageView) topPanel.findViewById(R.id.nextMonth);
        currentDayView = (TextView) topPanel.findViewById(R.id.currentDay);
        weekGroup = (LinearLayout) topPanel.findViewById(R.id.weekgroup);
        for (int j = 0; j < weekGroup.getChildCount(); j++) {
            ((TextView) weekGroup.getChildAt(j)).setTextColor(ThemeResources.getCalendarWeekColor());
        }
        currentDayView.setTypeface(typeface);
        currentDayView.setVisibility(View.INVISIBLE);
        currentMonthView.setOnClickListener(this);
        prevMonthView.setOnClickListener(this);
        nextMonthView.setOnClickListener(this);
        currentDayView.setOnClickListener(this);
        ViewGroup weekDays = (ViewGroup) topPanel.findViewById(R.id.weekgroup);
        for (int j = 0; j < weekDays.getChildCount(); j++) {
            ((TextView) weekDays.getChildAt(j)).setTypeface(typeface);
        }
        viewPager = (ViewPager) topPanel.findViewById(R.id.viewpage);
        // This grid only serves as a fallback; the grids the user actually sees come from
        // CalendarPagerAdapter.instantiateItem.
        dayAdapter = new CalendarAdapter(getActivity(), getResources(), todayYear, todayMonth, todayDay);
        setupGrid();
        gridView.setAdapter(dayAdapter);
        calendarPagerAdapter = new CalendarPagerAdapter(getActivity());
        viewPager.setAdapter(calendarPagerAdapter);
        viewPager.setCurrentItem(centerPage);
        // The listener is set after the first page, so the page it starts on is recorded here.
        currentPage = centerPage;
        viewPager.setOnPageChangeListener(new CalendarPageListener(this));
        // Runs after currentPage is set, because updateTitle reads that page's adapter.
        updateTitle(currentMonthView);
    }

    /**
     * Reads the cell position of `day` from a throwaway adapter built for the same month offset,
     * copies it as the page's selection, moves the pager to that page and clears the selection on
     * every other page.
     */
    private void selectDayOnPage(int page, int day) {
        CalendarAdapter pageAdapter = adaptersByPage.get(page);
        // The offset from today's month, which makes the throwaway adapter describe the same month
        // as this page.
        int jumpMonth = pageAdapter.getMonthOffset();
        pageAdapter.setSelectedPosition(new CalendarAdapter(getActivity(), getActivity().getResources(), jumpMonth,
                todayYear, todayMonth, day).getSelectedPosition());
        pageAdapter.notifyDataSetChanged();
        // Writing the same key back replaces the entry in place and leaves the map's size as it
        // was.
        adaptersByPage.put(page, pageAdapter);
        viewPager.setCurrentItem(page);
        refreshAdaptersExcept(page);
        FlurryReporter.getInstance(appContext).reportEvent("calendar_flip");
    }

    /**
     * Links the lower panel's views; the day list starts empty and receives rows through
     * showClocks.
     */
    private void setupCalendarList(View view) {
        calendarEmptyView = view.findViewById(R.id.panel_empty);
        calendarListLayout = view.findViewById(R.id.recycler_in_calendar_layout);
        calendarClockSumView = (TextView) view.findViewById(R.id.clock_sum_in_calendar);
        calendarClockList = (HotFixRecyclerView) view.findViewById(R.id.panellist);
        calendarClockList.setLayoutManager(new LinearLayoutManager(getActivity()));
        calendarClockList.setItemAnimator(new DefaultItemAnimator());
        calendarClockAdapter = new CalendarClockAdapter(new ArrayList<Clock>(),
                (MainActionBarActivity) getActivity());
        calendarClockList.setAdapter(calendarClockAdapter);
    }

    // True if any clock is enabled and not yet due.
    static boolean hasUpcomingClock(List<Clock> clocks) {
        if (clocks != null && !clocks.isEmpty()) {
            for (Clock clock : clocks) {
                if (clock.isEnabled() && clock.getAlertTime() >= System.currentTimeMillis()) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Shows the home list when the map has any groups, and otherwise shows the empty text and
     * clears the adapter, so the rows of a previous load do not remain.
     */
    void showClockList(SparseArray<List<Clock>> clocks) {
        if (clocks != null && !CollectionUtils.isEmpty(clocks)) {
            clockList.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
            clockAdapter.setClocks(clocks);
            fabButton.show();
        } else {
            clockList.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
            clockAdapter.clear();
            // With no clocks the list cannot scroll the button back, so after hide it is shown
            // again at once, animated.
            fabButton.hide();
            fabButton.show(!fabButton.isVisible());
        }
    }

    /**
     * Both panels report opening and closing back to this fragment through onOpen and onClose.
     */
    private void setupPanels(View view) {
        topPanel = (Panel) view.findViewById(R.id.topPanel);
        topPanel.setOnPanelListener(this);
        topPanel.setBackgroundColor(ThemeResources.getThemeColor());
        bottomPanel = (Panel) view.findViewById(R.id.bottomPanel);
        bottomPanel.setOnPanelListener(this);
    }

    /**
     * With no selected cell, only the "today" button is shown. Otherwise the cell's day (the text
     * before the first dot) is joined to the page's year and month, parsed to that day's midnight
     * and passed to dateSelectionListener.
     */
    private void onDaySelected(CalendarAdapter pageAdapter) {
        int selectedPosition = pageAdapter.getSelectedPosition();
        if (selectedPosition == -1) {
            currentDayView.setVisibility(View.VISIBLE);
        } else {
            String day = pageAdapter.getCell(selectedPosition).split("\\.")[0];
            String year = pageAdapter.getYearStr();
            String month = pageAdapter.getMonthStr();
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            try {
                Date date = sdf.parse(year + "-" + month + "-" + day);
                dateSelectionListener.onTimeChanged(date.getTime());
                // Today is cut to midnight by formatting it to yyyy-MM-dd and parsing it back, so
                // the comparison matches only when the picked day is today, and the "today" button
                // is then hidden.
                if (date.getTime() == sdf.parse(sdf.format(new Date())).getTime()) {
                    currentDayView.setVisibility(View.INVISIBLE);
                } else {
                    currentDayView.setVisibility(View.VISIBLE);
                }
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Builds the long-press menu and keeps it in longClickDialog, so onStop can dismiss it; it
     * returns null and shows nothing when the fragment has no activity.
     */
    private MaterialDialogBuilder showLongClickDialog() {
        MaterialDialogBuilder dialog = null;
        Activity activity = getActivity();
        if (activity != null) {
            View view = activity.getLayoutInflater().inflate(R.layout.longclick_dialog_layout, null);
            ((TextView) view.findViewById(R.id.title)).setText(R.string.prompt);
            ((ListView) view.findViewById(R.id.list)).setAdapter(new LongClickAdapter(this, getActivity()));
            longClickDialog = new MaterialDialogBuilder(getActivity());
            longClickDialog.setCustomView(view);
            longClickDialog.setCancelable(true);
            longClickDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                public void onDismiss(DialogInterface dialogInterface) {
                }
            });
            longClickDialog.show();
            dialog = longClickDialog;
        }
        return dialog;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (DEBUG) {
            Logger.log("HomeFragment", "onAttach");
        }
        Date today = new Date();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-M-d");
        todayText = sdf.format(today);
        String[] parts = todayText.split("-");
        todayYear = Integer.parseInt(parts[0]);
        todayMonth = Integer.parseInt(parts[1]);
        todayDay = Integer.parseInt(parts[2]);
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The same fragment object is kept across configuration changes, so its fields (adapters,
        // selection, today values) survive while onCreateView runs again for the new view.
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is inflated with no parent; the fragment manager attaches the returned view
        // itself.
        View layout = inflater.inflate(R.layout.fragment_home, null);

        // appContext is set here because onActivityCreated, which runs later, uses it for the
        // FlurryStore and for event reports.
        appContext = getActivity().getApplicationContext();
        clockHelper = new ClockManager(appContext);
        settings = new AppSettings(appContext);
        // java.util.Observable does not add an observer it already holds, so running this again
        // after a view is rebuilt leaves a single registration.
        ThemeChangeObservable.getInstance().addObserver(this);
        if (DEBUG) {
            Logger.log("HomeFragment", "onCreateView");
        }

        return layout;
    }

    @Override
    public void onStart() {
        super.onStart();
        if (DEBUG) {
            Logger.log("HomeFragment", "onStart");
        }
        if (bottomPanel != null && bottomPanel.isOpen()) {
            new LoadDayClocksTask(this).execute();
        } else {
            new RefreshClockCountTask(this).execute();
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (DEBUG) {
            Logger.log("HomeFragment", "onActivityCreated");
        }
        rootView = getView();
        clockSumView = (TextView) rootView.findViewById(R.id.clock_sum);
        FlurryStore flurryDataHelper = new FlurryStore(appContext);
        // The count stored under "clock_event_sum" fills the summary text when the view first
        // appears.
        int todayClockSum = flurryDataHelper.getCount("clock_event_sum");
        String countText = getResources().getString(R.string.clock_sum, todayClockSum);
        clockSumView.setText(countText);

        fabButton = (FloatingActionButton) rootView.findViewById(R.id.fab_button);
        fabButton.setColorNormal(ThemeResources.getAccentColor());
        fabButton.setColorPressed(ThemeResources.getAccentPressedColor());
        fabButton.setColorRipple(ThemeResources.getAccentMediumColor());
        emptyView = (TextView) rootView.findViewById(R.id.clock_list_empty);
        clockList = (HotFixRecyclerView) rootView.findViewById(R.id.clock_list);
        clockList.setLayoutManager(new LinearLayoutManager(getActivity()));
        clockList.setItemAnimator(new DefaultItemAnimator());
        clockAdapter = new ClockAdapter(new SparseArray<List<Clock>>(),
                (MainActionBarActivity) getActivity());
        // When rows are inserted and the list sits exactly one row down from the top, it scrolls
        // back to row 0 so the new top row comes into view.
        clockAdapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver(){

            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                super.onItemRangeInserted(positionStart, itemCount);
                scrollToTop();
            }
            private void scrollToTop() {
                if(((LinearLayoutManager)clockList.getLayoutManager()).findFirstCompletelyVisibleItemPosition() == 1) {
                    clockList.smoothScrollToPosition(0);
                }
            }
        
        });
        clockList.setAdapter(clockAdapter);

        fabButton.setOnClickListener(this);
        // Ties the button to the list's scrolling, so it can hide and show as the list scrolls.
        fabButton.attachToRecyclerView(clockList);
        // Feeds the touch stream to a VelocityTracker, which is obtained on the first down event
        // and recycled on up or cancel; it returns false so the list still scrolls as usual.
        clockList.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View view, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        if (velocityTracker == null) {
                            velocityTracker = VelocityTracker.obtain();
                        }
                        velocityTracker.addMovement(event);
                        break;
                    case MotionEvent.ACTION_MOVE:
                        if (velocityTracker != null) {
                            velocityTracker.addMovement(event);
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        if (velocityTracker != null) {
                            velocityTracker.recycle();
                            velocityTracker = null;
                        }
                        break;
                    default:
                        break;
                }
                return false;
            }
        });

        // handleMessage calls setupPanels, setupCalendarList and setupCalendar, in that order,
        // after this delay.
        handler.sendEmptyMessageDelayed(4097, 600);
        new RateManager(getActivity().getApplicationContext()).showRateDialog(getActivity(), false);

    }

    @Override
    public void onResume() {
        super.onResume();
        if (DEBUG) {
            Logger.log("HomeFragment", "onResume");
        }
        // currentMonthView stays null until the delayed calendar setup has run, so the title is
        // refreshed only after that.
        if (currentMonthView != null) {
            updateTitle(currentMonthView);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (DEBUG) {
            Logger.log("HomeFragment", "onPause");
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (DEBUG) {
            Logger.log("HomeFragment", "onDestroyView");
        }
        // Drops a queued setup message, so the setup cannot run against a view that has been
        // destroyed.
        handler.removeMessages(4097);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (DEBUG) {
            Logger.log("HomeFragment", "onDestroy");
        }
    }
    
    @Override
    public void onDetach()
    {
    	// Removes this fragment from both shared observables, so they stop calling and holding it
    	// once it is detached.
    	RefreshObservable.getInstance().deleteObserver(this);
        ThemeChangeObservable.getInstance().deleteObserver(this);
    	super.onDetach();
    	if (DEBUG) {
            Logger.log("HomeFragment", "onDetach");
        }
    }

    /**
     * Returns the shown page's chosen day combined with the current hour and minute. With no
     * selection it uses today's cell, or the month's first cell when today is on another page. It
     * returns 0 if parsing fails.
     */
    private long getPageTimeMillis() {
        CalendarAdapter pageAdapter = getDayAdapter(currentPage);
        int selectedPosition = pageAdapter.getSelectedPosition();

        Calendar calendar = Calendar.getInstance();
        // With no selection, today's cell is used, or the month's first day on a page without
        // today (getFirstDayEnd counts 7 cells more than the grid).
        if (selectedPosition == -1)
            selectedPosition = pageAdapter.getTodayPosition() != -1 ? pageAdapter.getTodayPosition()
                    : pageAdapter.getFirstDayEnd() - 7;

        String currentDayOfClick = pageAdapter.getCell(selectedPosition);
        String day = currentDayOfClick.split("\\.")[0];
        
        String year = pageAdapter.getYearStr();
        String month =  pageAdapter.getMonthStr();
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        int minute = calendar.get(Calendar.MINUTE);
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        long pageTimeMillis = 0;
        try {
            // For example, year "2021", month "3", day "7", 14:05 gives the string "2021-3-7
            // 14:5", which the lenient default parse accepts as that moment in the default time
            // zone.
            pageTimeMillis = sdf.parse(year+"-"+month+"-"+day+" "+hour+":"+minute).getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return pageTimeMillis;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.prevMonth){
            switchToPage(currentPage - 1);
        } else if (v.getId() == R.id.nextMonth){
            switchToPage(currentPage + 1);
        } else if (v.getId() == R.id.currentDay){
            jumpToToday();
        } else if (v.getId() == R.id.fab_button){
            // Because && binds tighter than ||, this reads "topPanel is null, or both panels are
            // closed and nothing is moving"; an add from the home list therefore works even before
            // the calendar panels exist.
            if (topPanel == null || !topPanel.isOpen() && !bottomPanel.isOpen() && this.panelState == PanelState.IDLE) {
                Intent intent = new Intent(getActivity(), AddClockActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                startActivityForResult(intent, 12289);
                FlurryAgent.logEvent("list_add");
            } else if (topPanel != null && topPanel.isOpen() && bottomPanel.isOpen() && this.panelState == PanelState.IDLE) {
                Intent intent = new Intent(getActivity(),
                        AddClockActivity.class);
                Calendar selectedDate = Calendar.getInstance();
                if(selectedTime != 0)
                    selectedDate.setTimeInMillis(selectedTime);
                int year = selectedDate.get(Calendar.YEAR);
                // Calendar.MONTH counts from 0, so 1 is added to match the 1-based month in the
                // pattern.
                int month = selectedDate.get(Calendar.MONTH)+1;
                int day = selectedDate.get(Calendar.DATE);
                Calendar calendar = Calendar.getInstance();
                int hour = calendar.get(Calendar.HOUR_OF_DAY);
                int minute = calendar.get(Calendar.MINUTE);
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
                Date date = null;
                try {
                    date = sdf.parse(year+"-"+month+"-"+day+" "+hour+":"+minute);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                // If parsing fails, the picked day's own start is sent instead.
                intent.putExtra("calendar_add", date == null ? selectedTime : date.getTime());
                startActivityForResult(intent, 12289);
                FlurryReporter.getInstance(appContext).reportEvent("calendar_add");
            }
        }
    }

    @Override
    public void update(Observable observable, Object data) {
        if (data != null && data instanceof Integer) {
            switch ((Integer) data) {
                case 3:
                    // Code 3 toggles the calendar. When both panels are closed and nothing is
                    // moving, they open with animations. When both are open and at rest, they
                    // close and the home counts reload. In any other state (panels not yet built,
                    // half open, or moving) nothing happens.
                    if (topPanel == null || bottomPanel == null || topPanel.isOpen() || bottomPanel.isOpen() || panelState != PanelState.IDLE) {
                        if (topPanel != null && bottomPanel != null && topPanel.isOpen() && bottomPanel.isOpen() && panelState == PanelState.IDLE) {
                            PanelManager.getInstance().registerPanel(this.topPanel);
                            topPanel.setOpen(!topPanel.isOpen(), true);
                            bottomPanel.setOpen(!bottomPanel.isOpen(), true);
                            new RefreshClockCountTask(this).execute();
                            // Marked ANIMATING at once, so a second toggle is ignored until the
                            // button's closing animation ends and resets it to IDLE.
                            panelState = PanelState.ANIMATING;
                            fabButton.startAnimation(createFabAnimation(false));
                        }
                    } else {
                        PanelManager.getInstance().registerPanel(topPanel);
                        Animation topInAnimation = AnimationUtils.loadAnimation(ClockApplication.getAppContext(), R.anim.translate_top);
                        Animation bottomInAnimation = AnimationUtils.loadAnimation(ClockApplication.getAppContext(), R.anim.translate_bottom);
                        topPanel.setOpenAnimated(!topPanel.isOpen(), topInAnimation);
                        bottomPanel.setOpenAnimated(!bottomPanel.isOpen(), bottomInAnimation);
                        fabButton.show(true);
                        fabButton.startAnimation(createFabAnimation(true));
                        // The home list and its empty text are hidden while the calendar covers
                        // the screen; LoadDayClocksTask fills the day list.
                        clockList.setVisibility(View.GONE);
                        emptyView.setVisibility(View.GONE);
                        new LoadDayClocksTask(this).execute();
                        panelState = PanelState.ANIMATING;
                    }
                    break;
                case 4:
                    // Code 4 closes both open panels without animation and puts the button back at
                    // once, using a zero-length translation that stays applied after it ends.
                    if (topPanel != null && bottomPanel != null && topPanel.isOpen() && bottomPanel.isOpen() && panelState == PanelState.IDLE) {
                        PanelManager.getInstance().registerPanel(this.topPanel);
                        topPanel.setOpen(!topPanel.isOpen(), false);
                        bottomPanel.setOpen(!bottomPanel.isOpen(), false);
                        new RefreshClockCountTask(this).execute();
                        float deltaY = getFabTranslation(false);
                        TranslateAnimation fabAnimation = new TranslateAnimation(0.0f, 0.0f, 0.0f, deltaY);
                        fabAnimation.setDuration(0);
                        fabAnimation.setFillAfter(true);
                        fabAnimation.setInterpolator(new AccelerateDecelerateInterpolator());
                        fabAnimation.setAnimationListener(new Animation.AnimationListener() {
                            public void onAnimationEnd(Animation arg0) {
                            }

                            public void onAnimationRepeat(Animation arg0) {
                            }

                            public void onAnimationStart(Animation arg0) {
                            }
                        });
                        fabButton.startAnimation(fabAnimation);
                    }
                    break;
                case 8193:
                case 8194:
                case 8195:
                case 8196:
                    if (fabButton != null) {
                        fabButton.setColorNormal(ThemeResources.getAccentColor());
                        fabButton.setColorPressed(ThemeResources.getAccentPressedColor());
                        fabButton.setColorRipple(ThemeResources.getAccentMediumColor());
                    }
                    if (topPanel != null) {
                        topPanel.setBackgroundColor(ThemeResources.getThemeColor());
                    }
                    if (weekGroup != null) {
                        for (int j = 0; j < weekGroup.getChildCount(); j++) {
                            ((TextView)weekGroup.getChildAt(j)).setTextColor(ThemeResources.getCalendarWeekColor());
                        }
                    }
                    // Every live month grid is redrawn, so its adapter can pick up the new
                    // colours.
                    if (adaptersByPage != null) {
                        for (int i = 0; i < adaptersByPage.size(); i++) {
                            adaptersByPage.valueAt(i).notifyDataSetChanged();
                        }
                    }
                    break;
            }
        }
    }

    /**
     * The button's bottom margin from resources, in pixels.
     */
    final float getFabMargin() {
        return getResources().getDimension(R.dimen.floating_action_button_margin_bottom) ;
    }

    /**
     * Moves the button by getFabTranslation over 1200 ms and keeps it at the end position
     * (setFillAfter). Starting marks the panels busy; the end of a closing move sets IDLE again
     * and shows the button.
     */
    private TranslateAnimation createFabAnimation(final boolean isOpen) {
        float deltaY = getFabTranslation(isOpen);
        TranslateAnimation animation;
        
        if (isOpen) {
            animation = new TranslateAnimation(0.0f, 0.0f, 0.0f, deltaY);
        } else {
            animation = new TranslateAnimation(0.0f, 0.0f, 0.0f, deltaY);
        }
        animation.setDuration(1200);
        
        animation.setFillAfter(true);
        animation.setInterpolator(new AccelerateDecelerateInterpolator());
        animation.setAnimationListener(new Animation.AnimationListener() {
            public void onAnimationEnd(Animation arg0) {
                if (!isOpen) {
                    panelState = PanelState.IDLE;
                    fabButton.setVisibility(View.VISIBLE);
                }
            }

            public void onAnimationRepeat(Animation arg0) {
            }

            public void onAnimationStart(Animation arg0) {
                panelState = PanelState.ANIMATING;
            }

        });
        return animation;
    }

    /**
     * Vertical offset for the button in pixels. Opening moves it up (a negative value) by 42% of
     * the root height, less half the button's height, less its bottom margin; closing moves it
     * down by 42% of the root height, less the margin dimension and half the button's height. For
     * example, root 1000, button 100 and margin 20 give -420 + 50 + 20 = -350 for opening and 420
     * - 20 - 50 = 350 for closing.
     */
    private float getFabTranslation(boolean stretch) {
        View root = getView();   
        // getView returns null once the view is gone, so the stored rootView supplies the height
        // then.
        if (root == null) {
            root = this.rootView;
        }
        int height = fabButton.getHeight();
        if (stretch) {
            float translation = -root.getHeight() * 0.42f + height * 0.5f;
            float margin = ((RelativeLayout.LayoutParams)fabButton.getLayoutParams()).bottomMargin;
            return margin + translation;
        }
        float translation = root.getHeight() * 0.42f - getFabMargin() - height * 0.5f;
        return translation;
    }

    @Override
    public final void onOpen(Panel panel) {
        panelState = PanelState.IDLE;
        // When the bottom panel finishes opening, the previous day's clocks are cleared; show is
        // false, so neither the list nor the empty text appears until a day is picked.
        if (panel.getId() == R.id.bottomPanel) {
            fabButton.setVisibility(View.VISIBLE);
            selectedClocks.clear();
            showClocks(selectedClocks, false);
            AlphaAnimation fadeIn = new AlphaAnimation(0.0f, 1.00f);
            fadeIn.setInterpolator(new AccelerateDecelerateInterpolator());
            fadeIn.setDuration(300);
            fadeIn.setAnimationListener(new Animation.AnimationListener() {
                public void onAnimationEnd(Animation arg0) {
                }

                public void onAnimationRepeat(Animation arg0) {
                }

                public void onAnimationStart(Animation arg0) {
                    panelState = PanelState.ANIMATING;
                }

            });
        }
    }

    @Override
    public final void onClose() {
        panelState = PanelState.IDLE;
    }

    /**
     * Sets the title from the given page's adapter; updateTitle does the same for currentPage.
     */
    public final void updateMonthTitle(int page, TextView titleHolder) {
        CalendarAdapter monthPage = getDayAdapter(page);
        int year = Integer.parseInt(monthPage.getYearStr());
        int month = Integer.parseInt(monthPage.getMonthStr());
        titleHolder.setText(formatMonthTitle(getActivity(), year, month));
    }

    private void updateTitle(TextView titleHolder) {
        CalendarAdapter currentPageView = getDayAdapter(currentPage);
        int year = Integer.parseInt(currentPageView.getYearStr());
        int month = Integer.parseInt(currentPageView.getMonthStr());
        titleHolder.setText(formatMonthTitle(getActivity(), year, month));
    }

    private static String[] monthNames = new String[] {
            "Jan", "Feb", "Mar", "Apr", "May", "Jun", "Jul", "Aug", "Sep", "Oct", "Nov", "Dec"
    };
    Context appContext;

    /**
     * For English it gives an abbreviated month and the year, e.g. month 3 gives "Mar <year>". For
     * other languages it formats the first day of the month in the device's short date format and
     * keeps only the year and month pieces, in that format's order and with its separator.
     */
    private static String formatMonthTitle(Context context, int year, int monthOfYear) {
        String viewName = "";
        boolean isEn = false;
        Configuration config = context.getResources().getConfiguration();  
        String lang = config.locale.getLanguage();  
        if (lang.equals(Locale.ENGLISH.getLanguage())) {  
            isEn = true;
            viewName = monthNames[monthOfYear-1]+" "+year;
        }  

        if (!isEn) {
            // Parses the year and month through a matching pattern to get the first day of that
            // month.
            SimpleDateFormat format = new SimpleDateFormat("yyyy年MM月");
            String monthText = year + "年" + monthOfYear + "月";
            Date firstOfMonth = null;
            try {
                firstOfMonth = format.parse(monthText);
            } catch (ParseException e) {
                e.printStackTrace();
            }
            String viewFormat = DateFormat.getDateFormat(context).format(firstOfMonth);
            String separator;
            int len = viewFormat.length();
            // Finds the separator next to the year: when the year ends the string, it is the
            // character just before the year; otherwise it is the character just after it. For
            // example "01/03/YYYY" gives "/".
            int yearEnd = viewFormat.lastIndexOf(String.valueOf(year)) + 4;
            if (yearEnd >= len) {
                separator = viewFormat.substring(yearEnd-4-1,yearEnd-4);
            } else {
                separator = viewFormat.substring(yearEnd,yearEnd+1);
            }
            // Splits the formatted date on the separator and keeps the pieces equal to the year,
            // the zero-padded month or the plain month. For "01/03/YYYY" and month 3, the day "01"
            // is dropped and the result is "03/YYYY". The LinkedHashSet keeps the order and drops
            // a repeat, such as a day "01" in month 1.
            String[] formatTitle = viewFormat.split(Pattern.quote((separator)));
            Set<String> titles = new LinkedHashSet<String>();
            List<String> stitles = new ArrayList<String>();
            StringBuilder title = new StringBuilder(); 
            for(String d1 : formatTitle){
                if(d1.startsWith("0") && ("0"+String.valueOf(monthOfYear)).equals(d1))
                    titles.add(d1);
                if(String.valueOf(year).equals(d1))
                    titles.add(d1);
                if(String.valueOf(monthOfYear).equals(d1))
                    titles.add(d1);
            }
            stitles.addAll(titles);
            for(int i = 0;i<stitles.size();i++){
                if(stitles.get(i).startsWith("0") && ("0"+String.valueOf(monthOfYear)).equals(stitles.get(i)))
                    title.append(stitles.get(i)).append(i == titles.size()-1 ? "" : separator);
                if(String.valueOf(year).equals(stitles.get(i)))
                    title.append(stitles.get(i)).append(i == titles.size()-1 ? "" : separator);
                if(String.valueOf(monthOfYear).equals(stitles.get(i)))
                    title.append(stitles.get(i)).append(i == titles.size()-1 ? "" : separator);
            }
            viewName = title.toString();

        }
        return viewName;
    }

    /**
     * Clears any pending day first, so the page that comes into view keeps its own selection.
     */
    private void switchToPage(int nextPage) {
        pendingDay = -1;
        viewPager.setCurrentItem(nextPage);
        FlurryReporter.getInstance(appContext).reportEvent("calendar_flip");
    }

    /**
     * Clears the drawn selection on every live page except the given one, so at most one page
     * shows a picked day. put with an existing key replaces the entry and leaves the indices that
     * the loop walks as they were.
     */
    private void refreshAdaptersExcept(int ignorePage) {
        for (int i = 0; i < adaptersByPage.size(); i++) {
            int k = adaptersByPage.keyAt(i);
            CalendarAdapter pageView = adaptersByPage.valueAt(i);

            if (k != ignorePage) {
                pageView.setSelectedPosition(-1); // cancel selected
                pageView.notifyDataSetChanged();
                adaptersByPage.put(k, pageView);
            }
        }
    }

    /**
     * On today's month it only selects today. Otherwise it steps the pager back toward centerPage,
     * setting one page after another.
     */
    private void jumpToToday() {
        if (currentPage == centerPage) {
            CalendarAdapter currentPageView = getDayAdapter(centerPage);
            selectDay(currentPageView);
        } else if (currentPage != centerPage) {
            
            if (currentPage > centerPage) {
                // For example, currentPage = centerPage + 3 gives offset 2, so the loop sets pages
                // centerPage+2, then +1, then centerPage; at i == 1 it sets pendingDay to today
                // and selects today on today's page. At centerPage + 1 the offset is 0, and the
                // else branch moves straight to centerPage.
                int monthOffset = currentPage - 1 - centerPage;
                if (monthOffset > 0) {
                    for (int i = monthOffset; i >= 0; i--) {
                        if (i == 0) {
                            pendingDay = -1;
                            viewPager.setCurrentItem(centerPage); // page OnPageChangeListener.onPageSelected will call
                        } else if (i == 1) {
                            pendingDay = todayDay;
                            viewPager.setCurrentItem(centerPage + i); // page
                                                                      // OnPageChangeListener.onPageSelected
                                                                      // will call
                            CalendarAdapter currentPageView = getDayAdapter(centerPage);
                            selectDay(currentPageView);
                        } else {
                            pendingDay = -1;
                            viewPager.setCurrentItem(centerPage + i); // page
                                                                      // OnPageChangeListener.onPageSelected
                                                                      // will call
                        }

                    }
                } else {
                    pendingDay = todayDay;
                    viewPager.setCurrentItem(centerPage);
                    CalendarAdapter currentPageView = getDayAdapter(centerPage);
                    selectDay(currentPageView);
                }
                refreshAdaptersExcept(centerPage);

            } else if (currentPage < centerPage) {
                // Mirrors the branch above for pages before today's month, stepping forward to
                // centerPage.
                int monthOffset = centerPage - currentPage - 1;
                if (monthOffset > 0) {
                    for (int i = monthOffset; i >= 0; i--) {
                        if (i == 0) {
                            pendingDay = -1;
                            viewPager.setCurrentItem(centerPage); // page OnPageChangeListener.onPageSelected will call
                        } else if (i == 1) {
                            pendingDay = todayDay;
                            viewPager.setCurrentItem(centerPage - i); // page OnPageChangeListener.onPageSelected will call
                            CalendarAdapter currentPageView = getDayAdapter(centerPage);
                            selectDay(currentPageView);
                        } else {
                            pendingDay = -1;
                            viewPager.setCurrentItem(centerPage - i); // page
                                                                      // OnPageChangeListener.onPageSelected
                                                                      // will call
                        }

                    }

                } else {
                    pendingDay = todayDay;
                    viewPager.setCurrentItem(centerPage);// page
                                                         // OnPageChangeListener.onPageSelected
                                                         // will call
                    CalendarAdapter currentPageView = getDayAdapter(centerPage);
                    selectDay(currentPageView);
                }
                refreshAdaptersExcept(centerPage);
            }
        }
    }

    /**
     * Acts only when the page holds today. It selects today's cell, sends that day's midnight to
     * dateSelectionListener and hides the "today" button.
     */
    private void selectDay(CalendarAdapter currentPageView) {
        if (currentPageView.getTodayPosition() != -1) {
            currentPageView.setSelectedPosition(currentPageView.getTodayPosition()); // draw selection
            currentPageView.notifyDataSetChanged();

            String currentDayOfClick = currentPageView.getCell((currentPageView.getTodayPosition()));
            String day = currentDayOfClick.split("\\.")[0];
            String year = currentPageView.getYearStr();
            String month = currentPageView.getMonthStr();
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            try {
                Date date = sdf.parse(year+"-"+month+"-"+day);
                dateSelectionListener.onTimeChanged(date.getTime());
            } catch (ParseException e) {
                e.printStackTrace();
            }

            currentDayView.setVisibility(View.INVISIBLE);
        }
        
    }

    /**
     * Builds a new seven-column grid, one column per weekday, that fills its parent. The
     * transparent selector means only the adapter's own drawing marks a selected cell.
     */
    final void setupGrid()
    {
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT);
        Display display = getActivity().getWindowManager().getDefaultDisplay();
        int width = display.getWidth();
        int height = display.getHeight();
        gridView = new GridView(getActivity());
        gridView.setNumColumns(7);
        gridView.setColumnWidth(40);
        gridView.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
        if (width == 720 && height == 1280) {
            gridView.setColumnWidth(40);
        }
        gridView.setGravity(Gravity.CENTER);
        gridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
        gridView.setVerticalSpacing(0);
        gridView.setHorizontalSpacing(0);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                CalendarAdapter pageAdapter = getDayAdapter(currentPage);
                // A dimmed cell belongs to the previous or next month: that month is shown and
                // bindCalendarAdapter selects the day there (getFirstDayEnd and getLastDayIndex
                // count 7 cells more than the grid).
                if (position < pageAdapter.getFirstDayEnd() - 7 || position > pageAdapter.getLastDayIndex() - 7) {
                    pendingDay = Integer.parseInt(pageAdapter.getCell(position).split("\\.")[0]);
                    viewPager.setCurrentItem(position < pageAdapter.getFirstDayEnd() - 7 ? currentPage - 1 : currentPage + 1);
                    return;
                }
                // A tap on a cell of this month selects it here, clears the other pages'
                // selections and loads the clocks of the tapped day.
                pageAdapter.setSelectedPosition(position);
                pageAdapter.notifyDataSetChanged();
                refreshAdaptersExcept(currentPage);
                onDaySelected(pageAdapter);
            }

        });
        gridView.setLayoutParams(params);

    }

    /**
     * Falls back to dayAdapter for a page the pager has not built or has already destroyed.
     */
    final CalendarAdapter getDayAdapter(int pageNumber) {
        CalendarAdapter retval = adaptersByPage.get(pageNumber);
        if (retval == null) {
            retval = this.dayAdapter;
        }
        return retval;
    }

    /**
     * Called for the page just selected. A pending day (from jumpToToday or a tap on a dimmed
     * cell) is selected on it first; then the page's selection, if any, loads its clocks.
     */
    final void bindCalendarAdapter(CalendarAdapter pageAdapter) {
        if (pendingDay != -1) {
            // getFirstDayEnd - 7 is the cell of the month's first day.
            pageAdapter.setSelectedPosition(pageAdapter.getFirstDayEnd() - 7 + pendingDay - 1);
            pageAdapter.notifyDataSetChanged();
            refreshAdaptersExcept(currentPage);
            pendingDay = -1;
        }
        onDaySelected(pageAdapter);
    }

    @Override
    public final void onTimeChanged(long time) {
        selectedTime = time;
        Calendar currentCal = Calendar.getInstance();
        currentCal.setTimeInMillis(time);
        selectedClocks = clockHelper.getAlarmsForDay(currentCal);
        showClocks(selectedClocks, true);
        if (DEBUG) {
            Logger.log("HomeFragment", "this time is  at "
                    + DateTimeUtils.formatMillisWithPattern(time, "yyyy-MM-dd HH:mm:ss"));
        }
    }

    /**
     * The list is filled from selectedClocks; the argument only decides which views show. On an
     * empty day the empty text appears only when show is true.
     */
    void showClocks(List<Clock> clocks, boolean show) {
        if (clocks != null && !clocks.isEmpty()) {
            calendarClockAdapter.setClocks(selectedClocks);
            calendarClockSumView.setText(getResources()
                    .getString(R.string.clock_sum_in_calendar, selectedClocks.size()));
            calendarEmptyView.setVisibility(View.GONE);
            calendarListLayout.setVisibility(View.VISIBLE);
        } else {
            calendarClockAdapter.setClocks(selectedClocks);
            calendarListLayout.setVisibility(View.GONE);
            if (show)
                calendarEmptyView.setVisibility(View.VISIBLE);
            else
               calendarEmptyView.setVisibility(View.GONE);
        }
    }

    /**
     * If the returned intent flags a deletion, the undo bar is offered for whichever list is
     * showing, so undo reloads that list. Then the shown month's event marks and those of the next
     * page are reloaded.
     */
    public final void onClockResult(Intent data) {
        boolean hasClockDeleted = data != null ? data.getBooleanExtra(
                "intent_extra_clock_deleted", false) : false;
        if (hasClockDeleted) {
            if (bottomPanel != null && bottomPanel.isOpen()) {
                ReminderUndoManager.getInstance(getActivity()).setListener(
                        calendarClockAdapter);
                ReminderUndoManager.getInstance(getActivity()).setDeletedText();
                ReminderUndoManager.getInstance(getActivity()).showUndo();
            } else {
                ReminderUndoManager.getInstance(getActivity())
                        .setListener(clockAdapter);
                ReminderUndoManager.getInstance(getActivity()).setDeletedText();
                ReminderUndoManager.getInstance(getActivity()).showUndo();
            }
        }
        if (dayAdapter != null) {
            CalendarAdapter pageAdapter = getDayAdapter(currentPage);
            // getPageTimeMillis returns the chosen day (or today, or the month's first day) on the
            // shown page, which tells the load task which month to read.
            long date = getPageTimeMillis();
            Calendar cal = Calendar.getInstance();
            cal.setTimeInMillis(date);
            new CalendarLoadTask(pageAdapter).execute(new Calendar[]{cal});

            // The page after the shown one is reloaded too; for a page the pager does not hold,
            // getDayAdapter returns dayAdapter.
            CalendarAdapter nextPage = getDayAdapter(this.currentPage + 1);
            if(nextPage != null) {
                nextPage.reloadEvents();
            }
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Dismissed here, so the dialog does not outlive the window it belongs to.
        if (longClickDialog != null && longClickDialog.isShowing())
        {
            longClickDialog.dismiss();
        }
    }

    /**
     * Title of a home-list group: 4097 today, 4098 tomorrow, 4099 this week, 4100 this month,
     * 4101 later.
     */
    private static int groupTitle(int displayGroup) {
        switch (displayGroup) {
            case 4097:
                return R.string.group_today;
            case 4098:
                return R.string.group_tomorrow;
            case 4099:
                return R.string.group_week;
            case 4100:
                return R.string.group_month;
            default:
                return R.string.group_later;
        }
    }

    /**
     * Opens the clock's detail; MainActionBarActivity hands what comes back to onClockResult.
     */
    private static void showDetail(Activity activity, Clock clock) {
        Intent intent = new Intent(activity, ClockDetailActivity.class);
        intent.putExtra("intent_extra_clock", clock);
        activity.startActivityForResult(intent, 12290);
    }

    /**
     * One clock row of the home list and of the calendar's day list.
     */
    static final class ClockHolder extends RecyclerView.ViewHolder {
        final TextView groupView;
        final ImageView iconView;
        final TextView timeView;
        final TextView labelView;
        final TextView summaryView;
        final CompoundButton switchView;

        ClockHolder(View view) {
            super(view);
            groupView = (TextView) view.findViewById(R.id.clock_group);
            iconView = (ImageView) view.findViewById(R.id.clock_icon);
            timeView = (TextView) view.findViewById(R.id.clock_time);
            labelView = (TextView) view.findViewById(R.id.clock_label);
            summaryView = (TextView) view.findViewById(R.id.clock_summary);
            switchView = (CompoundButton) view.findViewById(R.id.clock_switch);
        }

        /**
         * Fills the icon, time, label and summary; each adapter sets the group title, colours and
         * switch on its own.
         */
        void bind(Context context, Clock clock) {
            iconView.setImageResource(ClockDisplay.getClockIcon(clock, true));
            timeView.setText(ClockDisplay.getClockTime(clock));
            labelView.setText(clock.getLabel());
            summaryView.setText(ClockDisplay.getClockSummary(context, clock));
        }
    }

    /**
     * What both clock lists share: rows from their own copy of the clocks, a tap on a row opens
     * the clock's detail, and undo stores the deleted clock again before the list is reloaded.
     */
    abstract class ClockListAdapter extends RecyclerView.Adapter<ClockHolder> implements OnTriggerListener {
        final List<Clock> clocks = new ArrayList<Clock>();
        final MainActionBarActivity activity;

        ClockListAdapter(MainActionBarActivity activity) {
            this.activity = activity;
        }

        @Override
        public int getItemCount() {
            return clocks.size();
        }

        @Override
        public ClockHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ClockHolder(LayoutInflater.from(activity).inflate(R.layout.row_clock, parent, false));
        }

        @Override
        public void onBindViewHolder(ClockHolder holder, int position) {
            // The click listener is set again on every bind, because a recycled holder may now
            // show a different clock.
            final Clock clock = clocks.get(position);
            holder.bind(activity, clock);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    showDetail(activity, detailClock(clock));
                }
            });
        }

        /** The clock a row hands the detail page: as the calendar's day list holds it. */
        Clock detailClock(Clock clock) {
            return clock;
        }

        /**
         * Undo: the deleted clock is stored again and the list reloaded.
         */
        @Override
        public void onTrigger() {
            // The clock to restore is the one passed to ReminderUndoManager.setClock on a long
            // press.
            clockHelper.addClock(ReminderUndoManager.getClock());
            reload();
        }

        /** Loads the list again after an undo. */
        abstract void reload();
    }

    /**
     * The home list: one row per clock, group after group in key order (4097 today .. 4101
     * later). The first clock of a group (nextUp) shows the group's title and the first coming
     * clock is marked in the accent colour. The rows are its own copy, because
     * RefreshClockCountTask clears the fragment's map on a worker thread.
     */
    final class ClockAdapter extends ClockListAdapter {
        private Clock firstComing;

        ClockAdapter(SparseArray<List<Clock>> groups, MainActionBarActivity activity) {
            super(activity);
            setClocks(groups);
        }

        /**
         * Flattens the groups in SparseArray index order, which is ascending key order, and skips
         * null groups. The first clock that is enabled and not yet due becomes firstComing, or
         * firstComing stays null if none is.
         */
        final void setClocks(SparseArray<List<Clock>> groups) {
            clocks.clear();
            for (int i = 0; i < groups.size(); i++) {
                if (groups.valueAt(i) != null) {
                    clocks.addAll(groups.valueAt(i));
                }
            }
            firstComing = null;
            for (Clock clock : clocks) {
                if (clock.isEnabled() && clock.getAlertTime() >= System.currentTimeMillis()) {
                    firstComing = clock;
                    break;
                }
            }
            notifyDataSetChanged();
        }

        final void clear() {
            clocks.clear();
            notifyDataSetChanged();
        }

        @Override
        public void onBindViewHolder(ClockHolder holder, int position) {
            super.onBindViewHolder(holder, position);
            final Clock clock = clocks.get(position);
            if (clock.nextUp) {
                holder.groupView.setText(groupTitle(clock.displayGroup));
                holder.groupView.setVisibility(View.VISIBLE);
            } else {
                holder.groupView.setVisibility(View.GONE);
            }
            // firstComing is matched by identity, so only that exact object in this list gets the
            // accent colour.
            holder.timeView.setTextColor(clock == firstComing ? ThemeResources.getAccentColor()
                    : getResources().getColor(R.color.clock_row_time));
            // The listener goes before setChecked, so binding a recycled row switches nothing.
            holder.switchView.setOnCheckedChangeListener(null);
            holder.switchView.setChecked(clock.isEnabled());
            holder.switchView.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                public void onCheckedChanged(CompoundButton button, boolean isChecked) {
                    clockHelper.enableClock(clock, isChecked);
                    // Once a clock is switched on or off, the home list reloads, so groups, counts
                    // and the first coming clock follow the change.
                    new RefreshClockCountTask(HomeFragment.this).execute();
                }
            });
            // The long-press menu deletes the clock handed to ReminderUndoManager here.
            holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                public boolean onLongClick(View v) {
                    ReminderUndoManager.setClock(clock);
                    showLongClickDialog();
                    return true;
                }
            });
        }

        /**
         * The home list holds a one-time clock as stored, its alert time less its lead; the detail
         * page gets a copy with the lead added back, as getAlarmsForDay hands it on.
         */
        @Override
        Clock detailClock(Clock clock) {
            if (clock.getTypePeriod() != 8193) {
                return clock;
            }
            try {
                Clock copy = clock.copy();
                // Adds the lead back in milliseconds; for example, a lead of 10 minutes adds 10 ×
                // 60 × 1000 = 600000.
                copy.setAlertTime(clock.getAlertTime() + clock.getAheadMinutes() * 60 * 1000L);
                return copy;
            } catch (CloneNotSupportedException e) {
                throw new AssertionError(e);
            }
        }

        @Override
        void reload() {
            new RefreshClockCountTask(HomeFragment.this).execute();
        }
    }

    /**
     * The clocks of the day picked in the calendar. The rows are its own copy, because
     * LoadDayClocksTask clears selectedClocks on a worker thread.
     */
    final class CalendarClockAdapter extends ClockListAdapter {

        CalendarClockAdapter(List<Clock> clocks, MainActionBarActivity activity) {
            super(activity);
            this.clocks.addAll(clocks);
        }

        final void setClocks(List<Clock> list) {
            clocks.clear();
            clocks.addAll(list);
            notifyDataSetChanged();
        }

        @Override
        public ClockHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            ClockHolder holder = super.onCreateViewHolder(parent, viewType);
            // The day list hides the group title and the switch when each holder is made; its
            // binding never shows them again.
            holder.groupView.setVisibility(View.GONE);
            holder.switchView.setVisibility(View.GONE);
            return holder;
        }

        /**
         * The day's list and the month's event marks.
         */
        @Override
        void reload() {
            new LoadDayClocksTask(HomeFragment.this).execute();
            getDayAdapter(currentPage).reloadEvents();
        }
    }

    /**
     * The month grids: page centerPage is today's month and each page further is one month on.
     * Each page gets its own grid and CalendarAdapter, kept in adaptersByPage while the page
     * lives; a grid made after a day was picked shows that day selected when it is in its month.
     */
    final class CalendarPagerAdapter extends PagerAdapter {
        private final Context context;

        CalendarPagerAdapter(Context context) {
            this.context = context;
        }

        @Override
        public int getCount() {
            return Integer.MAX_VALUE;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            CalendarAdapter pageAdapter = new CalendarAdapter(context, context.getResources(), position - centerPage,
                    todayYear, todayMonth, todayDay, selectedTime);
            setupGrid();
            gridView.setAdapter(pageAdapter);
            container.addView(gridView);
            adaptersByPage.put(position, pageAdapter);
            return gridView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
            // After removal, getDayAdapter returns dayAdapter for this position until the page is
            // built again.
            adaptersByPage.remove(position);
        }
    }
}
