package com.zenlanor.clock.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;

import com.zenlanor.clock.alarm.AlarmScheduler;
import com.zenlanor.clock.clock.Clock;
import com.zenlanor.clock.log.BackgroundExecutor;
import com.zenlanor.clock.log.ClockSerializer;
import com.zenlanor.clock.log.Logger;
import com.zenlanor.clock.log.WakeLocks;
import com.zenlanor.clock.service.AlertService;

/**
 * This is the receiver for alarm fired intents. This will be called when it is
 * time for the alarm to fire.
 */
public class ClockReceiver extends BroadcastReceiver {
    private static final boolean DEBUG = Logger.DEBUG;

    /**
     * This keeps the wake lock when the handler posted.
     * 
     * @param context
     *            The context we will operate in.
     * @param intent
     *            The intent that was broadcasted for this action.
     */
    @Override
    public void onReceive(final Context context, final Intent intent) {
        if (DEBUG) {
            Logger.log("ClockReceiver", "ClockReceiver:onReceive");
        }
        // Make sure we wake up and finish the alarm intent handling before
        // allowing the device
        // to go to sleep.
        final PowerManager.WakeLock lock = WakeLocks.newWakeLock(context, PowerManager.PARTIAL_WAKE_LOCK);
        // Acquired here and released on the background thread once handleAlarmAlert returns, so
        // the CPU stays up past the end of onReceive.
        lock.acquire();
        BackgroundExecutor.post(new Runnable() {
            @Override
            public void run() {
                handleAlarmAlert(context, intent);
                lock.release();
            }
        });
    }

    /**
     * Starts the alert service when the alarm is ready to trigger.
     * 
     * @param context
     *            The context we will operate in
     * @param intent
     *            The intent that was sent, carrying the serialized clock.
     */
    public static void handleAlarmAlert(final Context context, Intent intent) {
        // Any other action is ignored, and the alarms are not refreshed for it.
        if ("com.zenlanor.clock.ALARM_ALERT".equals(intent.getAction())) {
            Clock clock = null;
            byte[] raw = intent.getByteArrayExtra("com.zenlanor.clock.extra.raw");
            if (raw != null) {
                clock = ClockSerializer.deserialize(raw);
            }

            // Refresh the scheduled alarms.
            AlarmScheduler.getInstance(context).refreshAlarm();
            if (clock == null) {
                Logger.log("Failed to parse the alarm from the intent");
            } else {
                // Log the alarm that we instantiated.
                if (DEBUG) {
                    Logger.log("ClockReceiver", "clock:" + clock.toString());
                }

                long time = System.currentTimeMillis();

                // Ignore the alarm if it is stale.
                if (time > (clock.getAlertTime() + 1800000L)) {
                    Logger.info("Ignoring stale alarm");
                } else {
                    // Maintain a cpu wake lock until the alert can pick it up.
                    WakeLocks.acquireAlertLock(context);
                    // Close dialogs and window shade.
                    context.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));

                    Intent alertIntent = new Intent(context, AlertService.class);
                    // The parsed clock is serialized again under the same extra key that was
                    // received.
                    alertIntent.putExtra("com.zenlanor.clock.extra.raw", ClockSerializer.serialize(clock));
                    context.startService(alertIntent);
                }
            }
        }

    }
}
