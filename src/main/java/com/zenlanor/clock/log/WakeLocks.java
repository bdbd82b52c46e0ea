/*
 * Holds at most one CPU wake lock and one screen wake lock in static fields. Each acquire takes
 * its lock only when none is held, so repeated calls do not stack and one release frees it.
 * Release sets the field back to null, so the lock can be acquired again later.
 */
package com.zenlanor.clock.log;

import android.content.Context;
import android.os.PowerManager;

public final class WakeLocks {

    private static PowerManager.WakeLock alertWakeLock;
    private static PowerManager.WakeLock keepScreenWakeLock;

    public static void acquireAlertLock(Context context) {
        if (alertWakeLock == null)
        {
            alertWakeLock = newWakeLock(context, PowerManager.PARTIAL_WAKE_LOCK);
            alertWakeLock.acquire();
        }
    }

    public static void acquireScreenLock(Context context) {
        if (keepScreenWakeLock == null) {
            // ACQUIRE_CAUSES_WAKEUP turns the screen on at acquire time, and ON_AFTER_RELEASE
            // keeps it on briefly after release.
            int levelAndFlags = PowerManager.ACQUIRE_CAUSES_WAKEUP;
            levelAndFlags |= PowerManager.ON_AFTER_RELEASE;
            levelAndFlags |= PowerManager.FULL_WAKE_LOCK;
            keepScreenWakeLock = WakeLocks.newWakeLock(context, levelAndFlags);
            keepScreenWakeLock.acquire();
        }
    }

    public static void releaseAlertLock() {
        if (alertWakeLock != null) {
            alertWakeLock.release();
            alertWakeLock = null;
        }
    }

    public static void releaseScreenLock() {
        if (keepScreenWakeLock != null) {
            keepScreenWakeLock.release();
            keepScreenWakeLock = null;
        }
    }

    public static PowerManager.WakeLock newWakeLock(Context context, int flags) {
        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        // Both locks are created with this same tag.
        return pm.newWakeLock(flags, "AlarmAlertWakeLock");
    }

}
