/*
 * Shows, updates or removes a single ongoing status-bar notification posted under id 1. Each show
 * method stores the clock and Context in the singleton and sets the static mode before calling
 * updateNotification; showIdle leaves the mode unchanged. updateNotification reads the
 * notification setting and cancels when it is 2 or the clock is null. Otherwise it builds a
 * next-alarm line for mode 1, an alert screen link for mode 2, or a snooze title for mode 3.
 * Because lastType and mode are static, the order of earlier calls decides what the next showIdle
 * draws.
 */
package com.zenlanor.clock.alarm;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.zenlanor.clock.AlertClockActivity;
import com.zenlanor.clock.MainActivity;
import com.zenlanor.clock.R;
import com.zenlanor.clock.clock.Clock;
import com.zenlanor.clock.settings.AppSettings;
import com.zenlanor.clock.time.DateLabels;
import com.zenlanor.clock.time.DateTimeUtils;

public final class NotificationHelper {

    /**
     * Holds the setting value from the previous update; it is compared with the current one to
     * decide whether the old notification must be cancelled first.
     */
    private static int lastType = 1;
    /**
     * Chooses which layout updateNotification builds. It is static and persists between callers,
     * so showIdle redraws whatever mode was last set.
     */
    private static int mode = 1;

    private static NotificationHelper instance = new NotificationHelper();

    public synchronized static NotificationHelper getInstance() {
        return instance;
    }

    private NotificationManager notificationManager;

    private Context context;

    private Clock clock;

    public final void showNextAlarm(Clock clock, Context context) {
        this.clock = clock;
        this.context = context;

        mode = 1;
        updateNotification();
    }

    public final void showAlert(Clock clock, Context context) {
        this.clock = clock;
        this.context = context;

        mode = 2;
        updateNotification();
    }

    /**
     * Read only when mode is 3, to build the snooze title.
     */
    private long snoozeMillis;

    public final void showSnooze(Clock clock, Context context, long snoozeMillis) {
        this.clock = clock;
        this.context = context;
        this.snoozeMillis = snoozeMillis;

        mode = 3;

        updateNotification();
    }

    public final void showIdle(Clock clock, Context context) {
        this.clock = clock;
        this.context = context;

        updateNotification();
    }

    private void updateNotification() {
        AppSettings settings = new AppSettings(this.context);
        int type = settings.getNotificationItem();
        Notification notification = null;
        Intent notificationIntent = null;
        PendingIntent pendingIntent = null;

        notificationManager = (NotificationManager) this.context.getSystemService(Context.NOTIFICATION_SERVICE);

        // Setting 2 or a missing clock removes the notification and still records the type, so the
        // next update is compared against it.
        if (type == 2 || this.clock == null) {
            notificationManager.cancel(1);

            lastType = type;

            return;
        } else {
            // when switching to or from type 1, drop the old notification first
            if (lastType != 1 && type != 1) {
            } else {
                // For example, lastType 3 and type 1 cancels and then reposts, while lastType 3
                // and type 3 skips the cancel and notify() replaces the notification in place.
                if (lastType != type) {
                    notificationManager.cancel(1);
                }
            }

            lastType = type;
        }

        NotificationCompat.Builder builder = new NotificationCompat.Builder(this.context);

        Resources res = context.getResources();
        // The shown time adds the ahead minutes to the alert time: an alert at 7:00 with 10 ahead
        // minutes displays 7:10.
        long alertTime = this.clock.getAlertTime() + this.clock.getAheadMinutes() * 60 * 1000;

        switch (mode) {
            case 1:
                notificationIntent = new Intent()
                        .addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT)
                        .setClass(context, MainActivity.class);
                pendingIntent = PendingIntent.getActivity(this.context, 0, notificationIntent, 0);

                builder.setSmallIcon(R.drawable.ic_launcher).setContentTitle(clock.getLabel())
                            .setContentText(res.getString(R.string.next_alarm) + " " + DateLabels.formatDateLabel(alertTime, this.context))
                            .setContentIntent(pendingIntent).setWhen(0L);

                break;
            case 2:
                notificationIntent = new Intent().addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT)
                        .setClass(context, AlertClockActivity.class)
                        .setAction("com.zenlanor.clock.alarm.StausBar_Notification");
                // Modes 2 and 3 build equal Intents with request code 0, so they resolve to the
                // same PendingIntent.
                pendingIntent = PendingIntent.getActivity(this.context, 0, notificationIntent, 0);

                builder.setSmallIcon(R.drawable.ic_launcher).setContentTitle(clock.getLabel())
                        .setContentText(res.getString(R.string.openalarmsccreen))
                        .setContentIntent(pendingIntent).setWhen(0L);

                break;
            case 3:
                notificationIntent = new Intent().addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT)
                        .setClass(context, AlertClockActivity.class)
                        .setAction("com.zenlanor.clock.alarm.StausBar_Notification");
                pendingIntent = PendingIntent.getActivity(this.context, 0, notificationIntent, 0);

                builder.setSmallIcon(R.drawable.ic_launcher)
                        .setContentTitle(res.getString(R.string.clock_snooze) + " " + DateTimeUtils.formatDuration(snoozeMillis))
                        .setContentText(res.getString(R.string.openalarmsccreen))
                        .setContentIntent(pendingIntent).setWhen(0L);

                break;
            default:
                break;
        }

        notification = builder.build();

        // The builder's small icon is overwritten here with the status-bar drawable, and
        // FLAG_ONGOING_EVENT keeps the user from clearing the notification.
        notification.icon = R.drawable.statusbar_ic;
        notification.flags |= Notification.FLAG_ONGOING_EVENT;

        // Setting 3 keeps the notification but lowers it to minimum priority, and only on API
        // levels above 15, where the priority field exists.
        if (type == 3) {
            if (Integer.parseInt(Build.VERSION.SDK) > 15) {
                notification.priority = Notification.PRIORITY_MIN;
            }
        }

        // Posting under id 1 replaces whatever notification this class posted before.
        notificationManager.notify(1, notification);
    }
}
