/*
 * Holds the name and check views of one ringtone list row, looked up once from the row view,
 * together with the adapter that created it.
 */
package com.zenlanor.clock;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

public final class RingViewHolder {

	public TextView nameText;
	public ImageView checkImage;
	
	final RingtoneCursorAdapter adapter;
	
	public RingViewHolder(RingtoneCursorAdapter adapter, View convertView) {
		this.adapter = adapter;
		
		nameText = (TextView) convertView.findViewById(R.id.ringName);
		checkImage = (ImageView) convertView.findViewById(R.id.select_imagebtn_btn);
	}
}
