/*
 * Posted to the UI thread by UpgradeProgressListener when a download ends with an empty path;
 * shows the network-unavailable toast.
 */
package com.zenlanor.clock.time;

import android.widget.Toast;

import com.zenlanor.clock.R;

final class NetDisableToast implements Runnable {
	final UpgradeProgressListener owner;

	NetDisableToast(UpgradeProgressListener progressListener) {
		super();
		owner = progressListener;
	}

	@Override
	public final void run() {
		Toast.makeText(owner.manager.activity, R.string.net_disable, Toast.LENGTH_SHORT).show();
	}
}
