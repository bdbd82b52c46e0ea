package com.zenlanor.clock.log;

import android.os.Parcel;

import com.zenlanor.clock.clock.Clock;

/**
 * Turns a Clock into the bytes carried by the intent extra "com.zenlanor.clock.extra.raw"
 * (AlarmManager and widget intents) and back, through the Clock's Parcelable form.
 */
public final class ClockSerializer {
    /**
     * Written after the clock. A Parcel reads missing data as zeros, so blank or cut-off bytes
     * are told apart by this mark not being there.
     */
    private static final int END_MARK = 0x436c6b21;

    private ClockSerializer() {
    }

    public static byte[] serialize(Clock clock) {
        Parcel parcel = Parcel.obtain();
        try {
            clock.writeToParcel(parcel, 0);
            parcel.writeInt(END_MARK);
            return parcel.marshall();
        } finally {
            parcel.recycle();
        }
    }

    /** Returns null for null or malformed bytes. */
    public static Clock deserialize(byte[] bytes) {
        if (bytes == null) {
            return null;
        }
        Parcel parcel = Parcel.obtain();
        try {
            parcel.unmarshall(bytes, 0, bytes.length);
            parcel.setDataPosition(0);
            Clock clock = Clock.CREATOR.createFromParcel(parcel);
            return parcel.readInt() == END_MARK ? clock : null;
        } catch (RuntimeException e) {
            return null;
        } finally {
            parcel.recycle();
        }
    }
}
