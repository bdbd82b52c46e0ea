/*
 * RecyclerView that disables over-scroll effects when inflated with attributes, behind a
 * Gingerbread version check.
 */
package com.zenlanor.clock.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

/**
 * NewApi lint is suppressed because the version test guards setOverScrollMode at runtime.
 */
@SuppressLint({ "NewApi" })
public class CustomRecyclerView extends RecyclerView {
	
	public CustomRecyclerView(Context context) {
		super(context);
	}

	public CustomRecyclerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Applied only when built with attributes; the context-only constructor leaves it unchanged.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
			setOverScrollMode(OVER_SCROLL_NEVER);
		}
	}
	
}
