package com.inmobi.commons.batch;

import com.inmobi.commons.internal.InternalUtil;
import com.inmobi.commons.internal.Log;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Cuts the queue's entries into batches and posts each batch as JSON to {@link #endpoint}. A batch
 * is {"level": log level, "events": [entries]}, passed through the transformer when one is given;
 * it stays until a send of it succeeds (2xx).
 */
public final class EventSender {
	/**
	 * Where every batch is posted. Public and non-final, so it can be pointed at another server at
	 * runtime.
	 */
	public static String endpoint = "http://www.inmobi.example/events";

	private static final String TAG = "[InMobi]-4.5.3";
	private static final int DEFAULT_TIMEOUT = 60000;

	FlushPolicy limits;
	private final int timeout;
	private final String logLevel;
	private final EntryQueue queue;
	private final JsonTransformer transformer;
	private final List<String> batches = new ArrayList<String>();
	// Seconds; 0 until ensureInitialized starts the interval.
	private volatile long lastSendTime = 0;

	/**
	 * @param timeout connect and read timeout in milliseconds
	 */
	EventSender(int timeout, String logLevel, EntryQueue queue, FlushPolicy limits) {
		this(timeout, logLevel, queue, limits, null);
	}

	EventSender(String logLevel, EntryQueue queue, FlushPolicy limits, JsonTransformer transformer) {
		this(DEFAULT_TIMEOUT, logLevel, queue, limits, transformer);
	}

	private EventSender(int timeout, String logLevel, EntryQueue queue, FlushPolicy limits,
			JsonTransformer transformer) {
		this.timeout = timeout;
		this.logLevel = logLevel;
		this.queue = queue;
		this.limits = limits;
		this.transformer = transformer;
	}

	/**
	 * The send interval counts from the first entry.
	 */
	final void ensureInitialized() {
		if (lastSendTime == 0) {
			lastSendTime = System.currentTimeMillis() / 1000;
		}
	}

	final int getBatchCount() {
		synchronized (batches) {
			return batches.size();
		}
	}

	final long getLastSendTime() {
		return lastSendTime;
	}

	/**
	 * Moves the queue's entries into a new batch and empties the queue.
	 */
	final void flushQueue() {
		String contents = queue.getContents();
		if (contents.length() == 0) {
			return;
		}
		queue.clear();
		try {
			// The queue ends every entry with a comma.
			JSONObject batch = new JSONObject();
			batch.put("level", logLevel);
			batch.put("events", new JSONArray("[" + contents.substring(0, contents.length() - 1) + "]"));
			if (transformer != null) {
				batch = transformer.transform(batch);
			}
			synchronized (batches) {
				batches.add(batch.toString());
			}
		} catch (JSONException e) {
			Log.error(TAG, "Unable to build batch.", e);
		}
	}

	/**
	 * Flushes the queue, then posts the batches oldest first, stopping at the first that fails.
	 */
	final synchronized void sendBatches() {
		lastSendTime = System.currentTimeMillis() / 1000;
		flushQueue();
		while (true) {
			String batch;
			synchronized (batches) {
				if (batches.isEmpty()) {
					return;
				}
				batch = batches.get(0);
			}
			if (!post(batch)) {
				return;
			}
			synchronized (batches) {
				batches.remove(0);
			}
		}
	}

	private boolean post(String batch) {
		HttpURLConnection connection = null;
		try {
			connection = (HttpURLConnection) new URL(endpoint).openConnection();
			connection.setConnectTimeout(timeout);
			connection.setReadTimeout(timeout);
			connection.setRequestMethod("POST");
			connection.setDoOutput(true);
			connection.setRequestProperty("User-Agent", InternalUtil.getUserAgent());
			connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
			OutputStream out = connection.getOutputStream();
			out.write(batch.getBytes("UTF-8"));
			out.close();
			int status = connection.getResponseCode();
			Log.debug(TAG, "Batch posted, status " + status);
			return status >= 200 && status < 300;
		} catch (IOException e) {
			Log.error(TAG, "Unable to post batch.", e);
			return false;
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
	}
}
