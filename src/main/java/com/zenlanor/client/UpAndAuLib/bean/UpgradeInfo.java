package com.zenlanor.client.UpAndAuLib.bean;

/**
 * The server's answer to an upgrade check: the version it offers, the APK's size and address, and
 * whether it is newer than the installed one.
 */
public class UpgradeInfo {
	private final long versionCode;
	private final String versionName;
	private final String description;
	private final long apkSize;
	private final String url;
	private final boolean forceUpgrade;
	private final boolean hasUpgrade;

	public UpgradeInfo(long versionCode, String versionName, String description, long apkSize,
			String url, boolean forceUpgrade, boolean hasUpgrade) {
		this.versionCode = versionCode;
		this.versionName = versionName;
		this.description = description;
		this.apkSize = apkSize;
		this.url = url;
		this.forceUpgrade = forceUpgrade;
		this.hasUpgrade = hasUpgrade;
	}

	public long getVersionCode() {
		return versionCode;
	}

	public String getVersionName() {
		return versionName;
	}

	public String getDescription() {
		return description;
	}

	/** The APK's length in bytes. */
	public long getApkSize() {
		return apkSize;
	}

	/** Where the APK is downloaded from. */
	public String getUrl() {
		return url;
	}

	public boolean isForceUpgrade() {
		return forceUpgrade;
	}

	/** True when the offered version is newer than the installed one. */
	public boolean hasUpgrade() {
		return hasUpgrade;
	}
}
