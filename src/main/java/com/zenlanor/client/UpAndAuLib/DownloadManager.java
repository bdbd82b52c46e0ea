/*
 * Singleton that starts upgrade-check and download worker threads, keeps each running thread in a
 * map keyed by its thread id, and lets callers cancel one by that id. setContext resets state: it
 * cancels every tracked thread, replaces the map and restarts a Timer running ThreadMonitorTask
 * every UpdateConfig.CHECK_INTERVAL ms. Each start method starts its thread, registers it and
 * returns its id; the thread's result or completion callback unregisters it before notifying the
 * listener.
 */
package com.zenlanor.client.UpAndAuLib;

import android.content.Context;
import android.text.TextUtils;

import com.zenlanor.client.UpAndAuLib.auxiliary.AuxiliaryFetcher;
import com.zenlanor.client.UpAndAuLib.bean.UpgradeInfo;
import com.zenlanor.client.UpAndAuLib.task.DownloadCallback;
import com.zenlanor.client.UpAndAuLib.task.DownloadTask;
import com.zenlanor.client.UpAndAuLib.task.UpgradeCallback;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Timer;

/**
 * 
 * 下载更新软件工具类
 */
public final class DownloadManager {

	private static DownloadManager instance = null;

	public static DownloadManager getInstance() {
		if (instance == null)
			synchronized (DownloadManager.class) {
				if (instance == null)
					instance = new DownloadManager();
			}
		return instance;
	}

	private DownloadManager() {
	}

	Context context;

	public DownloadManager setContext(Context context) {
		this.context = context;
		// Ids are copied to a separate list first because cancelTask removes entries from the map,
		// which would break iterating its keySet directly.
		if (threads != null && threads.size() > 0) {
			List<Long> cancellist = new ArrayList<Long>();
			cancellist.addAll(threads.keySet());
			for (int i = 0; i < cancellist.size(); i++) {
				cancelTask(cancellist.get(i));
			}
		}
		if (timer != null)
			timer.cancel();
		// A fresh map and Timer replace the old ones; the monitor task is given this manager.
		threads = new HashMap<Long, Thread>();
		timer = new Timer();
		timer.scheduleAtFixedRate(new ThreadMonitorTask(this), 0, UpdateConfig.CHECK_INTERVAL);
		return this;
	}

	private Timer timer;

	Map<Long, Thread> threads;

	private synchronized void putThread(Long id, Thread value) {
		if (threads == null)
			threads = new HashMap<Long, Thread>();
		if (id != null)
			threads.put(id, value);
	}

	private synchronized Thread removeThreadById(Long id) {
		if (threads != null && threads.containsKey(id)) {
			return threads.remove(id);
		} else {
			return null;
		}
	}

	private synchronized void removeThread(Thread thread) {
		if (threads != null && threads.containsValue(thread)) {
			// The map is keyed by id, so removal by thread scans all entries; removing through the
			// iterator keeps the scan valid and drops every entry holding this thread.
			Iterator<Map.Entry<Long, Thread>> i = threads.entrySet().iterator();
			while (i.hasNext()) {
				Map.Entry<Long, Thread> entry = i.next();
				if (entry.getValue().equals(thread))
					i.remove();
			}
		}
	}

	public long startDownload(Context context,
			final DownloadListener listener) {
		// The listener gets the UpgradeInfo exactly as the callback delivers it, after the thread
		// has been unregistered.
		Thread t = new UpgradeCallback(context) {

			@Override
			protected void onResult(UpgradeInfo info) {
				removeThread(this);
				if (listener != null)
					listener.onCheckResult(info);
			}
		};
		t.start();
		putThread(t.getId(), t);
		return t.getId();
	}

	/**
	 * 异步下载升级信息
	 * 
	 * @param listener
	 *            下载监听
	 */
	public long startDownloadAsync(Context context,
			final DownloadListener listener) {
		// Same pattern as startDownload, with DownloadCallback as the worker.
		Thread t = new DownloadCallback(context) {

			@Override
			protected void onResult(UpgradeInfo info) {
				removeThread(this);
				if (listener != null)
					listener.onCheckResult(info);
			}
		};
		t.start();
		putThread(t.getId(), t);
		return t.getId();
	}

	/**
	 * 返回下载后解析的下载地址
	 */
	public static String getDownloadedApkPath(Context context, UpgradeInfo info) {
		String url = info.getUrl();
		long length = info.getApkSize();
		// A null or empty URL returns null without building a fetcher; otherwise the result is the
		// fetched object's local path, or null when fetch returns null.
		if (TextUtils.isEmpty(url)) {
			return null;
		} else {
			AuxiliaryFetcher found = new AuxiliaryFetcher(
					context, url, length).fetch();
			return found != null ? found.getLocalPath() : null;
		}
	}

	/**
	 * 带进度的下载升级信息
	 * 
	 * @param info
	 *            升级信息
	 * @param progressListener
	 *            进度监听
	 */
	public long startDownloadWithProgress(Context context, UpgradeInfo info,
			final ProgressListener progressListener) {
		Thread t = new DownloadTask(context, info) {

			@Override
			protected void onProgress(long progress, long max) {
				if (progressListener != null)
					progressListener.onProgress(progress, max);
			}

			@Override
			protected void onComplete(String localFullPath) {
				removeThread(this);
				if (progressListener != null)
					progressListener.onComplete(localFullPath);
        // After the listener is told, the file is made readable by all users and its parent
        // directory readable and searchable by all; any exception here is swallowed so completion
        // handling is not cut short.
        try {
          new File(localFullPath).setReadable(true, false);
        } catch (Exception e) {
        }

        try {
          File parent = new File(localFullPath).getParentFile();
          if (parent != null) {
            parent.setReadable(true, false);
            parent.setExecutable(true, false);
          }
        } catch (Exception e) {
        }
			}
		};
		t.start();
		putThread(t.getId(), t);
		return t.getId();
	}

	/**
	 * 取消下载
	 * 
	 * @param id
	 *            任务id
	 */
	public void cancelTask(long id) {
		// Unregisters first, then interrupts only a thread still alive; an unknown id does
		// nothing.
		Thread thread = removeThreadById(id);
		if (thread != null && thread.isAlive())
			thread.interrupt();
	}

}
