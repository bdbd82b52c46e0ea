/*
 * Robolectric tests of how the app's clock alarm is delivered and rescheduled. setUp starts the
 * app at 06:50, saves a repeating 07:00 clock and keeps the alarm that saving scheduled. The tests
 * fire that alarm on time or 31 minutes late, or clear every alarm and send the boot broadcast,
 * then read the started service and the next scheduled alarm.
 */
package com.zenlanor.clock.receiver;

import static com.zenlanor.clock.AppTestSupport.at;
import static com.zenlanor.clock.AppTestSupport.clockAlarm;
import static com.zenlanor.clock.AppTestSupport.idleAll;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import com.zenlanor.clock.AppTestSupport;
import com.zenlanor.clock.clock.Clock;
import com.zenlanor.clock.clock.ClockManager;
import com.zenlanor.clock.log.ClockSerializer;
import com.zenlanor.clock.service.AlertService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.zenlanor.clock")
public class ClockReceiverTest {
	private Application app;
	private ScheduledAlarm alarm;

	@Before
	public void setUp() throws Exception {
		// 06:50 is ten minutes before the clock, so the alarm kept below is today's 07:00.
		app = AppTestSupport.start(at(2099, 0, 14, 6, 50));
		Clock wakeUp = AppTestSupport.clock(4097, 8194, "Wake up", 7, 0);
		// 127 has all seven low bits set; the first test relies on this clock ringing again the
		// next day.
		wakeUp.setDaysOfWeek(127);
		new ClockManager(app).addClock(wakeUp);
		alarm = clockAlarm(app);
	}

	@Test
	public void firedAlarmStartsTheAlertServiceWithItsClock() throws Exception {
		// Moving the clock to the trigger time makes the delivery exactly on time.
		SystemClock.setCurrentTimeMillis(alarm.triggerAtTime);
		alarm.operation.send();
		idleAll();

		Intent started = shadowOf(app).getNextStartedService();
		assertEquals(new ComponentName(app, AlertService.class), started.getComponent());
		assertEquals("Wake up", ClockSerializer.deserialize(started.getByteArrayExtra(AppTestSupport.RAW)).getLabel());
		// tomorrow's alarm is already set
		assertEquals(at(2099, 0, 15, 7, 0), clockAlarm(app).triggerAtTime);
	}

	@Test
	public void alarmDeliveredMoreThanHalfAnHourLateIsDropped() throws Exception {
		// 31 * 60 * 1000 = 1,860,000 ms, one minute past the half-hour limit.
		SystemClock.setCurrentTimeMillis(alarm.triggerAtTime + 31 * 60 * 1000);
		alarm.operation.send();
		idleAll();

		assertNull(shadowOf(app).getNextStartedService());
	}

	@Test
	public void bootSetsTheNextAlarmAgain() {
		AlarmManager am = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
		// getNextScheduledAlarm removes the alarm it returns, so the empty loop drains every
		// scheduled alarm.
		while (shadowOf(am).getNextScheduledAlarm() != null) {
			// a reboot forgets every alarm
		}
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		idleAll();

		// Boot is still at 06:50, so the restored alarm is today's 07:00.
		assertEquals(at(2099, 0, 14, 7, 0), clockAlarm(app).triggerAtTime);
	}
}
