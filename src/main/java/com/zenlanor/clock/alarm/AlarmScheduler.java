/*
 * Picks the next enabled clock to ring and keeps one wake-up alarm, the status-bar notification
 * and the widget in step with it. refreshAlarm and snoozeAlert both call nextAlarm and hand the
 * result to NotificationHelper. Each then either sets or cancels a single RTC_WAKEUP broadcast and
 * sends a widget update carrying the serialized clock, or null. scheduleAlert and cancelAlert
 * build their PendingIntent with the same request code and action, so each schedule replaces the
 * previous one. The instance is a process-wide singleton built from the first Context passed in.
 */
package com.zenlanor.clock.alarm;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.zenlanor.clock.clock.Clock;
import com.zenlanor.clock.clock.ClockManager;
import com.zenlanor.clock.clock.SnoozeHelper;
import com.zenlanor.clock.log.ClockSerializer;
import com.zenlanor.clock.log.Logger;
import com.zenlanor.clock.time.DateTimeUtils;

import java.util.ArrayList;
import java.util.List;

public final class AlarmScheduler {

    private static final boolean debug = Logger.DEBUG;

    /**
     * Created lazily by getInstance and never reset, so later calls ignore their Context argument.
     */
    private static AlarmScheduler instance = null;

    private Context context;
    private AlarmManager alarmManager;
    private SnoozeHelper store;

    /**
     * Synchronized so two threads cannot both see null and build two schedulers; the first
     * caller's Context is kept for the life of the instance.
     */
    public static synchronized AlarmScheduler getInstance(Context context) {
        if (instance == null)
            instance = new AlarmScheduler(context);

        return instance;
    }

    private AlarmScheduler() {

    }

    private AlarmScheduler(Context context) {
        this.context = context;
        this.alarmManager = (AlarmManager) this.context.getSystemService(Context.ALARM_SERVICE);
        this.store = new SnoozeHelper(this.context);
    }

    private void cancelAlert() {
        if (debug) {
            Logger.debug("AlarmMgr", "Cancel AlarmManager");
        }
        // same request code as scheduleAlert, so the pending alert is the one cancelled
        PendingIntent sender = PendingIntent.getBroadcast(this.context, 4097, new Intent(
                "com.zenlanor.clock.ALARM_ALERT"), PendingIntent.FLAG_CANCEL_CURRENT);
        alarmManager.cancel(sender);
    }

    private void scheduleAlert(Clock clock, long alertTime) {
        if (debug)
            Logger.print("** enableAlert ** : " + clock.toString() + " at "
                    + DateTimeUtils.formatMillis(alertTime, "yyyy-MM-dd HH:mm:ss"));

        Intent intent = new Intent("com.zenlanor.clock.ALARM_ALERT");
        // The clock travels with the alert broadcast as a serialized extra under the same key that
        // the widget update uses.
        intent.putExtra("com.zenlanor.clock.extra.raw", ClockSerializer.serialize(clock));

        // FLAG_UPDATE_CURRENT reuses the existing PendingIntent and swaps in the new extras, so a
        // reschedule carries the new clock, and set() with an equal PendingIntent replaces the
        // earlier alarm.
        PendingIntent sender = PendingIntent.getBroadcast(this.context, 4097, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        // RTC_WAKEUP reads alertTime as wall-clock milliseconds and wakes the device when it
        // fires.
        alarmManager.set(AlarmManager.RTC_WAKEUP, alertTime, sender);
    }

    public final void refreshAlarm() {
        Clock alarm = nextAlarm();

        // The notification is updated before scheduling; with a null alarm NotificationHelper
        // removes its notification.
        NotificationHelper.getInstance().showNextAlarm(alarm, this.context);

        if (alarm != null) {
            scheduleAlert(alarm, alarm.getAlertTime());
        } else {
            cancelAlert();
        }

        // refreshAlarm sends update_type 1 and snoozeAlert sends 3 with the same extra, so
        // receivers can tell the two updates apart.
        Intent intent = new Intent("com.zenlanor.clock.WIDGET_CLOCK_UPDATE");
        intent.putExtra("com.zenlanor.clock.extra.raw", alarm != null ? ClockSerializer.serialize(alarm) : null);
        intent.putExtra("update_type", 1);
        this.context.sendBroadcast(intent);
    }

    public final void snoozeAlert() {
        Clock alarm = nextAlarm();
        if (alarm != null) {
            // Minutes become milliseconds for the snooze title: for example, 10 minutes gives 10 *
            // 60 * 1000 = 600000.
            NotificationHelper.getInstance().showSnooze(alarm, this.context, alarm.getSnoozeMinutes() * 60 * 1000);
            scheduleAlert(alarm, alarm.getAlertTime());
        } else {
            // With no clock, showSnooze gets null and 0, and NotificationHelper then cancels its
            // notification because the clock is null.
            NotificationHelper.getInstance().showSnooze(alarm, this.context, 0L);
            cancelAlert();
        }

        Intent intent = new Intent("com.zenlanor.clock.WIDGET_CLOCK_UPDATE");
        intent.putExtra("com.zenlanor.clock.extra.raw", alarm != null ? ClockSerializer.serialize(alarm) : null);
        intent.putExtra("update_type", 3);
        this.context.sendBroadcast(intent);
    }

    /**
     * Touches only the notification, through showIdle, which keeps the current mode. It schedules
     * nothing and returns the clock for the caller to use.
     */
    public final Clock refreshStatusBar() {
        Clock alarm = nextAlarm();
        NotificationHelper.getInstance().showIdle(alarm, this.context);

        return alarm;
    }

    /**
     * Only enabled clocks are considered, so a switched-off clock never rings. Unset (zero or
     * negative) or past alert times are recomputed on the returned objects; nothing here writes
     * them back. Returns null when no clock is left.
     */
    public final Clock nextAlarm() {
        // A new ClockManager is created on each call, so the enabled clocks are read fresh every
        // time.
        ClockManager clockManager = new ClockManager(this.context);

        long now = System.currentTimeMillis();
        List<Clock> result = new ArrayList<Clock>();
        List<Clock> clocks = clockManager.getEnabledClocks();
        // The loop walks backwards so that clocks.remove(i) cannot shift indices that are still to
        // be visited.
        for (int i = clocks.size() - 1; i >= 0; i--) {
            Clock clock = clocks.get(i);
            // For example, an alert time of 0 or one an hour ago is replaced by
            // computeNextAlertTime. If the new value still lies before now and the type period is
            // 8193, the clock is removed below.
            if (clock.getAlertTime() <= 0 || clock.getAlertTime() < now) {
                clock.setAlertTime(clockManager.computeNextAlertTime(clock));
            }

            // drop one-shot clocks whose time has already passed
            if (clock.getAlertTime() >= now || clock.getTypePeriod() != 8193) {
                continue;
            }
            clocks.remove(i);
        }

        Clock foundClock = null;

        // Starting at Long.MAX_VALUE lets the first clock with any smaller time become the
        // candidate.
        long minAlertTime = Long.MAX_VALUE;
        int id = -1;

        // earliest alert time wins; on a tie the higher id wins
        for (Clock item : clocks) {
            if (item.getAlertTime() < minAlertTime) {
                foundClock = item;
                id = item.getId();
                minAlertTime = item.getAlertTime();
            } else if (item.getAlertTime() == minAlertTime) {
                // For example, ids 3 and 5 both at the same time leave id 5. An equal id also
                // replaces the candidate, so the later list entry wins.
                if (item.getId() < id) {
                    continue;
                }
                foundClock = item;
                id = item.getId();
                minAlertTime = item.getAlertTime();
            }
        }

        if (debug) {
            Logger.debug("AlarmMgr", foundClock == null ? "clock is null." : foundClock.toString());
        }

        return foundClock;
    }

}
