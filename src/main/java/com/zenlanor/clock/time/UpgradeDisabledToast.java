/*
 * Posted to the UI thread by CheckDownloadListener when a manual check finds no new version; shows
 * the upgrade-disabled content toast.
 */
package com.zenlanor.clock.time;

import android.widget.Toast;

import com.zenlanor.clock.R;

final class UpgradeDisabledToast implements Runnable {
	final CheckDownloadListener owner;

	UpgradeDisabledToast(CheckDownloadListener checkdownloadlistener) {
		super();
		owner = checkdownloadlistener;
	}

	@Override
	public final void run() {
		Toast.makeText(owner.manager.activity,
				R.string.Upgrad_Disable_content, Toast.LENGTH_SHORT).show();
	}
}
