/*
 * Holds the label view of one long-press menu row, found by the clickName id, together with the
 * adapter that made the row.
 */
package com.zenlanor.clock;

import android.view.View;
import android.widget.TextView;

public final class LongClickHolder {
    final LongClickAdapter adapter;
    public TextView nameView;

    public LongClickHolder(final LongClickAdapter adapter, final View view) {
        this.adapter = adapter;
        this.nameView = (TextView)view.findViewById(R.id.clickName);
    }
}
