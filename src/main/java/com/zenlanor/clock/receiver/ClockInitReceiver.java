package com.zenlanor.clock.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;

import com.zenlanor.clock.alarm.AlarmScheduler;
import com.zenlanor.clock.log.BackgroundExecutor;
import com.zenlanor.clock.log.Logger;
import com.zenlanor.clock.log.WakeLocks;

/**
 * Refreshes all scheduled alarms when this broadcast is received.
 */
public class ClockInitReceiver extends BroadcastReceiver {
    private static final boolean DEBUG = Logger.DEBUG;

    @Override
    public void onReceive(final Context context, Intent intent) {
        final String action = intent.getAction();
        if (DEBUG) {
            Logger.info("AlarmInitReceiver" + action);
        }

        // Make sure we wake up and finish the alarm intent handling before allowing the device
        // to go to sleep.
        final PowerManager.WakeLock lock = WakeLocks.newWakeLock(context, PowerManager.PARTIAL_WAKE_LOCK);
        // The lock is released by the posted task, not here, so the device stays awake for the
        // background refresh after onReceive has returned.
        lock.acquire();
        BackgroundExecutor.post(new Runnable() {
            @Override
            public void run() {
                // Refresh the scheduled alarms.
                AlarmScheduler.getInstance(context).refreshAlarm();
                Logger.info("AlarmInitReceiver finished");
                lock.release();
            }
        });

    }
}
