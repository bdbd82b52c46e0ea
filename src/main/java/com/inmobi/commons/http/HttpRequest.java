/*
 * Holds a URL, method, body format, retry count and a parameter map filled through RequestParams.
 * The map is encoded as a form string or JSON and goes in the query for GET and in the body
 * otherwise. A static header map carrying the User-Agent is shared by all requests and rebuilt by
 * each constructor, so getGlobalHeaders reflects the latest construction.
 */
package com.inmobi.commons.http;

import com.inmobi.commons.internal.InternalUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * HttpRequest defines an HTTP Request. It holds common data - for example,
 * the URL of the request, and what format the body will be.
 */
public class HttpRequest {
	/**
	 * Default field names
	 */
	private final String userAgentKey = "User-Agent";

	/**
	 * Members
	 */
	private String url = null;
	private HttpMethod method = HttpMethod.POST;
	private int retries = 0;
	private int bodyFormat = BodyFormat.FORM;

	protected HashMap<String, Object> params = new HashMap<String, Object>();

	protected static HashMap<String, Object> globalHeaders;

	public HttpRequest(String url, int bodyFormat, HttpMethod method) {
		// Every new request re-creates the global headers shared by all requests
		globalHeaders = new HashMap<String, Object>();
		// The params map is filled before the constructor's arguments are stored.
		RequestParams.fillParams(params, null, true);
		globalHeaders.put(userAgentKey, InternalUtil.getUserAgent());

		this.bodyFormat = bodyFormat;
		this.url = url;
		this.method = method;
	}

	private String encodeBody() {

		String str = null;

		Map<String, String> map = InternalUtil.toStringMap(params);

		// Any format other than FORM or JSON yields null.
		if (this.bodyFormat == BodyFormat.FORM) {
			// Form encoding works on the raw params map with "&" between pairs, while JSON is
			// built from the string-converted map.
			str = InternalUtil.encodeParams(params, "&");
		} else if (this.bodyFormat == BodyFormat.JSON) {
			str = new JSONObject(map).toString();
		}

		return str;
	}

	protected String getPostBody() {
		// GET requests carry no body; getQueryParams is the mirror case.
		return (this.method == HttpMethod.GET) ? null : encodeBody();
	}

	protected final String getQueryParams() {
		return (this.method == HttpMethod.GET) ? encodeBody() : null;
	}

	/**
	 * Getters and Setters
	 */
	protected final String getUrl() {
		return this.url;
	}

	protected void setUrl(String v) {
		// Null or whitespace-only URLs are ignored, keeping the previous value.
		if ((v != null) && (!"".equals(v.trim()))) {
			this.url = v;
		}
	}

	protected final HttpMethod getMethod() {
		return this.method;
	}

	public final int getRetries() {
		return this.retries;
	}

	public final void setRetries(int v) {
		this.retries = v;
	}

	public static Map<String, String> getGlobalHeaders() {
		return InternalUtil.toStringMap(globalHeaders);
	}

	public final void resetParams() {
		RequestParams.resetParams(params);
	}

	public final void initParams() {
		RequestParams.initParams(this.params);
	}

}
