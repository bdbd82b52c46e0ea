package com.zenlanor.clock;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zenlanor.clock.alarm.AlarmScheduler;
import com.zenlanor.clock.net.ServerConfig;
import com.zenlanor.clock.storage.SqliteClockDao;
import com.zenlanor.stubserver.StubServer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.concurrent.Callable;

/**
 * Test plumbing for the start, about, help and feedback tests: the stand-in server on loopback,
 * waiting for work that runs on the app's own threads, and finding views by text.
 */
final class StartTestSupport {

	private StartTestSupport() {
	}

	/**
	 * Starts the stand-in server in dir, offering a release with the app's own version (so the
	 * launch check finds nothing newer), and points the app at it.
	 */
	static StubServer startServer(File dir) throws IOException {
		dir.mkdirs();
		StubServer server = new StubServer(dir).start();
		File apk = new File(dir, "clock-1.0.apk");
		FileOutputStream out = new FileOutputStream(apk);
		out.write(new byte[] { 'P', 'K', 3, 4 });
		out.close();
		server.setRelease(apk, 1, "1.0", "", false);
		ServerConfig.baseUrl = server.getBaseUrl();
		return server;
	}

	/**
	 * Robolectric makes a new Application for each test, but the app's singletons keep the
	 * context of the first one (as they would in a real process, which has only one). Dropping
	 * the scheduler's and the database's singletons makes them take this test's application.
	 */
	static void forgetEarlierApplications() throws Exception {
		for (Class<?> c : new Class<?>[] { AlarmScheduler.class, SqliteClockDao.class }) {
			Field f = c.getDeclaredField("instance");
			f.setAccessible(true);
			f.set(null, null);
		}
	}

	/** Runs the main looper until cond holds; the app's threads do the work meanwhile. */
	static void waitFor(String what, Callable<Boolean> cond) throws Exception {
		long end = System.currentTimeMillis() + 15000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (cond.call()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				fail("timed out waiting for " + what);
			}
			Thread.sleep(10);
		}
	}

	/** Waits for the activity to start another one, advancing the clock a second at a time. */
	static Intent waitForStartedActivity(final Activity activity) throws Exception {
		final Intent[] started = new Intent[1];
		waitFor("an activity started by " + activity.getClass().getSimpleName(), new Callable<Boolean>() {
			@Override
			public Boolean call() {
				started[0] = shadowOf(activity).getNextStartedActivity();
				if (started[0] == null) {
					shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
					started[0] = shadowOf(activity).getNextStartedActivity();
				}
				return started[0] != null;
			}
		});
		return started[0];
	}

	/** Opens the main window's drawer and clicks one of its items, as a user does. */
	static void openDrawerAndClick(MainActivity main, int item) {
		DrawerLayout drawer = (DrawerLayout) main.findViewById(R.id.drawer_layout);
		drawer.openDrawer(GravityCompat.START);
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(500));
		main.findViewById(item).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(500));
	}

	/** The first view under root whose text is text, or null. */
	static View findByText(View root, String text) {
		if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) {
			return root;
		}
		if (root instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) root;
			for (int i = 0; i < group.getChildCount(); i++) {
				View found = findByText(group.getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
