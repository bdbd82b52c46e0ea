/*
 * Sends analytics events to Flurry and schedules a periodic "active" report. scheduleActiveAlarm
 * sets a repeating broadcast aimed at ActiveAlarm. On each firing, that receiver calls
 * reportActive, which builds a channel parameter and passes it to reportEvent. reportEvent does
 * the sending on a new background thread. All of this goes through one process-wide instance whose
 * context is shared by these steps.
 */
package com.zenlanor.clock.flurry;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.zenlanor.clock.log.DeviceUtils;
import com.zenlanor.clock.log.Logger;
import com.flurry.android.FlurryAgent;

import java.util.HashMap;
import java.util.Map;

public final class FlurryReporter {

    /**
     * Copied from Logger.debug once, when the class is initialized; later changes to Logger.debug
     * are not seen here.
     */
    private static boolean debug = Logger.debug;
    static String logTag = "PointReporter";

    Context context;

    private static FlurryReporter instance;

    /**
     * Only the context from the first call is kept; contexts passed on later calls are ignored.
     */
    public static synchronized FlurryReporter getInstance(Context context) {
        if (instance == null) {
            instance = new FlurryReporter(context);
        }
        return instance;
    }

    private FlurryReporter(Context context) {
        this.context = context;
    }

    public final void scheduleActiveAlarm() {
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // Names the receiver class as well as the action, so the manifest receiver gets it.
        Intent intent = new Intent("com.zenlanor.clock.receiver.ACTION_START_SESSION");
        intent.setClass(context, ActiveAlarm.class);
        // 8192 + 1 gives request code 8193. An equal intent with the same code yields the same
        // PendingIntent, so calling this again replaces the alarm instead of adding a second one.
        int requestCode = 8192 + 1;
        PendingIntent sender = PendingIntent.getBroadcast(context, requestCode, intent, 0);
        // The first firing is right away, then every six hours. RTC alarms do not wake a sleeping
        // device.
        am.setRepeating(AlarmManager.RTC, System.currentTimeMillis(), PROMPT_INTERVAL, sender);
    }

    public final void reportActive() {
        Map<String, String> param = new HashMap<String, String>();
        param.put("channel", String.valueOf(DeviceUtils.getChannelId(context)));
        reportEvent("active_report", param);
        if (debug) {
            Logger.log(logTag, "FlurryAgent.ActiveReport");
        }
    }

    /**
     * An empty or null event id sends nothing. Otherwise the call returns at once and the session,
     * pause, event and end-session all run on a new thread.
     */
    public final void reportEvent(final String eventId, final Map<String, String> params) {
        if (!TextUtils.isEmpty(eventId)) {
            new Thread() {
                @Override
                public final void run() {
                    FlurryAgent.onStartSession(context, "YOUR_FLURRY_API_KEY");
                    try {
                        // An interrupt cuts the one-second pause short, but the event is still
                        // logged and the session ended.
                        sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    Logger.log(logTag, "Flurry.Report:" + eventId);
                    // With a null map, the event is logged without parameters.
                    if (params != null) {
                        FlurryAgent.logEvent(eventId, params);
                    } else {
                        FlurryAgent.logEvent(eventId);
                    }
                    FlurryAgent.onEndSession(context);
                }
            }.start();
        }
    }

    public final void reportEvent(String eventId) {
        reportEvent(eventId, null);
    }

    private final static long INTERVAL_HOURS = 6L;
    /**
     * 6 * 60 * 60 * 1000 = 21,600,000 milliseconds.
     */
    private final static long PROMPT_INTERVAL = INTERVAL_HOURS * 60 * 60 * 1000;

}
