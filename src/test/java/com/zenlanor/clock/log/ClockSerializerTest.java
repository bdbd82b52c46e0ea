/*
 * Gives a Clock non-default values in its fields, packs it into an Intent extra through
 * AppTestSupport.withClock and sends it through a Parcel the way Android passes intents. The clock
 * read back with ClockSerializer must match the one sent in toString and in its alert URI.
 * deserialize must also return null for a byte array it cannot read and for the null a missing
 * extra gives.
 */
package com.zenlanor.clock.log;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Intent;
import android.os.Parcel;

import com.zenlanor.clock.AppTestSupport;
import com.zenlanor.clock.clock.Clock;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.zenlanor.clock")
public class ClockSerializerTest {

	@Test
	public void clockSurvivesTheByteRoundTripThroughAnIntent() {
		Clock clock = AppTestSupport.clock(4098, 8196, "Anniversary", 19, 45);
		clock.setId(12);
		clock.setEnabled(false);
		clock.setMonth(5);
		clock.setDay(30);
		clock.setDaysOfWeek(96);
		clock.setCreateTime(1234567890000L);
		clock.setAlertTime(4072068000000L);
		clock.setSnoozeMinutes(10);
		clock.setVibrate(true);
		clock.setCrescendo(true);
		clock.setTypeModel(12290);
		clock.setMode(3);
		clock.setAlert("content://media/internal/audio/media/7");
		clock.setVolume(80);
		clock.setAheadMinutes(15);

		Intent sent = AppTestSupport.withClock(new Intent(AppTestSupport.ALERT), clock);
		Parcel parcel = Parcel.obtain();
		sent.writeToParcel(parcel, 0);
		// Rewinds the parcel so reading starts at the first byte written.
		parcel.setDataPosition(0);
		Intent received = Intent.CREATOR.createFromParcel(parcel);
		parcel.recycle();

		Clock back = ClockSerializer.deserialize(received.getByteArrayExtra(AppTestSupport.RAW));
		assertEquals(clock.toString(), back.toString());
		assertEquals(clock.getAlert(), back.getAlert());

		// Neither a 64-byte zero-filled array nor a null array throws; both give null.
		assertNull(ClockSerializer.deserialize(new byte[64]));
		assertNull(ClockSerializer.deserialize(received.getByteArrayExtra("missing")));
	}
}
