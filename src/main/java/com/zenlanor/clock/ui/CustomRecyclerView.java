package com.zenlanor.clock.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

@SuppressLint({ "NewApi" })
public class CustomRecyclerView extends RecyclerView {
	
	public CustomRecyclerView(Context context) {
		super(context);
	}

	public CustomRecyclerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// 2 is OVER_SCROLL_NEVER, applied only when built with attributes; the context-only
		// constructor leaves it unchanged.
		if (Build.VERSION.SDK_INT >= 9) {
			setOverScrollMode(2);
		}
	}
	
}
