package com.inmobi.commons.internal;

import android.os.Build;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

public final class InternalUtil {

	private InternalUtil() {
	}

	/**
	 * The platform's HTTP user agent; when the system property is not set, the same text the
	 * platform builds from the device's release, model and build id.
	 */
	public static String getUserAgent() {
		return System.getProperty("http.agent", "Dalvik/2.1.0 (Linux; U; Android " + Build.VERSION.RELEASE + "; "
				+ Build.MODEL + " Build/" + Build.ID + ")");
	}

	/**
	 * Copies a map turning every value into its string form. A null map gives an empty map.
	 */
	public static Map<String, String> toStringMap(Map<String, Object> map) {
		Map<String, String> result = new HashMap<String, String>();
		if (map != null) {
			for (Map.Entry<String, Object> entry : map.entrySet()) {
				result.put(entry.getKey(), String.valueOf(entry.getValue()));
			}
		}
		return result;
	}

	/**
	 * URL-encodes (UTF-8) each key=value pair and joins the pairs with the separator.
	 */
	public static String encodeParams(Map<String, Object> params, String separator) {
		StringBuilder sb = new StringBuilder();
		try {
			for (Map.Entry<String, Object> entry : params.entrySet()) {
				if (sb.length() > 0) {
					sb.append(separator);
				}
				sb.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
						.append(URLEncoder.encode(String.valueOf(entry.getValue()), "UTF-8"));
			}
		} catch (UnsupportedEncodingException e) {
			Log.error("[InMobi]-4.5.3", "Unable to encode params.", e);
		}
		return sb.toString();
	}
}
