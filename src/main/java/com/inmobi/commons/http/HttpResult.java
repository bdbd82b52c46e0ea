/*
 * Carries an HTTP response: either a body alone, or URL, status code and headers, depending on the
 * constructor used.
 */
package com.inmobi.commons.http;

import java.util.List;
import java.util.Map;

public final class HttpResult {
	 

	/**
	 * Fields the chosen constructor does not set keep these defaults; package-private access lets
	 * same-package code fill them directly.
	 */
	String url = null;
	int statusCode = 0;
	ResponseBody body = null;
	Map<String, List<String>> headers = null;
	
	public HttpResult(ResponseBody body) {
		super();
		this.body = body;
	}

	public HttpResult(String url, int statusCode,
			Map<String, List<String>> headers) {
		super();
		this.url = url;
		this.statusCode = statusCode;
		this.headers = headers;
	}

	
	/*
	 * Getters
	 */
	public final int getStatusCode() {
		return this.statusCode;
	}

	public final String getUrl() {
		return this.url;
	}

	public final ResponseBody getBody() {
		return this.body;
	}

	public final Map<String, List<String>> getHeaders() {
		return this.headers;
	}

}
