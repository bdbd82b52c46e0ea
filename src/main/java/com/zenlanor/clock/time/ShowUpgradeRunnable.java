/*
 * Starts the upgrade download on the UI thread behind a non-cancelable UpgradingDialog, which
 * UpgradeProgressListener updates and closes. The task id goes into UpgradingDialogListener only
 * after startDownloadWithProgress returns, so that listener cancels the right task.
 */
package com.zenlanor.clock.time;

import com.zenlanor.client.UpAndAuLib.DownloadManager;
import com.zenlanor.client.UpAndAuLib.bean.UpgradeInfo;
import com.zenlanor.clock.ui.UpgradingDialog;

final class ShowUpgradeRunnable implements Runnable {
	final UpgradeInfo info;
	final UpdateManager manager;

	ShowUpgradeRunnable(UpdateManager updatemanager, UpgradeInfo upgradeinfo) {
		super();
		manager = updatemanager;
		info = upgradeinfo;
	}

	@Override
	public final void run() {
		UpgradingDialog upgradingdialog = new UpgradingDialog(manager.activity);
		// Shown before the download starts, so its end always finds the dialog there to dismiss.
		upgradingdialog.setDialogCancelable(false);
		upgradingdialog.showDialog();
		long taskId = DownloadManager.getInstance().startDownloadWithProgress(
				manager.activity, info, new UpgradeProgressListener(manager, upgradingdialog));
		upgradingdialog.listener = new UpgradingDialogListener(manager, taskId);
	}
}
