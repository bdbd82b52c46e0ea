/*
 * Robolectric tests of the alert service as it rings a clock. setUp starts the app at 07:00 and
 * builds a daily clock with id 7, a five-minute snooze and volume 60. Each test registers media
 * info or failures with ShadowMediaPlayer, rings the clock through the ring helper and then
 * advances time. It checks the player, stream volume, vibration, alert screen, notification and
 * the snooze or killed broadcasts. After each test, background work is run to the end.
 */
package com.zenlanor.clock.service;

import static com.zenlanor.clock.AppTestSupport.idleFor;
import static com.zenlanor.clock.AppTestSupport.RAW;
import static com.zenlanor.clock.AppTestSupport.at;
import static com.zenlanor.clock.AppTestSupport.lastBroadcast;
import static com.zenlanor.clock.AppTestSupport.notification;
import static com.zenlanor.clock.AppTestSupport.withClock;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Vibrator;

import com.zenlanor.clock.AppTestSupport;
import com.zenlanor.clock.AlertClockActivity;
import com.zenlanor.clock.clock.Clock;
import com.zenlanor.clock.clock.SnoozeHelper;
import com.zenlanor.clock.log.ClockSerializer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;
import org.robolectric.shadows.util.DataSource;

import java.io.IOException;

@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.zenlanor.clock")
public class AlertServiceTest {
	private Application app;
	private Clock wakeUp;

	@Before
	public void setUp() {
		app = AppTestSupport.start(at(2099, 0, 14, 7, 0));
		wakeUp = AppTestSupport.clock(4097, 8194, "Wake up", 7, 0);
		wakeUp.setId(7);
		wakeUp.setDaysOfWeek(127);
		wakeUp.setSnoozeMinutes(5);
		wakeUp.setVolume(60);
	}

	@After
	public void finishBackgroundWork() {
		// Runs pending background work so that none of it spills into the next test.
		AppTestSupport.idleAll();
	}

	private ServiceController<AlertService> ring(Clock clock) {
		return AppTestSupport.ring(withClock(new Intent(app, AlertService.class), clock));
	}

	@Test
	public void ringsRisingWithVibrationShowsTheScreenAndSnoozesAfterAMinute() {
		Uri tone = Uri.parse("content://media/internal/audio/media/12");
		// Without media info for this URI the shadow player cannot prepare it; 30000 ms is the
		// tone's length.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, tone), new MediaInfo(30000, 0));
		wakeUp.setAlert(tone.toString());
		wakeUp.setCrescendo(true);
		wakeUp.setVibrate(true);
		AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
		// This volume of 4 is what destroying the service must restore, as checked at the end of
		// the test.
		audio.setStreamVolume(AudioManager.STREAM_ALARM, 4, 0); // the phone's own alarm volume

		ServiceController<AlertService> controller = ring(wakeUp);
		MediaPlayer player = controller.get().mediaPlayer;
		assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(player).getState());
		assertEquals(tone, shadowOf(player).getSourceUri());
		assertTrue(player.isLooping());
		assertEquals(AudioManager.STREAM_ALARM, shadowOf(player).getTheAudioStreamType());
		// With crescendo the stream drops to 1 at the start, whatever the phone's volume was.
		assertEquals(1, audio.getStreamVolume(AudioManager.STREAM_ALARM)); // crescendo starts low
		Vibrator vibrator = (Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE);
		assertArrayEquals(new long[] { 500, 500 }, shadowOf(vibrator).getPattern());

		Intent screen = shadowOf(app).getNextStartedActivity();
		assertEquals(new ComponentName(app, AlertClockActivity.class), screen.getComponent());
		assertEquals("Wake up", ClockSerializer.deserialize(screen.getByteArrayExtra(RAW)).getLabel());
		assertEquals("Wake up", notification(app, Notification.EXTRA_TITLE));
		assertEquals("Tap to open the alarm screen", notification(app, Notification.EXTRA_TEXT));

		// the volume rises to 60% over ten seconds
		idleFor(11000);
		// The clock's 60 is a percentage of the stream maximum, rounded up; a maximum of 7 would
		// give ceil(4.2) = 5.
		int loud = (int) Math.ceil(audio.getStreamMaxVolume(AudioManager.STREAM_ALARM) * 0.6);
		assertEquals(loud, audio.getStreamVolume(AudioManager.STREAM_ALARM));
		assertNull(lastBroadcast(app, "com.zenlanor.clock.snooze"));
		// 11000 + 49000 ms makes a full minute of ringing, which is when the snooze broadcast is
		// expected.
		idleFor(49000);
		assertNotNull(lastBroadcast(app, "com.zenlanor.clock.snooze"));

		controller.destroy();
		assertEquals(4, audio.getStreamVolume(AudioManager.STREAM_ALARM));
		assertTrue(shadowOf(vibrator).isCancelled());
	}

	@Test
	public void withTheSoundAndTheDefaultToneGoneTheBundledRingLoopsOnTheAlarmStream() {
		Uri gone = Uri.parse("content://media/external/audio/media/404");
		// The clock's own tone and the default alarm tone both fail to load. The provider on the
		// next line gives every other source a length of 500 ms, so only the bundled tone can be
		// prepared.
		ShadowMediaPlayer.addException(DataSource.toDataSource(app, gone), new IOException("deleted"));
		ShadowMediaPlayer.addException(DataSource.toDataSource(app, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM)),
				new IOException("no default tone"));
		ShadowMediaPlayer.setMediaInfoProvider(source -> new MediaInfo(500, 0));
		wakeUp.setAlert(gone.toString());

		MediaPlayer player = ring(wakeUp).get().mediaPlayer;
		assertTrue(shadowOf(player).isPrepared());
		assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(player).getState());
		assertTrue(player.isLooping());
		assertEquals(AudioManager.STREAM_ALARM, shadowOf(player).getTheAudioStreamType());
	}

	@Test
	public void aTimeoutAtTheSnoozeLimitClearsTheCountSoTheNextRingSnoozesAgain() {
		ShadowMediaPlayer.setMediaInfoProvider(source -> new MediaInfo(30000, 0));
		SnoozeHelper snoozes = new SnoozeHelper(app);
		// Fills the snooze count of clock 7 up to the limit; each save must still succeed.
		for (int i = 0; i < SnoozeHelper.MAX_AUTO_COUNT; i++) {
			assertTrue(snoozes.saveSnooze(wakeUp.getId(), 5));
		}
		// Clock 17 must keep its entry when clock 7's entry is cleared.
		assertTrue(snoozes.saveSnooze(17, 5)); // another clock, its id ending in 7
		ServiceController<AlertService> controller = ring(wakeUp);
		// 180000 ms is three minutes of ringing. At the limit the timeout sends the killed
		// broadcast instead of a snooze.
		idleFor(180000);
		assertNull(lastBroadcast(app, "com.zenlanor.clock.snooze"));
		assertNotNull(lastBroadcast(app, "com.zenlanor.clock.killed"));
		assertEquals(0, snoozes.getSnoozeCount(wakeUp.getId()));
		// Only clock 17's entry is left in the stored id list.
		assertEquals("17|", app.getSharedPreferences(SnoozeHelper.SNOOZE_PREFERENCE_FILE, Context.MODE_PRIVATE)
				.getString(SnoozeHelper.SNOOZE_CLOCK_IDS, null));
		controller.destroy();

		// With the count cleared, a new ring snoozes again after one minute.
		ring(wakeUp);
		idleFor(60000);
		assertNotNull(lastBroadcast(app, "com.zenlanor.clock.snooze"));
	}
}
