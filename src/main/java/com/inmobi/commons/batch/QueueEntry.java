package com.inmobi.commons.batch;

import com.inmobi.commons.internal.Log;

import org.json.JSONObject;

/**
 * Pairs an event type with a JSON payload and renders them as a JSON object keyed t and v.
 */
public final class QueueEntry {
	private EventType type;
	private JSONObject payload;

	public QueueEntry(EventType type, JSONObject payload) {
		this.type = type;
		this.payload = payload;
	}

	@Override
	public final String toString() {
		JSONObject json = new JSONObject();
		try {
			json.put("t", this.type.getValue());
			json.put("v", this.payload);
		} catch (Exception e) {
			Log.error("[InMobi]-4.5.3", "Unable to log json.", e);
		}

		return json.toString();
	}

}
