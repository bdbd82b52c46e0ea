package com.zenlanor.clock;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;

import com.zenlanor.clock.alarm.AlarmScheduler;
import com.zenlanor.clock.clock.Clock;
import com.zenlanor.clock.log.ClockSerializer;
import com.zenlanor.clock.storage.SqliteClockDao;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.util.Calendar;

/**
 * Shared set-up for the alarm tests. The test classes run with
 * {@code @Config(instrumentedPackages = "com.zenlanor.clock")}, so the app's
 * System.currentTimeMillis() is Robolectric's clock, set here to a fixed moment.
 */
public final class AlarmTestSupport {
	public static final String ALERT = "com.zenlanor.clock.ALARM_ALERT";
	public static final String RAW = "com.zenlanor.clock.extra.raw";

	private AlarmTestSupport() {
	}

	/** Local time; month is Calendar's, 0 = January. */
	public static long at(int year, int month, int day, int hour, int minute) {
		Calendar c = Calendar.getInstance();
		c.clear();
		c.set(year, month, day, hour, minute);
		return c.getTimeInMillis();
	}

	/**
	 * Sets the clock and drops the process-wide AlarmScheduler and DAO, which keep the context
	 * of the first test that made them.
	 */
	public static Application start(long now) {
		ReflectionHelpers.setStaticField(AlarmScheduler.class, "instance", null);
		ReflectionHelpers.setStaticField(SqliteClockDao.class, "instance", null);
		SystemClock.setCurrentTimeMillis(now);
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app).clearStartedServices();
		return app;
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

	/**
	 * Runs what is queued on the main thread and on the app's background thread (BackgroundExecutor),
	 * twice over, as each posts to the other. Tests that deliver broadcasts call it last too, so the
	 * widgets' background work ends inside the test.
	 */
	public static void idleAll() {
		for (int round = 0; round < 2; round++) {
			shadowOf(Looper.getMainLooper()).idle();
			for (Looper looper : ShadowLooper.getAllLoopers()) {
				if ("AsyncHandler".equals(looper.getThread().getName())) {
					shadowOf(looper).idle();
				}
			}
		}
	}

	/** Title or text (Notification.EXTRA_TITLE / EXTRA_TEXT) of the status-bar notification, or null. */
	public static String notification(Context context, String extra) {
		Notification n = shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE))
				.getNotification(1);
		return n == null ? null : String.valueOf(n.extras.getCharSequence(extra));
	}

	public static Intent ringIntent(Context context, Clock clock) {
		return new Intent(context, AlertClockActivity.class).putExtra(RAW, ClockSerializer.serialize(clock));
	}
}
