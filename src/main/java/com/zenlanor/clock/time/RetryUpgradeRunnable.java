/*
 * Shows the upgrade dialog on the UI thread after a manual check finds a new version. If downloads
 * are blocked, it only shows the blocked notice. Otherwise it builds an UpgradeEnableDialog wired
 * to UpgradeDialogListener, records the alert in UpgradePrefs and shows the dialog as not
 * cancelable. Unlike the background path, it does not consult shouldShowAlert or store the upgrade
 * time.
 */
package com.zenlanor.clock.time;

import com.zenlanor.client.UpAndAuLib.bean.UpgradeInfo;
import com.zenlanor.client.UpAndAuLib.util.InstallUtils;
import com.zenlanor.client.UpAndAuLib.util.PackageUtils;
import com.zenlanor.clock.settings.UpgradePrefs;
import com.zenlanor.clock.ui.UpgradeEnableDialog;

final class RetryUpgradeRunnable implements Runnable {
	final UpgradeInfo info;
	final CheckDownloadListener owner;

	RetryUpgradeRunnable(CheckDownloadListener checkdownloadlistener, UpgradeInfo upgradeinfo) {
		super();
		owner = checkdownloadlistener;
		info = upgradeinfo;
	}

	@Override
	public final void run() {
		UpdateManager updatemanager = owner.manager;
		if (InstallUtils.isDownloadBlocked(updatemanager.activity)) {
			InstallUtils.notifyDownloadBlocked(updatemanager.activity);
		} else {
			UpgradeEnableDialog upgradeenabledialog = new UpgradeEnableDialog(
					updatemanager.activity, info.getVersionName(), info.getApkSize(), info.getDescription());
			long timeKey = PackageUtils.getTimeKey(updatemanager.activity);
			long versionCode = info.getVersionCode();
			upgradeenabledialog.listener = new UpgradeDialogListener(updatemanager,
					upgradeenabledialog, info, timeKey, versionCode);
			int ignoreCount = (new UpgradePrefs(updatemanager.activity))
					.getIgnoreAlertTime(timeKey, versionCode);
			if (ignoreCount >= 2 && 3 != 3 && !info.isForceUpgrade()) {
				upgradeenabledialog.setShowCheckBox(true);
			} else {
				// Stores the alert count one higher under this time key and version code, so 2
				// becomes 3.
				upgradeenabledialog.setShowCheckBox(false);
				(new UpgradePrefs(updatemanager.activity)).ignoreUpgradeAlert(
						timeKey, versionCode, ignoreCount + 1);
			}
			upgradeenabledialog.setDialogCancelable(false);
			upgradeenabledialog.showDialog();
		}
	}
}
