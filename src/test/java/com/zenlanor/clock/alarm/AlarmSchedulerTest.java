package com.zenlanor.clock.alarm;

import static com.zenlanor.clock.AlarmTestSupport.at;
import static com.zenlanor.clock.AlarmTestSupport.clockAlarm;
import static com.zenlanor.clock.AlarmTestSupport.clockOf;
import static com.zenlanor.clock.AlarmTestSupport.notification;
import static com.zenlanor.clock.AlarmTestSupport.once;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.zenlanor.clock.AlarmTestSupport;
import com.zenlanor.clock.R;
import com.zenlanor.clock.clock.Clock;
import com.zenlanor.clock.clock.ClockManager;
import com.zenlanor.clock.log.ClockSerializer;
import com.zenlanor.clock.settings.AppSettings;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.zenlanor.clock")
public class AlarmSchedulerTest {
	private Application app;
	private ClockManager manager;

	@Before
	public void setUp() {
		app = AlarmTestSupport.start(at(2099, 0, 14, 10, 0));
		manager = new ClockManager(app);
		manager.addClock(once(4097, "Evening", at(2099, 0, 14, 18, 0)));
		manager.addClock(once(4097, "Lunch", at(2099, 0, 14, 12, 0)));
	}

	private Clock stored(String label) {
		for (Clock c : manager.getEnabledClocks()) {
			if (label.equals(c.getLabel())) {
				return c;
			}
		}
		return null;
	}

	private Intent lastWidgetUpdate() {
		Intent last = null;
		for (Intent i : shadowOf(app).getBroadcastIntents()) {
			if ("com.zenlanor.clock.WIDGET_CLOCK_UPDATE".equals(i.getAction())) {
				last = i;
			}
		}
		return last;
	}

	@Test
	public void oneAlarmIsSetForTheEarliestClockAndCancelledWhenNoneIsLeft() {
		ScheduledAlarm alarm = clockAlarm(app);
		assertEquals(AlarmManager.RTC_WAKEUP, alarm.type);
		assertEquals(at(2099, 0, 14, 12, 0), alarm.triggerAtTime);
		assertEquals("Lunch", clockOf(alarm).getLabel());
		assertEquals("Lunch", notification(app, Notification.EXTRA_TITLE));
		assertTrue(notification(app, Notification.EXTRA_TEXT).startsWith("Next alarm:"));
		Intent widget = lastWidgetUpdate();
		assertEquals(1, widget.getIntExtra("update_type", 0));
		assertEquals("Lunch", ClockSerializer.deserialize(widget.getByteArrayExtra(AlarmTestSupport.RAW)).getLabel());

		manager.deleteClock(stored("Lunch").getId());
		manager.deleteClock(stored("Evening").getId());
		assertNull(clockAlarm(app));
		assertNull(notification(app, Notification.EXTRA_TITLE));
		assertNull(lastWidgetUpdate().getByteArrayExtra(AlarmTestSupport.RAW));
	}

	@Test
	public void switchedOffClockNeverRingsButStillShowsClosed() {
		manager.enableClock(stored("Lunch"), false);
		assertEquals("Evening", clockOf(clockAlarm(app)).getLabel());
		manager.enableClock(stored("Evening"), false);
		assertNull(clockAlarm(app));

		List<Clock> today = manager.getAlarmsByGroup().get(4097);
		assertEquals(2, today.size());
		assertFalse(today.get(0).isEnabled());
		assertFalse(today.get(1).isEnabled());
	}

	@Test
	public void notificationFollowsTheSetting() {
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		AppSettings settings = new AppSettings(app);
		Notification normal = shadowOf(nm).getNotification(1);
		assertTrue((normal.flags & Notification.FLAG_ONGOING_EVENT) != 0);
		assertNotEquals(Notification.PRIORITY_MIN, normal.priority);

		settings.setNotificationItem(R.id.setting_notification_item_notshow);
		AlarmScheduler.getInstance(app).refreshStatusBar();
		assertNull(shadowOf(nm).getNotification(1));

		settings.setNotificationItem(R.id.setting_notification_item_notshowicon);
		AlarmScheduler.getInstance(app).refreshStatusBar();
		Notification withoutIcon = shadowOf(nm).getNotification(1);
		assertEquals(Notification.PRIORITY_MIN, withoutIcon.priority);
		assertEquals("Lunch", withoutIcon.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
	}
}
