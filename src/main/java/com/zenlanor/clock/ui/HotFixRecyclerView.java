/*
 * RecyclerView that turns off over-scroll effects on Gingerbread and later when built with
 * attributes, and keeps a NullPointerException in stopScroll from reaching callers.
 */
package com.zenlanor.clock.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

@SuppressLint({ "NewApi" })
public class HotFixRecyclerView extends RecyclerView {

	public HotFixRecyclerView(Context context) {
		super(context);
	}

	public HotFixRecyclerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Set in both constructors that take attributes.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
			setOverScrollMode(OVER_SCROLL_NEVER);
		}
	}
	
	public HotFixRecyclerView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
			setOverScrollMode(OVER_SCROLL_NEVER);
		}
	}

	@Override
	public void stopScroll() {
		// A NullPointerException thrown by RecyclerView's own stopScroll is dropped, so callers
		// see the call return normally.
		try {
			super.stopScroll();
		} catch (NullPointerException e) {}
	}
}
