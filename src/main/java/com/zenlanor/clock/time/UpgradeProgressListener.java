/*
 * Feeds download progress into the UpgradingDialog and finishes the upgrade. On completion the
 * dialog is closed. A non-empty path is installed, and an empty one posts the network-unavailable
 * toast to the UI thread. Code 3 is reported to the manager's listener in both cases.
 */
package com.zenlanor.clock.time;

import android.text.TextUtils;

import com.zenlanor.client.UpAndAuLib.ProgressListener;
import com.zenlanor.client.UpAndAuLib.util.InstallUtils;
import com.zenlanor.clock.ui.UpgradingDialog;

final class UpgradeProgressListener implements ProgressListener {
	final UpdateManager manager;
	final UpgradingDialog dialog;

	UpgradeProgressListener(UpdateManager updatemanager, UpgradingDialog upgradingdialog) {
		super();
		manager = updatemanager;
		dialog = upgradingdialog;
	}

	@Override
	public final void onProgress(long progress, long max) {
		dialog.setMaxProgress((int) max);
		dialog.setProgress((int) progress);
	}

	@Override
	public final void onComplete(String localFullPath) {
		dialog.dismissDialog();

		if (!TextUtils.isEmpty(localFullPath)) {
			InstallUtils.installApk(manager.activity, localFullPath);
		} else {
			manager.activity.runOnUiThread(new NetDisableToast(this));
		}

		if (manager.listener != null) {
			manager.listener.onResult(3);
		}
	}
}
