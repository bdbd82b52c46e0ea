/*
 * Receives the result of a background update check. A non-null UpgradeInfo is handed to
 * BackgroundCheckRunnable on the activity's UI thread; a null result reports code 0 to the
 * manager's listener, if one is set.
 */
package com.zenlanor.clock.time;

import com.zenlanor.client.UpAndAuLib.DownloadListener;
import com.zenlanor.client.UpAndAuLib.bean.UpgradeInfo;

final class BackgroundCheckListener implements DownloadListener {
	/**
	 * @description Manager
	 */
	UpdateManager manager;
	
	BackgroundCheckListener(UpdateManager updateManager) {
		super();
		manager = updateManager;
	}

	
	/* 
	 * @see com.zenlanor.client.UpAndAuLib.DownloadListener#onCheckResult(com.zenlanor.client.UpAndAuLib.bean.UpgradeInfo)
	 */
	@Override
	public final void onCheckResult(UpgradeInfo upgradeinfo) {
		if (upgradeinfo != null) {
			manager.activity.runOnUiThread(new BackgroundCheckRunnable(this, upgradeinfo));
		} else if (manager.listener != null) {
			manager.listener.onResult(0);
		}
	}
}
