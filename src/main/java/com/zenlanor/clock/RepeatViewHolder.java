/*
 * Looks up the repeatName label of one option row when built, for RepeatOptionAdapter to fill in.
 */
package com.zenlanor.clock;

import android.view.View;
import android.widget.TextView;

public final class RepeatViewHolder {
    final RepeatOptionAdapter owner;

    public TextView nameText;

    public RepeatViewHolder(RepeatOptionAdapter repeatOptionAdapter, View itemView) {
        this.owner = repeatOptionAdapter;
        this.nameText = (TextView) itemView.findViewById(R.id.repeatName);
    }
}
