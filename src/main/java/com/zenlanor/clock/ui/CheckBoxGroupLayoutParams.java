/*
 * Layout params for children of a CheckBoxGroup, sized WRAP_CONTENT in both directions by default.
 */
package com.zenlanor.clock.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class CheckBoxGroupLayoutParams extends LinearLayout.LayoutParams {
	public CheckBoxGroupLayoutParams(Context context, AttributeSet attributeset) {
		super(context, attributeset);
	}

	public CheckBoxGroupLayoutParams() {
		super(WRAP_CONTENT, WRAP_CONTENT);
	}

	/**
	 * A missing layout_width or layout_height falls back to WRAP_CONTENT instead of the base
	 * class's exception for an absent dimension.
	 */
	@Override
	protected void setBaseAttributes(TypedArray a, int widthAttr, int heightAttr) {
		if (a.hasValue(widthAttr))
			width = a.getLayoutDimension(widthAttr, "layout_width");
		else
			width = WRAP_CONTENT;
		if (a.hasValue(heightAttr))
			height = a.getLayoutDimension(heightAttr, "layout_height");
		else
			height = WRAP_CONTENT;
	}
}
