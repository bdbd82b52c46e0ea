package com.zenlanor.clock.log;

import android.content.Context;
import android.graphics.Typeface;

/**
 * Look of the app's tab strips.
 */
public final class AppHelper {

	/**
	 * The typeface style of the tab titles.
	 */
	public static int getTabStyle(Context context) {
		return Typeface.BOLD;
	}
}
