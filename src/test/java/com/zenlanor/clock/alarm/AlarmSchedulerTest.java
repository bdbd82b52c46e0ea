/*
 * Checks that the one clock alarm, the status bar notification and the widget update broadcast all
 * follow the earliest enabled clock. setUp fixes the time at 10:00 on 14 January 2099 (month 0 is
 * January in Calendar) and stores Evening at 18:00, then Lunch at 12:00, so Lunch is due first.
 * Each test deletes clocks, switches them off or changes the notification setting, then reads back
 * what AppTestSupport's helpers find in the shadowed AlarmManager, NotificationManager and sent
 * broadcasts.
 */
package com.zenlanor.clock.alarm;

import static com.zenlanor.clock.AppTestSupport.RAW;
import static com.zenlanor.clock.AppTestSupport.at;
import static com.zenlanor.clock.AppTestSupport.clockAlarm;
import static com.zenlanor.clock.AppTestSupport.clockOf;
import static com.zenlanor.clock.AppTestSupport.lastBroadcast;
import static com.zenlanor.clock.AppTestSupport.notification;
import static com.zenlanor.clock.AppTestSupport.once;
import static com.zenlanor.clock.AppTestSupport.stored;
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

import com.zenlanor.clock.AppTestSupport;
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
		app = AppTestSupport.start(at(2099, 0, 14, 10, 0));
		manager = new ClockManager(app);
		manager.addClock(once(4097, "Evening", at(2099, 0, 14, 18, 0)));
		manager.addClock(once(4097, "Lunch", at(2099, 0, 14, 12, 0)));
	}

	/**
	 * The latest widget update broadcast; it is still found after the last clock is deleted, only
	 * without the clock bytes under RAW.
	 */
	private Intent lastWidgetUpdate() {
		return lastBroadcast(app, "com.zenlanor.clock.WIDGET_CLOCK_UPDATE");
	}

	@Test
	public void oneAlarmIsSetForTheEarliestClockAndCancelledWhenNoneIsLeft() {
		// Lunch wins because 12:00 is earlier than 18:00, though Evening was added first.
		ScheduledAlarm alarm = clockAlarm(app);
		assertEquals(AlarmManager.RTC_WAKEUP, alarm.type);
		assertEquals(at(2099, 0, 14, 12, 0), alarm.triggerAtTime);
		assertEquals("Lunch", clockOf(alarm).getLabel());
		assertEquals("Lunch", notification(app, Notification.EXTRA_TITLE));
		assertTrue(notification(app, Notification.EXTRA_TEXT).startsWith("Next alarm:"));
		Intent widget = lastWidgetUpdate();
		// The broadcast carries update_type 1 and the next clock as bytes that ClockSerializer
		// turns back into a Clock.
		assertEquals(1, widget.getIntExtra("update_type", 0));
		assertEquals("Lunch", ClockSerializer.deserialize(widget.getByteArrayExtra(RAW)).getLabel());

		// With both clocks deleted none is left to ring, so the alarm, the notification title and
		// the widget's clock bytes are all gone.
		manager.deleteClock(stored(app, "Lunch").getId());
		manager.deleteClock(stored(app, "Evening").getId());
		assertNull(clockAlarm(app));
		assertNull(notification(app, Notification.EXTRA_TITLE));
		assertNull(lastWidgetUpdate().getByteArrayExtra(RAW));
	}

	@Test
	public void switchedOffClockNeverRingsButStillShowsClosed() {
		// Switching Lunch off moves the alarm on to Evening; switching Evening off too cancels it.
		manager.enableClock(stored(app, "Lunch"), false);
		assertEquals("Evening", clockOf(clockAlarm(app)).getLabel());
		manager.enableClock(stored(app, "Evening"), false);
		assertNull(clockAlarm(app));

		// Disabled clocks are still listed in group 4097, each with isEnabled false.
		List<Clock> today = manager.getAlarmsByGroup().get(4097);
		assertEquals(2, today.size());
		assertFalse(today.get(0).isEnabled());
		assertFalse(today.get(1).isEnabled());
	}

	@Test
	public void notificationFollowsTheSetting() {
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		AppSettings settings = new AppSettings(app);
		// With the default setting, notification id 1 is ongoing and not at minimum priority.
		Notification normal = shadowOf(nm).getNotification(1);
		assertTrue((normal.flags & Notification.FLAG_ONGOING_EVENT) != 0);
		assertNotEquals(Notification.PRIORITY_MIN, normal.priority);

		// The setter takes the radio button id; refreshStatusBar is called after each change
		// before the notification is read back.
		settings.setNotificationItem(R.id.setting_notification_item_notshow);
		AlarmScheduler.getInstance(app).refreshStatusBar();
		assertNull(shadowOf(nm).getNotification(1));

		// The no-icon choice keeps the notification, still titled with the next clock, but drops
		// it to minimum priority.
		settings.setNotificationItem(R.id.setting_notification_item_notshowicon);
		AlarmScheduler.getInstance(app).refreshStatusBar();
		Notification withoutIcon = shadowOf(nm).getNotification(1);
		assertEquals(Notification.PRIORITY_MIN, withoutIcon.priority);
		assertEquals("Lunch", withoutIcon.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
	}
}
