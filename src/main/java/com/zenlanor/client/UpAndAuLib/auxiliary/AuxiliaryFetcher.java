package com.zenlanor.client.UpAndAuLib.auxiliary;

import android.content.Context;

import java.io.File;
import java.math.BigInteger;
import java.security.MessageDigest;

/**
 * Finds an APK already downloaded (by DownloadTask) for a URL at a given length, without any
 * network. Each URL has its own file under the app's files directory.
 */
public final class AuxiliaryFetcher {
	private final Context context;
	private final String url;
	private final long length;
	private String localPath;

	public AuxiliaryFetcher(Context context, String url, long length) {
		this.context = context;
		this.url = url;
		this.length = length;
	}

	/**
	 * Returns this fetcher, holding the local path, when the file for the URL exists at exactly
	 * the expected length; null otherwise.
	 */
	public AuxiliaryFetcher fetch() {
		File file = fileFor(context, url);
		if (length > 0 && file.isFile() && file.length() == length) {
			localPath = file.getAbsolutePath();
			return this;
		}
		return null;
	}

	/** The local path of the APK found by fetch. */
	public String getLocalPath() {
		return localPath;
	}

	/** The file a download of this URL goes to: files/upgrade/&lt;md5 of the URL&gt;.apk */
	public static File fileFor(Context context, String url) {
		String name;
		try {
			byte[] md5 = MessageDigest.getInstance("MD5").digest(url.getBytes("UTF-8"));
			name = String.format("%032x", new BigInteger(1, md5));
		} catch (Exception e) {
			name = Integer.toHexString(url.hashCode());
		}
		return new File(new File(context.getFilesDir(), "upgrade"), name + ".apk");
	}
}
