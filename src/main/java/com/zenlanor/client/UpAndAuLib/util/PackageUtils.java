package com.zenlanor.client.UpAndAuLib.util;

import android.content.Context;
import android.content.pm.PackageInfo;

/**
 * Facts about the installed package.
 */
public final class PackageUtils {

	private PackageUtils() {
	}

	/** The installed version code, -1 when unknown. */
	public static long getVersionCode(Context context) {
		PackageInfo info = packageInfo(context);
		return info != null ? info.versionCode : -1;
	}

	/**
	 * Identifies the installed build for the upgrade-alert settings: the time it was installed or
	 * last updated, 0 when unknown.
	 */
	public static long getTimeKey(Context context) {
		PackageInfo info = packageInfo(context);
		return info != null ? info.lastUpdateTime : 0;
	}

	private static PackageInfo packageInfo(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
		} catch (Exception e) {
			return null;
		}
	}
}
