package com.zenlanor.client.UpAndAuLib.util;

import android.content.Context;

/**
 * Network state, as the upgrade screens ask for it.
 */
public final class NetworkUtils {

	private NetworkUtils() {
	}

	/** Same test as NetworkChecker: an active, connected network. */
	public static boolean isNetworkAvailable(Context context) {
		return NetworkChecker.isNetworkAvailable(context);
	}
}
