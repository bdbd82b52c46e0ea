package com.zenlanor.client.UpAndAuLib;

import java.util.Iterator;
import java.util.Map;
import java.util.TimerTask;

/**
 * Runs every UpdateConfig.CHECK_INTERVAL and drops from DownloadManager's table the threads that
 * have ended without removing themselves (a task that finished before it was registered, or one
 * that ended without a result).
 */
final class ThreadMonitorTask extends TimerTask {
	private final DownloadManager manager;

	ThreadMonitorTask(DownloadManager manager) {
		this.manager = manager;
	}

	@Override
	public void run() {
		synchronized (manager) {
			if (manager.threads == null)
				return;
			Iterator<Map.Entry<Long, Thread>> i = manager.threads.entrySet().iterator();
			while (i.hasNext()) {
				if (!i.next().getValue().isAlive())
					i.remove();
			}
		}
	}
}
