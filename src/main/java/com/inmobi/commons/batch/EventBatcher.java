/*
 * Collects entries in an EntryQueue and hands flushing and sending to an EventSender built over
 * that same queue and FlushPolicy. Each enqueue appends, flushes once the queue count reaches the
 * maximum queue size, then starts a new thread to send batches when the batch limit is reached or
 * the send interval has passed.
 */
package com.inmobi.commons.batch;

public final class EventBatcher {
	private FlushPolicy limits = new FlushPolicy();
	/**
	 * Starting one below Integer.MAX_VALUE makes the first shouldFlush call raise count to
	 * MAX_VALUE, which meets any int interval, so that call returns true and resets count to 0.
	 */
	private Integer count = Integer.MAX_VALUE - 1;
	EventSender sender = null;
	private EntryQueue queue = new EntryQueue();
	private EventSink listener = null;

	/**
	 * Create an EventBatcher. This is a high level utility class which provides
	 * an interface to an asynchronous queue and batcher.
	 */
	public EventBatcher(int timeout, String logLevel) {
		sender = new EventSender(timeout, logLevel, queue, this.limits);
	}

	public EventBatcher(String logLevel, JsonTransformer transformer) {
		sender = new EventSender(logLevel, queue, this.limits, transformer);
	}

	public final void setLimits(FlushPolicy limits) {
		if (limits != null) {
			this.limits = limits;
			// The sender holds its own policy reference, so both must be replaced or the two would
			// apply different limits.
			sender.limits = limits;
		}
	}

	@Override
	protected final void finalize() throws Throwable {
		sender.flushQueue();
		super.finalize();
	}

	public final void enqueue(QueueEntry entry) {
		sender.ensureInitialized();
		queue.append(entry);

		// The flush runs on the calling thread, before the batch-sending check below.
		if (queue.getCount() >= limits.getMaxQueueSize()) {
			sender.flushQueue();
		}

		// The interval check adds the send interval to the last send time and compares the sum
		// with the current time in whole seconds.
		if (sender.getBatchCount() >= limits.getMaxBatches()
				|| sender.getLastSendTime() + limits.getSendInterval() <= System.currentTimeMillis() / 1000) {
			new Thread(new Runnable() {

				@Override
				public final void run() {
					sender.sendBatches();
				}
			}).start();
			
		}
	}

	// Returns true once every limits.getCountInterval() calls
	public final boolean shouldFlush() {
		synchronized (this) {
			count = count + 1;
			if (count >= limits.getCountInterval()) {
				count = 0;
				return true;
			}

			return false;
		}

	}

}
