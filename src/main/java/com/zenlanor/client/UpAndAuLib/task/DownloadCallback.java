package com.zenlanor.client.UpAndAuLib.task;

import android.content.Context;

import com.zenlanor.client.UpAndAuLib.bean.UpgradeInfo;

/**
 * The background check: like UpgradeCallback, but onResult gets the info only when the server
 * offers a newer version; null when there is none or the check failed. A thread interrupted
 * (cancelled) before the answer arrives reports nothing.
 */
public abstract class DownloadCallback extends Thread {
	private final Context context;

	public DownloadCallback(Context context) {
		this.context = context;
	}

	@Override
	public void run() {
		UpgradeInfo info = UpgradeCallback.check(context);
		if (info != null && !info.hasUpgrade())
			info = null;
		if (!isInterrupted())
			onResult(info);
	}

	protected abstract void onResult(UpgradeInfo info);
}
