/*
 * ListView that turns off over-scroll effects when built with XML attributes, on API level 9
 * (Gingerbread) and later.
 */
package com.zenlanor.clock.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * NewApi lint is silenced because the runtime version check guards the over-scroll call.
 */
@SuppressLint({ "NewApi" })
public class CustomListView extends ListView {

	public CustomListView(Context context) {
		super(context);
	}

	public CustomListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
			// Only this constructor applies it; the context-only one keeps the default.
			setOverScrollMode(OVER_SCROLL_NEVER);
		}
	}

}
