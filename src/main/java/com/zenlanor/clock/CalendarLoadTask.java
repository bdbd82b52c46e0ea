/*
 * Looks up, off the UI thread, which days of a month have alarms, using the owning
 * CalendarAdapter's ClockManager. It then hands the map back to that adapter and refreshes it. A
 * null Calendar, passed when the month failed to parse, yields a null result, and that leaves the
 * adapter as it was.
 */
package com.zenlanor.clock;

import android.os.AsyncTask;
import android.util.SparseBooleanArray;

import com.zenlanor.clock.log.Logger;

import java.util.Calendar;

final class CalendarLoadTask extends AsyncTask {
    final CalendarAdapter owner;

    CalendarLoadTask(CalendarAdapter calendarAdapter) {
        this.owner = calendarAdapter;
    }

    @Override
    protected final Object doInBackground(Object[] params) {
        // The adapter passes a one-element Calendar array, so this cast holds.
        Calendar[] calendars = (Calendar[]) params;
        SparseBooleanArray eventDays = null;
        // Null means the month string could not be parsed; nothing is queried.
        if (calendars[0] == null) {
            if (CalendarAdapter.debugEnabled) {
                Logger.log("CalendarAdapter", "calendar month : ============= null !!! ");
            }
        } else {
            if (CalendarAdapter.debugEnabled) {
                Logger.log("CalendarAdapter", "calendar year,month : " + calendars[0].get(Calendar.YEAR) + ", " + (calendars[0].get(Calendar.MONTH) + 1));
            }
            eventDays = this.owner.eventStore.getDaysWithAlarms(calendars[0]);
            if (CalendarAdapter.debugEnabled) {
                Logger.log("CalendarAdapter", "SparseBooleanArray map: " + eventDays);
            }
        }
        return eventDays;
    }

    @Override
    protected final void onPostExecute(Object result) {
        SparseBooleanArray map = (SparseBooleanArray) result;
        // A null result skips both the swap and the refresh, so the old markers stay.
        if (map != null) {
            if (this.owner.eventDays != null) {
                // The old map is cleared before the new one replaces it.
                this.owner.eventDays.clear();
            }
            this.owner.eventDays = map;
            this.owner.notifyDataSetChanged();
            super.onPostExecute(result);
        }
    }

    @Override
    protected final void onPreExecute() {
        super.onPreExecute();
    }
}
