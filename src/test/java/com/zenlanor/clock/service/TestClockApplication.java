package com.zenlanor.clock.service;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.robolectric.TestLifecycleApplication;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Method;

/**
 * The application Robolectric runs in tests in place of ClockApplication (it looks for "Test" +
 * the manifest's name). After each test it lets the app's background thread (BackgroundExecutor)
 * finish, so no widget work of one test runs while the next one is being set up.
 */
public class TestClockApplication extends ClockApplication implements TestLifecycleApplication {
	@Override
	public void beforeTest(Method method) {
	}

	@Override
	public void prepareTest(Object test) {
	}

	@Override
	public void afterTest(Method method) {
		for (Looper looper : ShadowLooper.getAllLoopers()) {
			if (looper != Looper.getMainLooper()) {
				shadowOf(looper).idle();
			}
		}
	}
}
