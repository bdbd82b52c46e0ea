/*
 * Cancel handler for the CheckingDialog shown during a manual check. The object form of onChange
 * closes the dialog and cancels the check task by the id startDownload returned; the no-argument
 * form does nothing.
 */
package com.zenlanor.clock.time;

import com.zenlanor.client.UpAndAuLib.DownloadManager;
import com.zenlanor.clock.ui.CheckingDialog;
import com.zenlanor.clock.ui.ChangeListener;

final class CheckDialogListener implements ChangeListener {

	/**
	 * @description Manager
	 */
	final UpdateManager manager;
	/**
	 * @description Dialog
	 */
	final CheckingDialog dialog;
	/**
	 * @description 任务ID
	 */
	final long taskId;
	
	CheckDialogListener(UpdateManager manager,
			CheckingDialog dialog, long taskId) {
		super();
		this.manager = manager;
		this.dialog = dialog;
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
		dialog.dismissDialog();
		DownloadManager.getInstance().cancelTask(taskId);
	}
}
