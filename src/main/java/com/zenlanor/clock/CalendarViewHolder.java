/*
 * Caches the day label and event marker of one calendar cell, stored in the cell view's tag by
 * CalendarAdapter.getView.
 */
package com.zenlanor.clock;

import android.widget.ImageView;
import android.widget.TextView;

public final class CalendarViewHolder {
    final CalendarAdapter owner;

    public TextView text;

    public ImageView marker;

    public CalendarViewHolder(CalendarAdapter calendarAdapter) {
        this.owner = calendarAdapter;
    }
}
