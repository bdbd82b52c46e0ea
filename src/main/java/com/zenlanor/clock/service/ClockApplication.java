package com.zenlanor.clock.service;

import android.app.Application;
import android.content.Context;
import android.content.Intent;

import com.zenlanor.clock.alarm.AlarmScheduler;
import com.zenlanor.clock.common.ApplicationHelper;
import com.zenlanor.clock.flurry.FlurryReporter;
import com.zenlanor.clock.log.Logger;
import com.zenlanor.clock.net.CrashReporter;
import com.zenlanor.clock.net.ServerConfig;
import com.zenlanor.clock.time.PropertiesLoader;
import com.zenlanor.clock.time.StoragePaths;

import org.apache.http.cookie.Cookie;

import java.io.File;
import java.io.PrintStream;
import java.util.Properties;

/**
 * On startup, starts ClockService, then refreshes the scheduled alarm. Uncaught exceptions are
 * written to StoragePaths.crashDir and posted to the server on the next start.
 */
public class ClockApplication extends Application {
	private static Context appContext;
	private static Cookie cookie;

	@Override
	public void onCreate() {
		super.onCreate();
		// An uncaught exception's stack trace is kept for the next start, then handed on.
		final Thread.UncaughtExceptionHandler previousHandler = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
			@Override
			public void uncaughtException(Thread thread, Throwable ex) {
				writeCrashFile(ex);
				if (previousHandler != null) {
					previousHandler.uncaughtException(thread, ex);
				}
			}
		});
		
		// load the logging switch from the properties file
		new Thread(){
			// Runs off the main thread, so Logger.enabled may change after classes have already
			// copied it into their static LOG_ENABLED. Any failure leaves logging as it was.
			@Override
			public void run() {
				try {
					final Properties appProperties = new Properties();
					final String path = StoragePaths.getPropertiesFilePath();
					PropertiesLoader.load(appProperties, new File(path));

					Logger.enabled = Boolean.valueOf(appProperties.getProperty(
							"log", "false"));
				} catch (Exception ex) {
				}
				// Posts the crash files of earlier runs; a refused one stays for the next start.
				File[] crashFiles = new File(StoragePaths.crashDir).listFiles();
				if (crashFiles != null) {
					for (File crashFile : crashFiles) {
						if (CrashReporter.uploadCrashFile(ServerConfig.baseUrl + "/crash/upload.action", crashFile)) {
							crashFile.delete();
						}
					}
				}
			}}.start();
		FlurryReporter.getInstance(this).scheduleActiveAlarm();
		
		ApplicationHelper.getInstance().init(this);

		startService(new Intent(getApplicationContext(),
				ClockService.class));

		AlarmScheduler.getInstance(getApplicationContext())
				.refreshAlarm();
	}

	public ClockApplication() {
		// Set in the constructor, so getAppContext works even before onCreate.
		appContext = this;

	}

	private static void writeCrashFile(Throwable ex) {
		try {
			File dir = new File(StoragePaths.crashDir);
			dir.mkdirs();
			PrintStream out = new PrintStream(new File(dir, "crash-" + System.currentTimeMillis() + ".txt"));
			ex.printStackTrace(out);
			out.close();
		} catch (Exception e) {
		}
	}

	public static Context getAppContext() {
		return appContext;
	}

	public static synchronized Cookie getCookie() {
		return cookie;
	}
}
