package com.zenlanor.clock;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.zenlanor.clock.alarm.AlarmScheduler;
import com.zenlanor.clock.clock.Clock;
import com.zenlanor.clock.clock.ClockManager;
import com.zenlanor.clock.log.ClockSerializer;
import com.zenlanor.clock.net.ServerConfig;
import com.zenlanor.clock.service.AlertService;
import com.zenlanor.clock.settings.AppSettings;
import com.zenlanor.clock.storage.SqliteClockDao;
import com.zenlanor.stubserver.StubServer;

import org.junit.Assert;
import org.junit.rules.ExternalResource;
import org.junit.rules.TemporaryFolder;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Random;
import java.util.concurrent.Callable;

/**
 * What the app's tests share: a fresh start of the app's process-wide singletons, clocks and the
 * alarm AlarmManager holds for them, running the app's threads, the stand-in server on loopback,
 * opening screens and reading views.
 */
public final class AppTestSupport {
	public static final String ALERT = "com.zenlanor.clock.ALARM_ALERT";
	public static final String RAW = "com.zenlanor.clock.extra.raw";

	private AppTestSupport() {
	}

	/**
	 * Robolectric makes a new Application for each test, but the app's singletons keep what the
	 * first one gave them (a real process has only one). Drops the scheduler and the database, so
	 * they take this test's application and its empty database, and the observers that screens
	 * of earlier tests left.
	 */
	public static Application freshApp() {
		ReflectionHelpers.setStaticField(AlarmScheduler.class, "instance", null);
		ReflectionHelpers.setStaticField(SqliteClockDao.class, "instance", null);
		ClockNotifier.getInstance().deleteObservers();
		EventEditorObservable.getInstance().deleteObservers();
		return RuntimeEnvironment.getApplication();
	}

	/**
	 * freshApp at a fixed moment, with no service started yet. The test classes run with
	 * {@code @Config(instrumentedPackages = "com.zenlanor.clock")}, so the app's
	 * System.currentTimeMillis() is Robolectric's clock.
	 */
	public static Application start(long now) {
		SystemClock.setCurrentTimeMillis(now);
		Application app = freshApp();
		shadowOf(app).clearStartedServices();
		return app;
	}

	// --- clocks and their alarm ---

	/** Local time; month is Calendar's, 0 = January. */
	public static long at(int year, int month, int day, int hour, int minute) {
		Calendar c = Calendar.getInstance();
		c.clear();
		c.set(year, month, day, hour, minute);
		return c.getTimeInMillis();
	}

	public static Clock clock(int type, int typePeriod, String label, int hour, int minute) {
		Clock c = new Clock();
		c.setType(type);
		c.setTypePeriod(typePeriod);
		c.setLabel(label);
		c.setHour(hour);
		c.setMinutes(minute);
		return c;
	}

	public static Clock once(int type, String label, long time) {
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(time);
		Clock clock = clock(type, 8193, label, c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE));
		clock.setAlertTime(time);
		return clock;
	}

	/** Stores a once-only clock (alarm 4097 or office event 4098), made over a year ago. */
	public static Clock addAt(ClockManager clocks, int type, Calendar at, String label, boolean enabled,
			int aheadMinutes) {
		Clock clock = once(type, label, at.getTimeInMillis());
		clock.setTypeModel(type == 4098 ? 12290 : 0);
		clock.setEnabled(enabled);
		clock.setAheadMinutes(aheadMinutes);
		clock.setCreateTime(System.currentTimeMillis() - 400L * 24 * 60 * 60 * 1000);
		clocks.addClock(clock);
		return clock;
	}

	/** The stored clock with the label, switched on or off, or null. */
	public static Clock stored(Context context, String label) {
		for (Clock c : SqliteClockDao.getInstance(context).getAllClocks()) {
			if (label.equals(c.getLabel())) {
				return c;
			}
		}
		return null;
	}

	/** The intent with the clock serialized in it, as the app's alarm carries it. */
	public static Intent withClock(Intent intent, Clock clock) {
		return intent.putExtra(RAW, ClockSerializer.serialize(clock));
	}

	/** The one alert alarm AlarmManager holds for the clocks, or null (a cancelled sender never fires). */
	public static ScheduledAlarm clockAlarm(Context context) {
		AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		for (ScheduledAlarm alarm : shadowOf(am).getScheduledAlarms()) {
			if (ALERT.equals(shadowOf(alarm.operation).getSavedIntent().getAction())
					&& !shadowOf(alarm.operation).isCanceled()) {
				return alarm;
			}
		}
		return null;
	}

	public static Clock clockOf(ScheduledAlarm alarm) {
		return ClockSerializer.deserialize(shadowOf(alarm.operation).getSavedIntent().getByteArrayExtra(RAW));
	}

	/** AlertService started with the intent, as ClockReceiver starts it. */
	public static ServiceController<AlertService> ring(Intent intent) {
		return Robolectric.buildService(AlertService.class, intent).create().startCommand(0, 1);
	}

	/** Title or text (Notification.EXTRA_TITLE / EXTRA_TEXT) of the status-bar notification, or null. */
	public static String notification(Context context, String extra) {
		Notification n = shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE))
				.getNotification(1);
		return n == null ? null : String.valueOf(n.extras.getCharSequence(extra));
	}

	/** The last broadcast the app sent with the action, or null. */
	public static Intent lastBroadcast(Application app, String action) {
		Intent last = null;
		for (Intent i : shadowOf(app).getBroadcastIntents()) {
			if (action.equals(i.getAction())) {
				last = i;
			}
		}
		return last;
	}

	// --- the app's threads ---

	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	public static void idleFor(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	/**
	 * Runs what is queued on the main thread and on the app's background thread
	 * (BackgroundExecutor), over again, as each posts to the other: broadcasts are delivered, the
	 * widgets' background work ends and the host applies their views.
	 */
	public static void idleAll() {
		for (int round = 0; round < 3; round++) {
			idle();
			for (Looper looper : ShadowLooper.getAllLoopers()) {
				if (looper != Looper.getMainLooper()) {
					shadowOf(looper).idle();
				}
			}
		}
		idle();
	}

	/** Runs the main looper until cond holds, for at most 30 s; the app's threads work meanwhile. */
	public static void waitFor(String what, Callable<Boolean> cond) throws Exception {
		long end = System.currentTimeMillis() + 30000;
		while (true) {
			idle();
			if (cond.call()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				Assert.fail("timed out waiting for " + what);
			}
			Thread.sleep(10);
		}
	}

	/** True while a thread of one of the types (the app's checks and downloads) runs. */
	public static boolean running(Class<?>... types) {
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			for (Class<?> type : types) {
				if (type.isInstance(t) && t.isAlive()) {
					return true;
				}
			}
		}
		return false;
	}

	// --- screens ---

	/** A plain activity showing the layout, laid out. */
	public static Activity showLayout(int layout) {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		activity.setContentView(layout);
		idle();
		return activity;
	}

	/** The fragment of the type the activity shows. */
	public static <T extends Fragment> T fragment(FragmentActivity a, Class<T> cls) {
		for (Fragment f : a.getSupportFragmentManager().getFragments()) {
			if (cls.isInstance(f)) {
				return cls.cast(f);
			}
		}
		throw new AssertionError(cls.getSimpleName() + " not shown");
	}

	/** Taps the up arrow of the activity's toolbar. */
	public static void tapUpArrow(Activity activity, int toolbarId) {
		ViewGroup toolbar = (ViewGroup) activity.findViewById(toolbarId);
		for (int i = 0; i < toolbar.getChildCount(); i++) {
			if (toolbar.getChildAt(i) instanceof ImageButton) {
				toolbar.getChildAt(i).performClick();
			}
		}
		idle();
	}

	/** Opens the main window's drawer and clicks one of its items, as a user does. */
	public static void openDrawerAndClick(MainActivity main, int item) {
		DrawerLayout drawer = (DrawerLayout) main.findViewById(R.id.drawer_layout);
		drawer.openDrawer(GravityCompat.START);
		idleFor(500);
		main.findViewById(item).performClick();
		idleFor(500);
	}

	/** MainActivity with its home page. */
	public static final class Home {
		public ActivityController<MainActivity> controller;
		public MainActivity main;
		public HomeFragment home;
	}

	/**
	 * MainActivity as the launcher path leaves it, with the home page's setup done; no rate prompt
	 * over it, and the app's AsyncTasks run on the calling thread.
	 */
	public static Home openHome() {
		new AppSettings(RuntimeEnvironment.getApplication()).setScored(true);
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		Home h = new Home();
		h.controller = Robolectric.buildActivity(MainActivity.class).setup();
		h.main = h.controller.get();
		h.home = (HomeFragment) h.main.currentFragment;
		// The calendar panels are built 600 ms after the view.
		idleFor(700);
		return h;
	}

	/** The row at the position of a list, scrolled into view. */
	public static View row(RecyclerView list, int position) {
		list.scrollToPosition(position);
		idleFor(100);
		return list.findViewHolderForAdapterPosition(position).itemView;
	}

	/** Activities a test opens, destroyed after it so that none stays registered with the app. */
	public static final class Screens extends ExternalResource {
		private final List<ActivityController<?>> open = new ArrayList<ActivityController<?>>();

		public <T extends Activity> T open(Class<T> cls, Intent intent) {
			ActivityController<T> c = Robolectric.buildActivity(cls, intent).setup();
			open.add(c);
			idle();
			return c.get();
		}

		/** The controller of the i-th activity opened. */
		public ActivityController<?> get(int i) {
			return open.get(i);
		}

		public void close(int i) {
			open.remove(i).pause().stop().destroy();
		}

		@Override
		protected void after() {
			for (ActivityController<?> c : open) {
				c.pause().stop().destroy();
			}
		}
	}

	// --- views ---

	public static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	public static String text(Activity activity, int id) {
		return text(activity.getWindow().getDecorView(), id);
	}

	public static String text(Dialog dialog, int id) {
		return ((TextView) dialog.findViewById(id)).getText().toString();
	}

	/** The first view under root of the type, and with the text when it is not null; or null. */
	public static <T extends View> T find(View root, Class<T> type, String text) {
		if (type.isInstance(root) && (text == null
				|| root instanceof TextView && text.contentEquals(((TextView) root).getText()))) {
			return type.cast(root);
		}
		if (root instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) root;
			for (int i = 0; i < group.getChildCount(); i++) {
				T found = find(group.getChildAt(i), type, text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	// --- the stand-in server ---

	/**
	 * The stand-in server on loopback, in a temporary folder, with ServerConfig.baseUrl pointed at
	 * it; it offers an APK of 20000 bytes as the app's own version (1, "1.0"), so a check finds
	 * nothing newer until the test offers a release. Stopped after the test.
	 */
	public static final class StandInServer extends ExternalResource {
		public final TemporaryFolder dir = new TemporaryFolder();
		public StubServer stub;
		public File apk;
		public byte[] apkBytes;

		@Override
		protected void before() throws Throwable {
			dir.create();
			apkBytes = new byte[20000];
			new Random(7).nextBytes(apkBytes);
			apk = dir.newFile("clock-1.1.apk");
			Files.write(apk.toPath(), apkBytes);
			stub = new StubServer(dir.newFolder("server")).start();
			release(1, "1.0", "", false);
			ServerConfig.baseUrl = stub.getBaseUrl();
		}

		/** The release the server offers, with the APK. */
		public void release(long versionCode, String versionName, String description, boolean force) {
			stub.setRelease(apk, versionCode, versionName, description, force);
		}

		@Override
		protected void after() {
			stub.stop();
			dir.delete();
		}
	}
}
