/*
 * Acts on the user's answer in the UpgradeEnableDialog. The no-argument onChange checks the
 * network and download blocking, then installs an APK already downloaded for this UpgradeInfo or
 * starts a download through ShowUpgradeRunnable. The object form closes without upgrading: it may
 * mark the alert dismissed in UpgradePrefs, then either ends the process for a forced upgrade or
 * reports code 2.
 */
package com.zenlanor.clock.time;

import android.os.Process;
import android.text.TextUtils;
import android.widget.Toast;

import com.zenlanor.client.UpAndAuLib.DownloadManager;
import com.zenlanor.client.UpAndAuLib.bean.UpgradeInfo;
import com.zenlanor.client.UpAndAuLib.util.InstallUtils;
import com.zenlanor.client.UpAndAuLib.util.NetworkUtils;
import com.zenlanor.clock.R;
import com.zenlanor.clock.settings.UpgradePrefs;
import com.zenlanor.clock.ui.ChangeListener;
import com.zenlanor.clock.ui.UpgradeEnableDialog;

final class UpgradeDialogListener implements ChangeListener {
	final UpgradeEnableDialog dialog;
    final UpdateManager manager;
    final UpgradeInfo info;
    final long timeKey;
    final long versionCode;
    
	UpgradeDialogListener(UpdateManager updatemanager, UpgradeEnableDialog upgradeenabledialog, UpgradeInfo upgradeinfo, long timekey, long versionCode) {
		super();
		manager = updatemanager;
		dialog = upgradeenabledialog;
		info = upgradeinfo;
		timeKey = timekey;
		this.versionCode = versionCode;
	}

	@Override
	public final void onChange() {
		dialog.dismissDialog();
		if (!NetworkUtils.isNetworkAvailable(manager.activity)) {
			Toast.makeText(manager.activity, R.string.net_disable, Toast.LENGTH_SHORT).show();
			return;
		}

		if (InstallUtils.isDownloadBlocked(manager.activity)) {
			if (manager.listener != null) {
				// Code 4 means downloads are blocked; the no-network case above returns without
				// reporting any code.
				manager.listener.onResult(4);
			}
			InstallUtils.notifyDownloadBlocked(manager.activity);
			return;
		}

		// 解析下载链接
		// A non-empty result goes straight to installApk with no download. An empty one starts the
		// download dialog on the UI thread.
		String localPath = DownloadManager.getDownloadedApkPath(manager.activity, info);
		if (!TextUtils.isEmpty(localPath)) {
			InstallUtils.installApk(manager.activity, localPath);

			if (manager.listener != null) {
				manager.listener.onResult(3);
			}
		} else {
			manager.activity.runOnUiThread(new ShowUpgradeRunnable(manager, info));
		}
		// Runs after both branches, so a direct install reports 3 and then 1, and a started
		// download reports only 1.
		if (manager.listener != null) {
			manager.listener.onResult(1);
		}
	}

	@Override
	public final void onChange(Object obj) {
		dialog.dismissDialog();

		// Only a Boolean true marks the alert dismissed for this time key and version code; null,
		// false or any other type leaves prefs unchanged.
		if (obj instanceof Boolean && ((Boolean) obj).booleanValue()) {
			(new UpgradePrefs(manager.activity)).dismissUpgradeAlert(timeKey,
					versionCode);
		}

		if (info.isForceUpgrade()) {
			Process.killProcess(Process.myPid());
		} else if (manager.listener != null) {
			manager.listener.onResult(2);
		}
	}
}
