/*
 * Caches one help row's title, content and arrow views for HelpActivityAdapter, kept in the row's
 * tag.
 */
package com.zenlanor.clock;

import android.view.View;
import android.widget.TextView;

final class HelpItemHolder {
    final HelpActivityAdapter owner;

    TextView titleView;
    TextView contentView;
    View arrowView;

    HelpItemHolder(HelpActivityAdapter helpActivityAdapter) {
        owner = helpActivityAdapter;
    }
}
