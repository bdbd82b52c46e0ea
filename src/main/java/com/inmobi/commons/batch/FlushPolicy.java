package com.inmobi.commons.batch;

/**
 * The limits EventBatcher works by: entries in the queue before they are cut into a batch, batches
 * waiting before they are sent, seconds between sends, and calls between shouldFlush answers.
 */
public final class FlushPolicy {
	private int maxQueueSize = 50;
	private int maxBatches = 5;
	private long sendInterval = 60;
	private int countInterval = 10;

	public FlushPolicy() {
	}

	public FlushPolicy(int maxQueueSize, int maxBatches, long sendInterval, int countInterval) {
		this.maxQueueSize = maxQueueSize;
		this.maxBatches = maxBatches;
		this.sendInterval = sendInterval;
		this.countInterval = countInterval;
	}

	public final int getMaxQueueSize() {
		return this.maxQueueSize;
	}

	public final int getMaxBatches() {
		return this.maxBatches;
	}

	/**
	 * In seconds.
	 */
	public final long getSendInterval() {
		return this.sendInterval;
	}

	public final int getCountInterval() {
		return this.countInterval;
	}
}
