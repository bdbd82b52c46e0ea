/*
 * Rings a stored every-day 07:00 alarm on AlertClockActivity and checks each way out: swiping up,
 * snoozing, the snooze limit with its timeout, tapping an event, and the volume keys. setUp
 * schedules the alarm ten minutes early, takes the clock out of the scheduled AlarmManager intent,
 * then moves Robolectric's clock to 07:00, so each screen gets the clock as the alarm delivers it.
 * Dismissal is checked through the screen finishing and AlertService being the next service
 * stopped.
 */
package com.zenlanor.clock;

import static com.zenlanor.clock.AppTestSupport.idle;
import static com.zenlanor.clock.AppTestSupport.idleFor;
import static com.zenlanor.clock.AppTestSupport.at;
import static com.zenlanor.clock.AppTestSupport.clockAlarm;
import static com.zenlanor.clock.AppTestSupport.notification;
import static com.zenlanor.clock.AppTestSupport.text;
import static com.zenlanor.clock.AppTestSupport.withClock;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.content.ComponentName;
import android.content.Intent;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.zenlanor.clock.clock.Clock;
import com.zenlanor.clock.clock.ClockManager;
import com.zenlanor.clock.clock.SnoozeHelper;
import com.zenlanor.clock.service.AlertService;
import com.zenlanor.clock.settings.AppSettings;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Date;

@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.zenlanor.clock")
public class AlertClockActivityTest {
	/**
	 * 07:00 on the test day, the ringing moment.
	 */
	private final long seven = at(2099, 0, 14, 7, 0);
	private Application app;
	/** The every-day 07:00 alarm as its AlarmManager alarm carries it, ringing now. */
	private Clock ringing;

	@Before
	public void setUp() {
		app = AppTestSupport.start(at(2099, 0, 14, 6, 50));
		Clock wakeUp = AppTestSupport.clock(4097, 8194, "Wake up", 7, 0);
		// 127 ticks all seven weekday bits.
		wakeUp.setDaysOfWeek(127);
		wakeUp.setSnoozeMinutes(5);
		new ClockManager(app).addClock(wakeUp);
		ringing = AppTestSupport.clockOf(clockAlarm(app));
		SystemClock.setCurrentTimeMillis(seven);
	}

	@After
	public void finishBackgroundWork() {
		// Drains the main and background loopers so work a test started does not run into the next
		// one.
		AppTestSupport.idleAll();
	}

	private AlertClockActivity open(Clock clock) {
		AlertClockActivity screen = Robolectric.buildActivity(AlertClockActivity.class,
				withClock(new Intent(app, AlertClockActivity.class), clock)).setup().get();
		idle();
		return screen;
	}

	private void assertDismissed(AlertClockActivity screen) {
		assertTrue(screen.isFinishing());
		assertEquals(new ComponentName(app, AlertService.class), shadowOf(app).getNextStoppedService().getComponent());
	}

	@Test
	public void ringScreenShowsTheAlarmAndPushingUpDismissesIt() {
		AlertClockActivity screen = open(ringing);
		assertTrue(text(screen, R.id.now_time).endsWith("7:00"));
		assertEquals("Wake up", text(screen, R.id.clock_title));
		assertEquals(View.VISIBLE, screen.findViewById(R.id.snooze_tip).getVisibility());
		assertTrue(screen.findViewById(R.id.snooze_layout).isClickable());

		View root = screen.findViewById(R.id.alert_layout_root);
		// The swipe starts 10 px above the bottom and moves up to half height; an upward drag
		// dismisses, and the alarm is rescheduled for 07:00 the next day.
		int bottom = root.getHeight() - 10;
		root.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, bottom, 0));
		root.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_MOVE, 100, bottom / 2, 0));
		root.dispatchTouchEvent(MotionEvent.obtain(0, 100, MotionEvent.ACTION_UP, 100, bottom / 2, 0));

		assertDismissed(screen);
		assertEquals(at(2099, 0, 15, 7, 0), clockAlarm(app).triggerAtTime);
	}

	@Test
	public void snoozeRingsAgainInTheSnoozeMinutesAndCountsDown() {
		AlertClockActivity screen = open(ringing);
		screen.findViewById(R.id.snooze_layout).performClick();

		// One tap on snooze records one snooze for this clock id.
		assertEquals(1, new SnoozeHelper(app).getSnoozeCount(ringing.getId()));
		// opening the screen moves Robolectric's clock on by under a second
		assertEquals(seven + 5 * 60 * 1000, clockAlarm(app).triggerAtTime, 1000);
		// AlertService stops while the screen stays open to count down the 5 minutes; after one
		// second both the screen and the notification title show 4:59.
		assertEquals(new ComponentName(app, AlertService.class), shadowOf(app).getNextStoppedService().getComponent());
		assertFalse(screen.isFinishing());
		idleFor(1000);
		assertEquals("Next alert in 4:59", text(screen, R.id.next_alert_time));
		assertEquals("Snooze 4:59", notification(app, Notification.EXTRA_TITLE));

		// dismissing clears the snooze: the alarm goes back to tomorrow 07:00
		screen.findViewById(R.id.alert_layout_root).performClick();
		assertDismissed(screen);
		assertEquals(0, new SnoozeHelper(app).getSnoozeCount(ringing.getId()));
		assertEquals(at(2099, 0, 15, 7, 0), clockAlarm(app).triggerAtTime);
	}

	@Test
	public void afterFiveSnoozesTheButtonIsGoneAndTheTimeoutClosesTheScreen() {
		SnoozeHelper snoozes = new SnoozeHelper(app);
		// saveSnooze returns true for each of the five; with five already saved, the screen hides
		// the snooze tip and leaves the button unclickable.
		for (int i = 0; i < 5; i++) {
			assertTrue(snoozes.saveSnooze(ringing.getId(), 5));
		}
		AlertClockActivity screen = open(ringing);
		assertEquals(View.GONE, screen.findViewById(R.id.snooze_tip).getVisibility());
		assertFalse(screen.findViewById(R.id.snooze_layout).isClickable());

		AlertService alertService = AppTestSupport.ring(withClock(new Intent(app, AlertService.class), ringing)).get();
		// The screen still stands after 60 s but has finished by 180 s, and AlertService stopped
		// itself, so the ring timeout lies between those.
		idleFor(60000);
		assertFalse(screen.isFinishing());
		idleFor(120000);
		assertTrue(screen.isFinishing());
		assertTrue(shadowOf(alertService).isStoppedBySelf());
	}

	@Test
	public void eventScreenShowsTheDateAndATapDismissesIt() {
		// A once-only office event at 07:00: instead of a countdown, the screen shows its date in
		// the locale's date format, with no snooze.
		Clock dentist = AppTestSupport.once(4098, "Dentist", seven);
		AlertClockActivity screen = open(dentist);
		assertEquals(android.text.format.DateFormat.getDateFormat(app).format(new Date(seven)),
				text(screen, R.id.next_alert_time));
		assertEquals(View.GONE, screen.findViewById(R.id.snooze_tip).getVisibility());

		screen.findViewById(R.id.alert_layout_root).performClick();
		assertDismissed(screen);
	}

	@Test
	public void volumeKeysDismissOnlyWhenSetToDismiss() {
		AlertClockActivity screen = open(ringing);
		// With the default volume-key setting the key does nothing; after setVolumeItem the same
		// open screen dismisses on the next key, so the setting is read when the key arrives.
		screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN));
		assertFalse(screen.isFinishing());

		new AppSettings(app).setVolumeItem(R.id.setting_volumebutt_item_dismiss);
		screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN));
		assertDismissed(screen);
	}
}
