/*
 * Checks that creating the clock service puts it in the foreground with a notification id other
 * than zero.
 */
package com.zenlanor.clock.service;

import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.zenlanor.clock")
public class ClockServiceTest {

	@Test
	public void runsInTheForegroundUnderANonZeroId() {
		ClockService service = Robolectric.buildService(ClockService.class).create().get();
		// Zero is also the value read if the service never went to the foreground, so this checks
		// both.
		assertNotEquals(0, shadowOf(service).getLastForegroundNotificationId());
	}
}
