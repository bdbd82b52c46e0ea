/*
 * Decides on the UI thread whether a background check should show the upgrade dialog.
 * UpgradePrefs, keyed by the package time key and the new version code, says whether the alert may
 * show and holds a count stored under the same key. When the alert may show, an
 * UpgradeEnableDialog wired to UpgradeDialogListener is shown and the upgrade time is stored.
 */
package com.zenlanor.clock.time;

import com.zenlanor.client.UpAndAuLib.bean.UpgradeInfo;
import com.zenlanor.client.UpAndAuLib.util.PackageUtils;
import com.zenlanor.clock.settings.UpgradePrefs;
import com.zenlanor.clock.ui.UpgradeEnableDialog;

final class BackgroundCheckRunnable implements Runnable {
	final UpgradeInfo info;
	final BackgroundCheckListener owner;

	BackgroundCheckRunnable(BackgroundCheckListener backgroundchecklistener, UpgradeInfo upgradeinfo) {
		super();
		owner = backgroundchecklistener;
		info = upgradeinfo;
	}

	@Override
	public final void run() {
		UpdateManager updatemanager = owner.manager;
		long timeKey = PackageUtils.getTimeKey(updatemanager.activity);
		long versionCode = info.getVersionCode();
		// When prefs refuse the alert, the listener gets code 0, the same code an empty check
		// result gives.
		if (!(new UpgradePrefs(updatemanager.activity)).shouldShowAlert(timeKey, versionCode)) {
			if (updatemanager.listener != null) {
				updatemanager.listener.onResult(0);
			}
		} else {
			UpgradeEnableDialog upgradeenabledialog = new UpgradeEnableDialog(
					updatemanager.activity, info.getVersionName(), info.getApkSize(), info.getDescription());
			long dialogTimeKey = PackageUtils.getTimeKey(updatemanager.activity);
			long dialogVersionCode = info.getVersionCode();
			upgradeenabledialog.listener = new UpgradeDialogListener(updatemanager,
					upgradeenabledialog, info, dialogTimeKey, dialogVersionCode);
			int ignoreCount = (new UpgradePrefs(updatemanager.activity))
					.getIgnoreAlertTime(dialogTimeKey, dialogVersionCode);
			// The checkbox appears once the count is 2 or more and the upgrade is not forced;
			// otherwise the count goes up by one, so the first show stores 1, the second stores 2,
			// and the third offers the checkbox.
			if (ignoreCount >= 2 && 4 != 3 && !info.isForceUpgrade()) {
				upgradeenabledialog.setShowCheckBox(true);
			} else {
				upgradeenabledialog.setShowCheckBox(false);
				(new UpgradePrefs(updatemanager.activity)).ignoreUpgradeAlert(
						dialogTimeKey, dialogVersionCode, ignoreCount + 1);
			}
			upgradeenabledialog.setDialogCancelable(false);
			upgradeenabledialog.showDialog();
			(new UpgradePrefs(updatemanager.activity)).setUpgradeTime(System
					.currentTimeMillis());
		}
	}
}
