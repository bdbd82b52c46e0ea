package com.zenlanor.client.UpAndAuLib;

/**
 * Follows an APK download, on the downloading thread. onComplete gets the local path of the
 * complete APK, or null when the download failed, came up short or was cancelled.
 */
public interface ProgressListener {
	void onProgress(long progress, long max);

	void onComplete(String localFullPath);
}
