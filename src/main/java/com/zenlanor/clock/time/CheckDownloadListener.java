/*
 * Handles the result of a manual update check and picks the UI-thread follow-up. The checking
 * dialog is dismissed first in every case. A null result then shows a network-error toast, an
 * UpgradeInfo with an upgrade shows the upgrade dialog through RetryUpgradeRunnable, and any other
 * result shows a no-upgrade toast.
 */
package com.zenlanor.clock.time;

import com.zenlanor.client.UpAndAuLib.DownloadListener;
import com.zenlanor.client.UpAndAuLib.bean.UpgradeInfo;
import com.zenlanor.clock.ui.CheckingDialog;

/**
 * @description 检查更新下载监听器
 */
final class CheckDownloadListener implements DownloadListener {

	/**
	 * @description Manager
	 */
	final UpdateManager manager;
	/**
	 * @description Dialog
	 */
	final CheckingDialog dialog;

	CheckDownloadListener(UpdateManager manager, CheckingDialog dialog) {
		this.manager = manager;
		this.dialog = dialog;
	}


	/* 
	 * @see com.zenlanor.client.UpAndAuLib.DownloadListener#onCheckResult(com.zenlanor.client.UpAndAuLib.bean.UpgradeInfo)
	 */
	@Override
	public final void onCheckResult(UpgradeInfo upgradeinfo) {
		dialog.dismissDialog();

		if (upgradeinfo == null) {
			manager.activity.runOnUiThread(new NetErrorToast(this));
		} else {
			// 检测到新版本
			if (upgradeinfo != null && upgradeinfo.hasUpgrade()) {
				manager.activity.runOnUiThread(new RetryUpgradeRunnable(this, upgradeinfo));
				
			} else {// 无新版本
				manager.activity.runOnUiThread(new UpgradeDisabledToast(this));
			}
		}
	}

}
