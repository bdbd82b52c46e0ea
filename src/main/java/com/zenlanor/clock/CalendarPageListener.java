/*
 * Reacts to the calendar pager settling on a new page. It records the page on the fragment,
 * refreshes the month title, rebinds the day list to that page's adapter and reports a flip event.
 */
package com.zenlanor.clock;

import android.support.v4.view.ViewPager;

import com.zenlanor.clock.flurry.FlurryReporter;

final class CalendarPageListener implements ViewPager.OnPageChangeListener {
    final HomeFragment fragment;

    CalendarPageListener(final HomeFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onPageScrollStateChanged(final int state) {
    }

    @Override
    public void onPageScrolled(final int position, final float positionOffset, final int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(final int position) {
        // Stored first because the next two calls read currentPage back from the fragment.
        fragment.currentPage = position;
        fragment.updateMonthTitle(fragment.currentPage, fragment.currentMonthView);
        fragment.bindCalendarAdapter(fragment.getDayAdapter(fragment.currentPage));
        FlurryReporter.getInstance(fragment.appContext).reportEvent("calendar_flip");
    }
}
