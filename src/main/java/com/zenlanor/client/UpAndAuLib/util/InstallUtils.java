package com.zenlanor.client.UpAndAuLib.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.widget.Toast;

import com.zenlanor.clock.R;

import java.io.File;

/**
 * Hands a downloaded APK to the system installer, and tells whether the system would refuse it.
 */
public final class InstallUtils {

	private InstallUtils() {
	}

	/** Opens the system installer on the APK file (an ACTION_VIEW intent). */
	public static void installApk(Context context, String localFullPath) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(new File(localFullPath)),
				"application/vnd.android.package-archive");
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	/**
	 * True when the system does not allow installing apps from outside the store ("unknown
	 * sources" off), so a downloaded APK could not be installed.
	 */
	@SuppressWarnings("deprecation")
	public static boolean isDownloadBlocked(Context context) {
		return Settings.Secure.getInt(context.getContentResolver(),
				Settings.Secure.INSTALL_NON_MARKET_APPS, 1) == 0;
	}

	/** Tells the user to allow unknown sources to upgrade. */
	public static void notifyDownloadBlocked(Context context) {
		Toast.makeText(context, R.string.upgrade_download_blocked, Toast.LENGTH_LONG).show();
	}
}
