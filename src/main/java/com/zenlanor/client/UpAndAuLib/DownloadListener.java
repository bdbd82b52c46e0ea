package com.zenlanor.client.UpAndAuLib;

import com.zenlanor.client.UpAndAuLib.bean.UpgradeInfo;

/**
 * Receives the result of an upgrade check, on the checking thread. A null info means the check
 * failed.
 */
public interface DownloadListener {
	void onCheckResult(UpgradeInfo info);
}
