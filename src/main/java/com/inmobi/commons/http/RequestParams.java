package com.inmobi.commons.http;

import java.util.Map;

/**
 * The params every request starts with: the SDK version and the time the params were filled.
 */
final class RequestParams {

	private RequestParams() {
	}

	/**
	 * Adds the extra params when given, and the default params when withDefaults is set.
	 */
	static void fillParams(Map<String, Object> params, Map<String, Object> extra, boolean withDefaults) {
		if (extra != null) {
			params.putAll(extra);
		}
		if (withDefaults) {
			params.put("sdk-version", "4.5.3");
			params.put("ts", System.currentTimeMillis());
		}
	}

	static void resetParams(Map<String, Object> params) {
		params.clear();
	}

	/**
	 * Drops every param and starts again from the defaults.
	 */
	static void initParams(Map<String, Object> params) {
		resetParams(params);
		fillParams(params, null, true);
	}
}
