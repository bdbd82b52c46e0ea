package com.inmobi.commons.batch;

/**
 * The kind of a queued event, written as "t" in the entry's JSON.
 */
public final class EventType {
	private final int value;

	public EventType(int value) {
		this.value = value;
	}

	public final int getValue() {
		return this.value;
	}
}
