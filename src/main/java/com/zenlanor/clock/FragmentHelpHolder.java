/*
 * Caches one help row's title, content and arrow views for HelpFragmentAdapter, kept in the row's
 * tag.
 */
package com.zenlanor.clock;

import android.view.View;
import android.widget.TextView;

final class FragmentHelpHolder {

    final HelpFragmentAdapter owner;

    TextView titleView;
    TextView contentView;
    View arrowView;

    FragmentHelpHolder(HelpFragmentAdapter helpFragmentAdapter) {
        owner = helpFragmentAdapter;
    }
}
