/*
 * Posted to the UI thread by CheckDownloadListener when a manual check returns no UpgradeInfo;
 * shows the network-error toast.
 */
package com.zenlanor.clock.time;

import android.widget.Toast;

import com.zenlanor.clock.R;

final class NetErrorToast implements Runnable {
	final CheckDownloadListener owner;

	NetErrorToast(CheckDownloadListener checkdownloadlistener) {
		super();
		owner = checkdownloadlistener;
	}

	@Override
	public final void run() {
		Toast.makeText(owner.manager.activity, R.string.net_err, Toast.LENGTH_SHORT).show();
	}
}
