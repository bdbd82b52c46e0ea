package com.zenlanor.client.UpAndAuLib.task;

import android.content.Context;

import com.zenlanor.client.UpAndAuLib.UpdateConfig;
import com.zenlanor.client.UpAndAuLib.auxiliary.AuxiliaryFetcher;
import com.zenlanor.client.UpAndAuLib.bean.UpgradeInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads the APK of an UpgradeInfo to the file AuxiliaryFetcher looks for, reporting progress
 * against the APK's length. An APK already there at its full length is reported at once without
 * downloading. onComplete always ends the task: with the local path, or with null when the
 * download failed, came up short of the length or was cancelled (interrupted); an incomplete file
 * is deleted.
 */
public abstract class DownloadTask extends Thread {
	private final Context context;
	private final UpgradeInfo info;

	public DownloadTask(Context context, UpgradeInfo info) {
		this.context = context;
		this.info = info;
	}

	@Override
	public void run() {
		onComplete(download());
	}

	protected abstract void onProgress(long progress, long max);

	protected abstract void onComplete(String localFullPath);

	private String download() {
		String url = info.getUrl();
		long length = info.getApkSize();
		AuxiliaryFetcher found = new AuxiliaryFetcher(context, url, length).fetch();
		if (found != null) {
			onProgress(length, length);
			return found.getLocalPath();
		}
		File file = AuxiliaryFetcher.fileFor(context, url);
		file.getParentFile().mkdirs();
		HttpURLConnection conn = null;
		boolean complete = false;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(UpdateConfig.TIMEOUT);
			conn.setReadTimeout(UpdateConfig.TIMEOUT);
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK)
				return null;
			long max = length > 0 ? length : conn.getContentLength();
			InputStream in = conn.getInputStream();
			OutputStream out = new FileOutputStream(file);
			long done = 0;
			try {
				byte[] buf = new byte[8192];
				int n;
				while (!isInterrupted() && (n = in.read(buf)) > 0) {
					out.write(buf, 0, n);
					done += n;
					onProgress(done, max);
				}
			} finally {
				out.close();
				in.close();
			}
			complete = !isInterrupted() && (max <= 0 || done == max);
			return complete ? file.getAbsolutePath() : null;
		} catch (Exception e) {
			return null;
		} finally {
			if (conn != null)
				conn.disconnect();
			if (!complete)
				file.delete();
		}
	}
}
