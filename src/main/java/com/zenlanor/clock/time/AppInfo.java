package com.zenlanor.clock.time;

import android.app.Activity;
import android.content.Context;

import com.zenlanor.clock.log.DeviceUtils;
import com.zenlanor.clock.ui.LoadingDialog;

import java.util.Locale;

/**
 * App facts (version, region) and the progress dialog shown while a request runs.
 */
public final class AppInfo {

	private static LoadingDialog loadingDialog;

	/**
	 * The version name from the package, or "" when it cannot be read.
	 */
	public static String getVersion(Context context) {
		String version = DeviceUtils.getVersionName(context);
		return version == null ? "" : version;
	}

	/**
	 * Outside mainland China, judged by the device locale's country.
	 */
	public static boolean isOverseas() {
		return !Locale.CHINA.getCountry().equalsIgnoreCase(Locale.getDefault().getCountry());
	}

	/**
	 * Shows the progress dialog over the activity. Callable from any thread.
	 */
	public static void onRequestStart(final Activity activity) {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				loadingDialog = new LoadingDialog(activity);
				loadingDialog.setCancelable(false);
				loadingDialog.show();
			}
		});
	}

	/**
	 * Closes the progress dialog. Callable from any thread.
	 */
	public static void onRequestFinished(Activity activity) {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (loadingDialog != null) {
					if (loadingDialog.isShowing()) {
						loadingDialog.dismiss();
					}
					loadingDialog = null;
				}
			}
		});
	}
}
