/*
 * Checks where HttpRequest puts its params: a GET form-encodes them into the query string and has
 * no body, while a POST puts them in the body as form text or JSON, depending on the BodyFormat.
 * Default params such as sdk-version and ts sit beside the subclass's own.
 */
package com.inmobi.commons.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HttpRequestTest {

	private static final class SearchRequest extends HttpRequest {
		SearchRequest(int bodyFormat, HttpMethod method) {
			super("http://127.0.0.1/search", bodyFormat, method);
			// The space and ampersand expose the encoding: form text carries "a+b%26c", while JSON
			// keeps "a b&c" as it is.
			params.put("q", "a b&c");
		}
	}

	@Test
	public void getRequestCarriesParamsInTheQueryAndTheUserAgent() {
		SearchRequest request = new SearchRequest(BodyFormat.FORM, HttpMethod.GET);

		assertEquals("http://127.0.0.1/search", request.getUrl());
		String query = request.getQueryParams();
		assertTrue(query, query.contains("q=a+b%26c"));
		assertTrue(query, query.contains("sdk-version=4.5.3"));
		assertNull(request.getPostBody());
		assertFalse(HttpRequest.getGlobalHeaders().get("User-Agent").isEmpty());
	}

	@Test
	public void postEncodesTheBodyAsFormOrJson() throws Exception {
		SearchRequest form = new SearchRequest(BodyFormat.FORM, HttpMethod.POST);
		assertNull(form.getQueryParams());
		assertTrue(form.getPostBody().contains("q=a+b%26c"));

		SearchRequest json = new SearchRequest(BodyFormat.JSON, HttpMethod.POST);
		JSONObject body = new JSONObject(json.getPostBody());
		assertEquals("a b&c", body.getString("q"));
		assertEquals("4.5.3", body.getString("sdk-version"));

		// resetParams empties the map, so the body is "{}"; initParams then restores only defaults
		// such as "ts", not the "q" that the constructor added.
		json.resetParams();
		assertEquals("{}", json.getPostBody());
		json.initParams();
		body = new JSONObject(json.getPostBody());
		assertFalse(body.has("q"));
		assertTrue(body.has("ts"));
	}
}
