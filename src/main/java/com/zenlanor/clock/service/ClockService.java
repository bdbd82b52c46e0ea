/*
 * A sticky service that keeps a blank notification with id 2 up for its whole life. onCreate looks
 * up startForeground and stopForeground by reflection. If they exist, it runs the service in the
 * foreground; if not, it only posts the notification. onDestroy undoes whichever path onCreate
 * took.
 */
package com.zenlanor.clock.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class ClockService extends Service {
	/**
	 * Parameter types given to getMethod to find startForeground(int, Notification).
	 */
	private static final Class[] START_FOREGROUND_SIGNATURE = new Class[] {
			int.class, Notification.class };

	private static final Class[] STOP_FOREGROUND_SIGNATURE = new Class[] { boolean.class };

	private NotificationManager notificationManager;
	private Method startForegroundMethod;
	private Method stopForegroundMethod;
	/**
	 * Reused argument arrays, each filled just before its invoke call.
	 */
	private Object[] startForegroundArgs = new Object[2];
	private Object[] stopForegroundArgs = new Object[1];

	@Override
	public void onCreate() {

		super.onCreate();

		notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

		try {
			startForegroundMethod = getClass().getMethod("startForeground",
					START_FOREGROUND_SIGNATURE);
			stopForegroundMethod = getClass().getMethod("stopForeground",
					STOP_FOREGROUND_SIGNATURE);
		} catch (NoSuchMethodException e) {
			// Running on an older platform.
			startForegroundMethod = stopForegroundMethod = null;
		}

		// A bare Notification with no icon, text or intent set.
		Notification notification = new Notification();

		if (startForegroundMethod != null) {
			// The platform rejects id 0; id 2 is the same id the fallback uses in notify and cancel,
			// apart from NotificationHelper's id 1.
			startForegroundArgs[0] = Integer.valueOf(2);
			startForegroundArgs[1] = notification;

			try {
				startForegroundMethod.invoke(this, startForegroundArgs);
			} catch (InvocationTargetException e) {
				// Should not happen.
				Log.w("ClockService", "Unable to invoke startForeground", e);
			} catch (IllegalAccessException e) {
				// Should not happen.
				Log.w("ClockService", "Unable to invoke startForeground", e);
			}
		} else {
			// Fall back on the old API.
			notificationManager.notify(2, notification);
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(final Intent intent, int flags, int startId) {
		flags = START_STICKY;
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		if (stopForegroundMethod != null) {
			// Passing true also removes the foreground notification.
			stopForegroundArgs[0] = Boolean.TRUE;
			try {
				stopForegroundMethod.invoke(this, stopForegroundArgs);
			} catch (InvocationTargetException e) {
				// Should not happen.
				Log.w("ClockService", "Unable to invoke stopForeground", e);
			} catch (IllegalAccessException e) {
				// Should not happen.
				Log.w("ClockService", "Unable to invoke stopForeground", e);
			}

			// The return skips cancel, because stopForeground(true) has already removed the
			// notification.
			return;
		}

		// Fall back on the old API.
		notificationManager.cancel(2);

	}

}
