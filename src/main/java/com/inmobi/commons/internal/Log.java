package com.inmobi.commons.internal;

/**
 * The library's log calls, written to android.util.Log under the given tag.
 */
public final class Log {

	private Log() {
	}

	public static void debug(String tag, String message) {
		android.util.Log.d(tag, message);
	}

	public static void error(String tag, String message, Throwable t) {
		android.util.Log.e(tag, message, t);
	}
}
