package com.inmobi.commons.batch;

import com.inmobi.commons.internal.Log;

/**
 * A simple thread-safe queue abstraction
 * The class implements an infinite vector of strings accessible in a thread-safe way
 * 
 *
 */
public final class EntryQueue {
	private final StringBuffer buffer = new StringBuffer();
	private long count = 0;

	final long getCount() {
		return count;
	}

	public final void append(QueueEntry entry) {
		synchronized (buffer) {
			// Every entry is followed by a comma, so non-empty contents always end with a trailing
			// comma.
			buffer.append(entry.toString()).append(',');
			count++;
		}
	}

	public final String getContents() {
		Log.debug("[InMobi]-4.5.3", "Reading from queue");
		synchronized (buffer) {
			return buffer.toString();
		}
	}

	public final void clear() {
		Log.debug("[InMobi]-4.5.3", "Resetting queue");
		synchronized (buffer) {
			buffer.setLength(0);
			this.count = 0;
		}
	}
}
