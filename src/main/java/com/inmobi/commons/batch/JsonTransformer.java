/*
 * Hook mapping one JSON object to another, passed to EventSender.
 */
package com.inmobi.commons.batch;

import org.json.JSONObject;

public interface JsonTransformer {
	public JSONObject transform(JSONObject json);
}
