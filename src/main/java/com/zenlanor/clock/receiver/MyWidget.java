/*
 * Renders a home-screen app widget that shows the time, the date, an AM/PM suffix and a label
 * built from a clock, and wires four tap targets to activity launches. Two static fields are
 * shared by every broadcast handled in the process: updateType picks the label text and launch
 * targets, and lastClock holds the clock from the latest WIDGET_CLOCK_UPDATE broadcast. A
 * WIDGET_CLOCK_UPDATE broadcast sets both fields and redraws the widget. Time and timezone
 * broadcasts, and onUpdate, redraw with lastClock or, when it is null, the scheduler's next alarm.
 * Broadcast work runs on BackgroundExecutor under a partial wake lock that is released at the end
 * of the posted task.
 */
package com.zenlanor.clock.receiver;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.PowerManager;
import android.text.TextUtils;
import android.widget.RemoteViews;

import com.zenlanor.clock.AlertClockActivity;
import com.zenlanor.clock.R;
import com.zenlanor.clock.alarm.AlarmScheduler;
import com.zenlanor.clock.clock.Clock;
import com.zenlanor.clock.log.BackgroundExecutor;
import com.zenlanor.clock.log.ClockSerializer;
import com.zenlanor.clock.log.DeviceUtils;
import com.zenlanor.clock.log.Logger;
import com.zenlanor.clock.log.WakeLocks;
import com.zenlanor.clock.time.ClockTimeInfo;
import com.zenlanor.clock.time.DateLabels;
import com.zenlanor.clock.ui.MaterialDialogBuilder;

/**
 * Home screen widget showing the time, the date and a clock label.
 */
public class MyWidget extends AppWidgetProvider {
    private static final boolean DEBUG = Logger.DEBUG;
    /**
     * Mode read by buildClickIntent and buildWidgetLabel; only 1, 2 and 3 are handled, and any
     * other value gives a null label and null launch intents. Being static, it starts at 1 again
     * whenever the process restarts.
     */
    private static int updateType = 1;
    /**
     * Once non-null, this clock is shown in preference to the scheduler's next alarm. A
     * WIDGET_CLOCK_UPDATE broadcast without a parsable clock sets it back to null, so later
     * redraws fall back to nextAlarm().
     */
    static Clock lastClock = null;

    @Override
    public void onEnabled(final Context context) {
        if (DEBUG) {
            Logger.log("MyWidget", "onEnabled");
        }
        super.onEnabled(context);
    }

    @Override
    public void onDisabled(final Context context) {

        if (DEBUG) {
            Logger.log("MyWidget", "onDisabled");
        }
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent("com.zenlanor.clock.WIDGET_TIME_UPDATE");
        // Request code 0 and flags 0 rebuild a PendingIntent equal to one made for the same
        // action, so AlarmManager.cancel removes any alarm registered with it, ending the periodic
        // WIDGET_TIME_UPDATE broadcasts once the last widget is removed.
        PendingIntent sender = PendingIntent.getBroadcast(context, 0, intent, 0);
        am.cancel(sender);
        super.onDisabled(context);
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        if (DEBUG) {
            Logger.log("MyWidget", "onUpdate");
        }
        ClockTimeInfo info = new ClockTimeInfo(context);
        // Called once per update, not once per widget id.
        ClockTimeInfo.scheduleTimeUpdate(context);
        for (int appWidgetId : appWidgetIds) {
            // The clock choice does not depend on the id, so every widget in appWidgetIds gets the
            // same label and launch intents.
            AlarmScheduler as = AlarmScheduler.getInstance(context);
            Clock clock = null;
            // Show the last clock if it exists.
            if (lastClock != null) {
                clock = lastClock;
            } else {
                clock = as.nextAlarm();
            }
            RemoteViews remoteView = new RemoteViews(context.getPackageName(), R.layout.layout_widget);
            remoteView.setTextViewText(R.id.widget_clock_time, info.getTime());
            remoteView.setTextViewText(R.id.widget_clock_date, info.getDate());
            remoteView.setTextViewText(R.id.widget_clock_label, buildWidgetLabel(context, clock));
            remoteView.setOnClickPendingIntent(R.id.widget_clock_add,
                    buildClickIntent(context, R.id.widget_clock_add, clock));
            remoteView.setOnClickPendingIntent(R.id.widget_clock_list,
                    buildClickIntent(context, R.id.widget_clock_list, clock));
            remoteView.setOnClickPendingIntent(R.id.widget_clock_calendar,
                    buildClickIntent(context, R.id.widget_clock_calendar, clock));
            remoteView.setOnClickPendingIntent(R.id.analog_appwidget,
                    buildClickIntent(context, R.id.analog_appwidget, clock));

            // TextUtils.isEmpty also covers a null suffix, so the AM/PM view is blanked rather
            // than given null text.
            if (TextUtils.isEmpty(info.getSuffix())) {
                remoteView.setTextViewText(R.id.widget_AM_PM, "");
            } else {
                remoteView.setTextViewText(R.id.widget_AM_PM, info.getSuffix());
            }
            // Update widget.
            appWidgetManager.updateAppWidget(appWidgetId, remoteView);
        }
        super.onUpdate(context, appWidgetManager, appWidgetIds);
    }


    @Override
    public void onReceive(final Context context, final Intent intent) {
        // A null action matches none of the string checks below and goes to the superclass.
        final String action = intent.getAction();
        if ("com.zenlanor.clock.WIDGET_CLOCK_UPDATE".equals(action)) {
            if (DEBUG) {
                Logger.log("MyWidget", "WidgetClockReceiver:onReceive");
            }
            // A missing extra resets the mode to 1. The value is stored by the posted task, so
            // buildClickIntent and buildWidgetLabel read this broadcast's mode.
            // Make sure we wake up and finish the alarm intent handling before
            // allowing the device
            // to go to sleep.
            final PowerManager.WakeLock lock = WakeLocks.newWakeLock(context, PowerManager.PARTIAL_WAKE_LOCK);
            // The lock is taken before posting so the device stays awake until the background task
            // finishes; the task releases it as its last step.
            lock.acquire();
            BackgroundExecutor.post(new Runnable() {
                @Override
                public void run() {
                    updateType = intent.getIntExtra("update_type", 1);
                    // parseAlarmIntent returns null when the extra is missing or cannot be
                    // deserialized.
                    Clock clock = parseAlarmIntent(intent);
                    lastClock = clock;

                    ClockTimeInfo info = new ClockTimeInfo(context);
                    AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
                    // Updating by ComponentName redraws every placed instance of this widget at
                    // once, whereas onUpdate redraws only the ids it is given.
                    ComponentName componentName = new ComponentName(context, MyWidget.class);
                    RemoteViews remoteView = new RemoteViews(context.getPackageName(), R.layout.layout_widget);
                    remoteView.setTextViewText(R.id.widget_clock_time, info.getTime());
                    remoteView.setTextViewText(R.id.widget_clock_date, info.getDate());
                    remoteView.setTextViewText(R.id.widget_clock_label, buildWidgetLabel(context, clock));
                    remoteView.setOnClickPendingIntent(R.id.widget_clock_add,
                            buildClickIntent(context, R.id.widget_clock_add, clock));
                    remoteView.setOnClickPendingIntent(R.id.widget_clock_list,
                            buildClickIntent(context, R.id.widget_clock_list, clock));
                    remoteView.setOnClickPendingIntent(R.id.widget_clock_calendar,
                            buildClickIntent(context, R.id.widget_clock_calendar, clock));
                    remoteView.setOnClickPendingIntent(R.id.analog_appwidget,
                            buildClickIntent(context, R.id.analog_appwidget, clock));
                    if (TextUtils.isEmpty(info.getSuffix())) {
                        remoteView.setTextViewText(R.id.widget_AM_PM, "");
                    } else {
                        remoteView.setTextViewText(R.id.widget_AM_PM, info.getSuffix());
                    }
                    appWidgetManager.updateAppWidget(componentName, remoteView);
                    lock.release();
                }
            });
        } else if ("com.zenlanor.clock.WIDGET_TIME_UPDATE".equals(action) || Intent.ACTION_TIME_CHANGED.equals(action)
                || Intent.ACTION_TIMEZONE_CHANGED.equals(action) || Intent.ACTION_TIME_TICK.equals(action)) {
            if (DEBUG) {
                Logger.log("MyWidget", "UpdateWidgetTime:onReceive");
            }
            final PowerManager.WakeLock lock = WakeLocks.newWakeLock(context, PowerManager.PARTIAL_WAKE_LOCK);
            lock.acquire();
            BackgroundExecutor.post(new Runnable() {
                @Override
                public void run() {
                    ClockTimeInfo info = new ClockTimeInfo(context);
                    // Calls scheduleTimeUpdate on each time broadcast, and onUpdate makes the same
                    // call.
                    ClockTimeInfo.scheduleTimeUpdate(context);
                    AlarmScheduler as = AlarmScheduler.getInstance(context);
                    Clock clock = null;
                    // Show the last clock if it exists.
                    if (lastClock != null) {
                        clock = lastClock;
                    } else {
                        clock = as.nextAlarm();
                    }
                    AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
                    ComponentName componentName = new ComponentName(context, MyWidget.class);
                    RemoteViews remoteView = new RemoteViews(context.getPackageName(), R.layout.layout_widget);
                    remoteView.setTextViewText(R.id.widget_clock_time, info.getTime());
                    remoteView.setTextViewText(R.id.widget_clock_date, info.getDate());
                    remoteView.setTextViewText(R.id.widget_clock_label, buildWidgetLabel(context, clock));
                    remoteView.setOnClickPendingIntent(R.id.widget_clock_add,
                            buildClickIntent(context, R.id.widget_clock_add, clock));
                    remoteView.setOnClickPendingIntent(R.id.widget_clock_list,
                            buildClickIntent(context, R.id.widget_clock_list, clock));
                    remoteView.setOnClickPendingIntent(R.id.widget_clock_calendar,
                            buildClickIntent(context, R.id.widget_clock_calendar, clock));
                    remoteView.setOnClickPendingIntent(R.id.analog_appwidget,
                            buildClickIntent(context, R.id.analog_appwidget, clock));
                    if (TextUtils.isEmpty(info.getSuffix())) {
                        remoteView.setTextViewText(R.id.widget_AM_PM, "");
                    } else {
                        remoteView.setTextViewText(R.id.widget_AM_PM, info.getSuffix());
                    }
                    appWidgetManager.updateAppWidget(componentName, remoteView);
                    lock.release();
                }
            });
        } else {
            if (DEBUG) {
                Logger.log("MyWidget", "onReceive");
            }
            // AppWidgetProvider.onReceive dispatches the standard widget broadcasts to onUpdate,
            // onEnabled, onDisabled and onDeleted.
            super.onReceive(context, intent);
        }
    }

    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
        if (DEBUG) {
            Logger.log("MyWidget", "onDeleted");
        }
        super.onDeleted(context, appWidgetIds);
    }

    /**
     * Parse the alarm from the intent.
     * 
     * @param intent
     *            The intent being checked for alarm information
     * @return The alarm info from the intent
     */
    public static Clock parseAlarmIntent(Intent intent) {
        String action = intent.getAction();
        Clock clock = null;
        // Any other action returns null without logging; only this action can yield a clock.
        if ("com.zenlanor.clock.WIDGET_CLOCK_UPDATE".equals(action)) {
            byte[] data = intent.getByteArrayExtra("com.zenlanor.clock.extra.raw");
            if (data != null) {
                clock = ClockSerializer.deserialize(data);
            }

            // Log an error if data cannot be deserialized.
            if (clock == null) {
                Logger.log("Failed to parse the alarm from the intent");
                return clock;
            }

        } else {
            return clock;
        }

        return clock;
    }

    /**
     * Every PendingIntent here uses request code 0 and FLAG_UPDATE_CURRENT. Intents that differ only
     * in extras resolve to the same PendingIntent, whose extras are replaced with the latest ones.
     * Returns null for an unknown view id.
     */
    private static PendingIntent buildClickIntent(Context outerContext, int rootId, Clock clock) {
        // Only the four view ids set in the update paths are handled; any other id returns null.
        switch (rootId) {
        case R.id.widget_clock_add:
            Intent addIntent = null;
            switch (updateType) {
            case 1:
                // Mode 1 launches by implicit action. FLAG_ACTIVITY_NEW_TASK is set because the
                // launch comes from outside an activity.
                addIntent = new Intent("com.zenlanor.clock.ADD_CLOCK");
                addIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                break;
            case 2:
            case 3:
                // Modes 2 and 3 target AlertClockActivity explicitly, bringing an existing
                // instance to the front instead of stacking a new one.
                addIntent = new Intent().addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT)
                        .setClass(outerContext, AlertClockActivity.class)
                        .setAction("com.zenlanor.clock.alarm.StausBar_Notification");
                // With no clock the extra is still put, but with a null value.
                addIntent.putExtra("com.zenlanor.clock.extra.raw", (clock != null) ? ClockSerializer.serialize(clock) : null);

                break;
            default:
                break;
            }
            return PendingIntent.getActivity(outerContext, 0, addIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        case R.id.analog_appwidget:
        case R.id.widget_clock_list:
        case R.id.widget_clock_calendar:
            Intent openIntent = null;
            switch (updateType) {
            case 1:
                // Open the add screen, or the clock list if a clock exists.
                openIntent = new Intent("com.zenlanor.clock.ADD_CLOCK");
                if (clock != null) {
                    // setAction replaces the ADD_CLOCK action on the same intent, so the flag set
                    // below applies to either action.
                    openIntent = openIntent.setAction("com.zenlanor.clock.CLOCK_LIST");
                }
                openIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                break;
            case 2:
            case 3:
                // Show the alert screen with the given clock.
                openIntent = new Intent().addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT)
                        .setClass(outerContext, AlertClockActivity.class)
                        .setAction("com.zenlanor.clock.alarm.StausBar_Notification");
                // The clock is serialized under the same extra key that parseAlarmIntent reads.
                openIntent.putExtra("com.zenlanor.clock.extra.raw", (clock != null) ? ClockSerializer.serialize(clock) : null);
                break;
            default:
                break;
            }
            // All three view ids share request code 0 and the same intent, so they resolve to one
            // PendingIntent.
            return PendingIntent.getActivity(outerContext, 0, openIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        default:
            return null;
        }
    }

    /**
     * Returns null for a mode outside 1 to 3. In modes 1 and 2 the text comes from ellipsizeLabel,
     * which shortens the clock label to fit the widget width.
     */
    static String buildWidgetLabel(Context context, Clock clock) {
        String strWidgetLabel = null;
        switch (updateType) {
        case 1:
            if (clock == null) {
                strWidgetLabel = context.getResources().getString(R.string.wgt_clock_label);
            } else {
                // The shown time is the alert time plus the ahead minutes in milliseconds; for
                // example 10 ahead minutes add 10 * 60 * 1000 = 600000 ms to getAlertTime().
                String date = DateLabels.formatDateLabel(
                        clock.getAlertTime() + (clock.getAheadMinutes() * 60 * 1000),
                        context);
                strWidgetLabel = ellipsizeLabel(context, clock.getLabel(), date);
            }
            break;
        case 2:
            if (clock == null) {
                strWidgetLabel = context.getResources().getString(R.string.openalarmsccreen);
            } else {
                // Mode 2 pairs the clock label with the open-alarm-screen text in place of a date.
                String status = context.getResources().getString(R.string.openalarmsccreen);
                strWidgetLabel = ellipsizeLabel(context, clock.getLabel(), status);
            }
            break;
        case 3:
            // Mode 3 ignores the clock and builds the same fixed text whether or not one is given.
            strWidgetLabel = context.getResources().getString(R.string.clock_snooze) + ": "
                    + context.getResources().getString(R.string.openalarmsccreen);
            break;
        default:
            break;
        }
        return strWidgetLabel;
    }

    private static String ellipsizeLabel(Context context, String label, String date) {
        // A clock without a label is measured and shown as an empty label.
        if (label == null) {
            label = "";
        }
        // Text is measured at 15 dp converted to pixels, so widths scale with screen density.
        Paint p = new Paint();
        p.setTextSize(new MaterialDialogBuilder(context).dpToPx(15.0f));
        float labelWidth = p.measureText(label);
        float dateWidth = p.measureText(date);
        float space = p.measureText(": ");
        // Width of the full string label + ": " + date.
        float maxTextWidth = labelWidth + dateWidth + space;

        float screenWidth = DeviceUtils.getScreenWidth(context);
        // The space allowed is 77% of the screen width; on a 1080 px wide screen that is 831.6 px.
        float realWidth = screenWidth * 0.77f;

        // When the whole string fits, the label is shown unshortened.
        if (realWidth >= maxTextWidth) {
            return label + ": " + date;
        }
        StringBuilder shortLabel = new StringBuilder();

        // Room left for label characters after reserving the date, the ": " separator and the
        // "..." ellipsis.
        float leftWidth = realWidth - dateWidth - p.measureText(": ") - p.measureText("...");
        if (leftWidth <= 0) {
            // When the date alone uses up the room, no label characters are kept, only the
            // ellipsis.
            return "...: " + date;
        }

        float usedWidth = 0;
        float charWidth = 0;
        char[] charArr = label.toCharArray();
        // Characters are added while their running width fits in leftWidth. For example, with
        // leftWidth 450 and characters 40 px wide, 11 characters use 440 px, the 12th needs 40
        // with 10 left, so 11 characters plus "...: " and the date are returned.
        for (int i = 0; i < charArr.length; i++) {
            charWidth = p.measureText(charArr, i, 1);
            if ((leftWidth - usedWidth) < charWidth) {
                return shortLabel.toString() + "...: " + date;
            } else {
                shortLabel.append(charArr[i]);
                usedWidth = usedWidth + charWidth;
            }
        }
        // Reached only when the per-character widths of the whole label sum to no more than
        // leftWidth, which can differ from measuring the string at once; the label is then shown
        // in full.
        return label + ": " + date;
    }
}
