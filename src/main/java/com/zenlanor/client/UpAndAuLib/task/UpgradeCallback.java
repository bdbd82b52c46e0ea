package com.zenlanor.client.UpAndAuLib.task;

import android.content.Context;

import com.zenlanor.client.UpAndAuLib.UpdateConfig;
import com.zenlanor.client.UpAndAuLib.bean.UpgradeInfo;
import com.zenlanor.client.UpAndAuLib.util.PackageUtils;
import com.zenlanor.clock.net.ServerConfig;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Asks the server (ServerConfig.baseUrl + UpdateConfig.CHECK_PATH) about the installed version and
 * hands its answer to onResult: the info whether or not it offers a newer version, null when the
 * check failed. A thread interrupted (cancelled) before the answer arrives reports nothing.
 */
public abstract class UpgradeCallback extends Thread {
	private final Context context;

	public UpgradeCallback(Context context) {
		this.context = context;
	}

	@Override
	public void run() {
		UpgradeInfo info = check(context);
		if (!isInterrupted())
			onResult(info);
	}

	protected abstract void onResult(UpgradeInfo info);

	/**
	 * One check against the server; null on any failure (network, status other than 200, ret
	 * other than 200, unreadable answer).
	 */
	static UpgradeInfo check(Context context) {
		HttpURLConnection conn = null;
		try {
			String url = ServerConfig.baseUrl + UpdateConfig.CHECK_PATH + "?pkg="
					+ URLEncoder.encode(context.getPackageName(), "UTF-8") + "&versionCode="
					+ PackageUtils.getVersionCode(context);
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(UpdateConfig.TIMEOUT);
			conn.setReadTimeout(UpdateConfig.TIMEOUT);
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK)
				return null;
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int n;
			while ((n = in.read(buf)) > 0)
				bos.write(buf, 0, n);
			in.close();
			JSONObject json = new JSONObject(new String(bos.toByteArray(), "UTF-8"));
			if (json.optInt("ret") != 200)
				return null;
			return new UpgradeInfo(json.optLong("versionCode"), json.optString("versionName"),
					json.optString("description"), json.optLong("apkSize"), json.optString("url"),
					json.optBoolean("force"), json.optBoolean("hasUpgrade"));
		} catch (Exception e) {
			return null;
		} finally {
			if (conn != null)
				conn.disconnect();
		}
	}
}
