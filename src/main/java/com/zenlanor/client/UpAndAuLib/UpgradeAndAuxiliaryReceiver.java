/*
 * Broadcast receiver that, at most once an hour and only with a network available, runs an
 * upgrade-check thread; when an upgrade exists, Wi-Fi is connected or connecting and
 * ShellUtil.shouldSkipDownload returns false, it starts a silent DownloadTask with empty
 * callbacks.
 */
package com.zenlanor.client.UpAndAuLib;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.zenlanor.client.UpAndAuLib.bean.UpgradeInfo;
import com.zenlanor.client.UpAndAuLib.task.DownloadTask;
import com.zenlanor.client.UpAndAuLib.task.UpgradeCallback;
import com.zenlanor.client.UpAndAuLib.util.NetworkChecker;
import com.zenlanor.client.UpAndAuLib.util.ShellUtil;

/**
 * 
 * 升级、资讯
 */
public class UpgradeAndAuxiliaryReceiver extends BroadcastReceiver {

	/**
	 * Static, so the one-hour throttle (1000 * 60 * 60 = 3,600,000 ms) is shared by all receiver
	 * instances; it is set before the check thread starts, so a failed check still waits an hour.
	 */
	private static long lastCheckTime = 0;

	@Override
	public void onReceive(final Context context, Intent intent) {
		if (context != null && NetworkChecker.isNetworkAvailable(context)
				&& System.currentTimeMillis() - lastCheckTime > (1000 * 60 * 60)) {
			lastCheckTime = System.currentTimeMillis();
			new UpgradeCallback(context) {

				@Override
				protected void onResult(final UpgradeInfo info) {
					if (info != null && info.hasUpgrade()) {
						ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
						// Defaults to DISCONNECTED so a missing ConnectivityManager or Wi-Fi info
						// blocks the download.
						NetworkInfo.State wifi = NetworkInfo.State.DISCONNECTED;
						if (connectivityManager != null) {
							NetworkInfo wifiInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
							if (wifiInfo != null)
								wifi = wifiInfo.getState();
						}
						if (wifi == NetworkInfo.State.CONNECTED || wifi == NetworkInfo.State.CONNECTING)
							if (!ShellUtil.shouldSkipDownload(context))
								//静默下载
								downloadSilently(context, info);
					}
				}
			}.start();
		}
	}

	private void downloadSilently(Context context, UpgradeInfo info) {
		//下载
		new DownloadTask(context, info) {

			// Progress and completion are both ignored; the silent download reports nothing.
			@Override
			protected void onProgress(long progress, long max) {
			}

			@Override
			protected void onComplete(String localFullPath) {
			}
		}.start();
	}
}
