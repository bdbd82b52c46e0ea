/*
 * Loads the alarms of the selected calendar day on a background thread, then shows them with a
 * slide-in animation. doInBackground works out the day from the current page's adapter and
 * replaces fragment.selectedClocks. onPostExecute then runs on the UI thread and reads that same
 * list to decide on the button and to show the clocks.
 */
package com.zenlanor.clock;

import android.os.AsyncTask;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

final class LoadDayClocksTask extends AsyncTask<Void, Void, Void> {
    final HomeFragment fragment;

    LoadDayClocksTask(final HomeFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    protected final Void doInBackground(final Void... params) {
        return loadDayClocks();
    }

    @Override
    protected final void onPostExecute(final Void result) {
        // A fragment detached while loading has no activity to show the clocks in.
        if (fragment.getActivity() == null) {
            return;
        }
        // The button is only shown here, never hidden, and only when some loaded clock is
        // upcoming.
        if (HomeFragment.hasUpcomingClock(fragment.selectedClocks)) {
            fragment.fabButton.show();
        }
        fragment.showClocks(fragment.selectedClocks, true);
        final Animation loadAnimation = AnimationUtils.loadAnimation(fragment.getActivity(), android.R.anim.slide_in_left);
        // The animation starts after showClocks so that the new rows slide in.
        loadAnimation.setDuration(250L);
        final LayoutAnimationController layoutAnimation = new LayoutAnimationController(loadAnimation);
        fragment.calendarClockList.setLayoutAnimation(layoutAnimation);
        fragment.calendarClockList.startLayoutAnimation();
        super.onPostExecute(result);
    }

    @Override
    protected final void onPreExecute() {
        super.onPreExecute();
    }

    /**
     * Builds a yyyy-MM-dd string from the adapter's year, its month and the text before the first
     * dot of the chosen cell, parses it and asks clockHelper for that day's alarms. A
     * ParseException is printed and leaves selectedClocks as it was, because clearing happens only
     * after a successful parse.
     */
    private Void loadDayClocks() {
        try {
            final CalendarAdapter adapter = fragment.getDayAdapter(fragment.currentPage);
            int selectedPosition;
            // -1 means no cell is selected, so today's cell is used instead, or the month's first
            // day on a page without today (getFirstDayEnd counts 7 cells more than the grid).
            if ((selectedPosition = adapter.getSelectedPosition()) == -1) {
                selectedPosition = adapter.getTodayPosition() != -1 ? adapter.getTodayPosition()
                        : adapter.getFirstDayEnd() - 7;
            }
            final String day = adapter.getCell(selectedPosition).split("\\.")[0];
            final String yearStr = adapter.getYearStr();
            final String monthStr = adapter.getMonthStr();
            final Date date = new SimpleDateFormat("yyyy-MM-dd").parse(yearStr + "-" + monthStr + "-" + day);
            fragment.selectedClocks.clear();
            final Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(date.getTime());
            fragment.selectedClocks = fragment.clockHelper.getAlarmsForDay(calendar);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return null;
    }
}
