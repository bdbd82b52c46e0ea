/*
 * Cancel handler for the UpgradingDialog. The object form of onChange cancels the download task
 * whose id ShowUpgradeRunnable stored; the no-argument form does nothing. Neither form closes the
 * dialog itself.
 */
package com.zenlanor.clock.time;

import com.zenlanor.client.UpAndAuLib.DownloadManager;
import com.zenlanor.clock.ui.ChangeListener;

final class UpgradingDialogListener implements ChangeListener {
	/**
	 * @description Manager
	 */
	final UpdateManager manager;
	/**
	 * @description 任务ID
	 */
	final long taskId;

	UpgradingDialogListener(UpdateManager manager, long taskId) {
		super();
		this.manager = manager;
		this.taskId = taskId;
	}

	/*
	 * @see com.zenlanor.clock.ui.ChangeListener#onChange()
	 */
	@Override
	public final void onChange() {

	}

	/*
	 * @see com.zenlanor.clock.ui.ChangeListener#onChange(java.lang.Object)
	 */
	@Override
	public final void onChange(Object obj) {
		DownloadManager.getInstance().cancelTask(taskId);
	}
}
