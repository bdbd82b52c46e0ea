package com.zenlanor.client.UpAndAuLib;

/**
 * Settings of the upgrade library. The server address itself is ServerConfig.baseUrl.
 */
public final class UpdateConfig {
	/** How often ThreadMonitorTask looks over DownloadManager's threads, in milliseconds. */
	public static final long CHECK_INTERVAL = 60 * 1000L;

	/** Upgrade check, appended to ServerConfig.baseUrl; answers JSON. */
	public static final String CHECK_PATH = "/upgrade/check.action";

	/** Connect and read timeout of the check and the download, in milliseconds. */
	public static final int TIMEOUT = 30 * 1000;

	private UpdateConfig() {
	}
}
