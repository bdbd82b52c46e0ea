package com.zenlanor.clock.time;

import android.app.Activity;
import android.widget.Toast;

import com.zenlanor.client.UpAndAuLib.DownloadManager;
import com.zenlanor.client.UpAndAuLib.util.InstallUtils;
import com.zenlanor.client.UpAndAuLib.util.NetworkUtils;
import com.zenlanor.clock.R;
import com.zenlanor.clock.ui.CheckingDialog;

/**
 * @description 升级管理器
 */
public final class UpdateManager {
	private final int codeTwo = 2;
	private final int codeThree = 3;
	private final int codeFour = 4;
	/**
	 * @description Activity对象
	 */
	Activity activity;
	/**
	 * @description 升级状态监听器
	 */
	UpdateListener listener;

	/**
	 * Holds the Activity that every callback class in this package uses for toasts, dialogs and
	 * runOnUiThread.
	 */
	public UpdateManager(Activity activity) {
		super();
		this.activity = activity;
	}

	/**
	 * @description 检查升级
	 */
	public final void checkUpdate() {
		// 网络不可用
		if (!NetworkUtils.isNetworkAvailable(activity)) {
			Toast.makeText(activity, R.string.net_disable, Toast.LENGTH_SHORT)
					.show();
			return;
		}

		// This runs after the network test, so offline users see the network toast rather than the
		// blocked notice.
		if (InstallUtils.isDownloadBlocked(activity)) {
			InstallUtils.notifyDownloadBlocked(activity);
			return;
		}

		// 显示检查对话框
		CheckingDialog dlg = new CheckingDialog(activity);

		// The dialog cannot be cancelled directly. It is only closed through CheckDialogListener,
		// which also cancels the check task, or by the check's result. It shows before the task
		// starts, so the result always finds it there to dismiss.
		dlg.setDialogCancelable(false);
		dlg.showDialog();

		// 开始下载
		long taskId = DownloadManager.getInstance().startDownload(activity,
				new CheckDownloadListener(this, dlg));

		// 设置取消监听器
		dlg.listener = new CheckDialogListener(this, dlg, taskId);
	}

	/**
	 * @description 后台检查更新
	 */
	public final void checkUpdateInBackground() {
		// No checking dialog is shown here. Results go to the listener through
		// BackgroundCheckListener.
		DownloadManager.getInstance().startDownloadAsync(activity,
				new BackgroundCheckListener(this));
	}

	/**
	 * @description 设置监听器
	 */
	public final void setListener(UpdateListener listener) {
		// May be null. Every caller checks for null before calling onResult.
		this.listener = listener;
	}

}
