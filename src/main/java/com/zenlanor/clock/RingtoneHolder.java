/*
 * Caches the name label and the selection image of one music list row, looked up by their ids, so
 * that RingtoneListAdapter can reuse a row without searching its views again.
 */
package com.zenlanor.clock;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

public final class RingtoneHolder {
    final RingtoneListAdapter adapter;
    public TextView nameView;
    public ImageView selectView;

    public RingtoneHolder(final RingtoneListAdapter adapter, final View view) {
        this.adapter = adapter;
        this.nameView = (TextView)view.findViewById(R.id.ringName);
        this.selectView = (ImageView)view.findViewById(R.id.select_imagebtn_btn);
    }
}
