package com.zenlanor.client.UpAndAuLib.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.Uri;

/**
 * The app store on the device, and whether a silent download should wait.
 */
public final class ShellUtil {
	private static final String STORE_PACKAGE = "com.android.vending";

	private ShellUtil() {
	}

	/** True when the Google Play store app is installed and enabled. */
	public static boolean isEnabled(Context context) {
		try {
			return context.getPackageManager().getApplicationInfo(STORE_PACKAGE, 0).enabled;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	/** True when some store app opens this app's page (a market:// link). */
	public static boolean canOpenMarket(Context context) {
		return marketIntent(context).resolveActivity(context.getPackageManager()) != null;
	}

	/** Opens this app's page in the store app. */
	public static void openMarket(Context context) {
		context.startActivity(marketIntent(context));
	}

	/**
	 * True when a background download should not run now: the active network is metered.
	 */
	public static boolean shouldSkipDownload(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		return cm.isActiveNetworkMetered();
	}

	private static Intent marketIntent(Context context) {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id="
				+ context.getPackageName()));
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		return intent;
	}
}
