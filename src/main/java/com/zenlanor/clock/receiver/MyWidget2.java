/*
 * A home-screen widget that shows one clock's label and icon and wires its add and list buttons.
 * The system's update path, onUpdate, draws each widget id from the clock last received by
 * broadcast, or else from AlarmScheduler's next alarm. The WIDGET_CLOCK_UPDATE broadcast is
 * handled on a background thread under a partial wake lock. That thread decodes the clock, stores
 * it in the static currentClock and redraws every instance. The static updateType is set only by
 * that broadcast, and it picks both the label text and the button targets.
 */
package com.zenlanor.clock.receiver;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.PowerManager;
import android.widget.RemoteViews;

import com.zenlanor.clock.AlertClockActivity;
import com.zenlanor.clock.R;
import com.zenlanor.clock.alarm.AlarmScheduler;
import com.zenlanor.clock.clock.Clock;
import com.zenlanor.clock.clock.ClockDisplay;
import com.zenlanor.clock.log.BackgroundExecutor;
import com.zenlanor.clock.log.ClockSerializer;
import com.zenlanor.clock.log.DeviceUtils;
import com.zenlanor.clock.log.Logger;
import com.zenlanor.clock.log.WakeLocks;
import com.zenlanor.clock.time.DateLabels;
import com.zenlanor.clock.ui.MaterialDialogBuilder;

public class MyWidget2 extends AppWidgetProvider {
	
	/**
	 * Copied from Logger.enabled once, when the class is initialized, so a later change to
	 * Logger.enabled is not seen here.
	 */
	private static final boolean LOG_ENABLED = Logger.enabled;
	// 1: normal, 2: alert, 3: snooze
	private static int updateType = 1;
	/**
	 * Last clock decoded from an update broadcast. It is null before any broadcast, and it is set
	 * back to null when a broadcast carries no decodable clock; onUpdate then falls back to the
	 * scheduler.
	 */
	static Clock currentClock=null;

	@Override
	public void onEnabled(Context context) {
		if (LOG_ENABLED) {
			Logger.debug("MyWidget2", "onEnabled");
		}
		super.onEnabled(context);
	}

	@Override
	public void onDisabled(Context context) {
		if (LOG_ENABLED) {
			Logger.debug("MyWidget2", "onDisabled");
		}
		super.onDisabled(context);
	}

	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager,
			int[] appWidgetIds) {
		if (LOG_ENABLED) {
			Logger.debug("MyWidget2", "onUpdate");
		}

		// Each id gets an identical view, and the scheduler lookup is repeated for every id.
		for (int i = 0; i < appWidgetIds.length; i++) {

			final AlarmScheduler alarmScheduler = AlarmScheduler
					.getInstance(context);
			// The stored broadcast clock wins over the scheduler, so after an alert broadcast the
			// widget keeps showing that alert's clock on system updates.
			final Clock currentClock = MyWidget2.currentClock != null ? MyWidget2.currentClock
					: alarmScheduler.nextAlarm();

			final RemoteViews views = new RemoteViews(context.getPackageName(),
					R.layout.layout_widget2);

			final String label = buildLabel(context, currentClock);
			views.setTextViewText(R.id.widget_clock_label2, label);
			// With no clock at all, the expired icon is shown next to the default label.
			if (currentClock != null)
				views.setImageViewResource(R.id.widget_clock_icon2,
						ClockDisplay.getClockIcon(currentClock, false));
			else
				views.setImageViewResource(R.id.widget_clock_icon2,
						R.drawable.event_expired);

			views.setOnClickPendingIntent(
					R.id.widget_clock_add2,
					buildActionPendingIntent(context, R.id.widget_clock_add2,
							currentClock));
			views.setOnClickPendingIntent(
					R.id.widget_clock_list2,
					buildActionPendingIntent(context, R.id.widget_clock_list2,
							currentClock));

			appWidgetManager.updateAppWidget(appWidgetIds[i], views);
		}
		super.onUpdate(context, appWidgetManager, appWidgetIds);
	}

	@Override
	public void onReceive(final Context context, final Intent intent) {
		final String action = intent.getAction();
		// Only this action is handled here. Every other action goes to the superclass, which
		// dispatches the standard widget broadcasts to onUpdate, onEnabled, onDisabled and
		// onDeleted.
		if ("com.zenlanor.clock.WIDGET_CLOCK_UPDATE".equals(action)) {
			if (LOG_ENABLED) {
				Logger.debug("MyWidget2", "WidgetClockReceiver:onReceive");
			}
			
			// The type is stored by the posted work, so the label and buttons built on the
			// background thread use this broadcast's type. Any missing extra counts as 1 (normal).
			final PowerManager.WakeLock wakeLock = WakeLocks.newWakeLock(context,
					PowerManager.PARTIAL_WAKE_LOCK);
			// The lock keeps the CPU awake until the posted work has pushed the views; it is
			// released only as the last step of run.
			wakeLock.acquire();
			BackgroundExecutor.post(new Runnable() {
				@Override
				public void run() {
					updateType = intent.getIntExtra("update_type", 1);
					final Clock clock = parseClockFromIntent(intent);
                    
					// Storing the clock here makes later onUpdate calls redraw the same clock
					// instead of asking the scheduler.
					currentClock=clock;
					final AppWidgetManager appWidgetManager = AppWidgetManager
							.getInstance(context);
					// Updating by component name reaches all instances of this provider at once,
					// unlike onUpdate's per-id calls.
					final ComponentName appWidgetName = new ComponentName(
							context, MyWidget2.class);
					final RemoteViews views = new RemoteViews(
							context.getPackageName(), R.layout.layout_widget2);
					
					//show the info on screen
					final String label = buildLabel(context, clock);
					views.setTextViewText(R.id.widget_clock_label2, label);
					if (clock != null)
						views.setImageViewResource(R.id.widget_clock_icon2,
								ClockDisplay.getClockIcon(clock, false));
					else
						views.setImageViewResource(R.id.widget_clock_icon2,
								R.drawable.event_expired);

					views.setOnClickPendingIntent(
							R.id.widget_clock_add2,
							buildActionPendingIntent(context,
									R.id.widget_clock_add2, clock));
					views.setOnClickPendingIntent(
							R.id.widget_clock_list2,
							buildActionPendingIntent(context,
									R.id.widget_clock_list2, clock));
					appWidgetManager.updateAppWidget(appWidgetName, views);
					wakeLock.release();
				}

			});
		} else {
			if (LOG_ENABLED) {
				Logger.debug("MyWidget2", "onReceive");
			}
			super.onReceive(context, intent);
		}

	}

	@Override
	public void onDeleted(Context context, int[] appWidgetIds) {
		if (LOG_ENABLED) {
			Logger.debug("MyWidget2", "onDeleted");
		}

		super.onDeleted(context, appWidgetIds);
	}

	/**
	 * Gets the clock from the intent, and filter out invalid intents.
	 * 
	 * @param intent
	 * @return Clock
	 */
	public static Clock parseClockFromIntent(Intent intent) {
		Clock clock = null;

		String action = intent.getAction();
		// Any other action, a missing byte extra or a failed deserialize yields null.
		if ("com.zenlanor.clock.WIDGET_CLOCK_UPDATE".equals(action)) {
			byte[] clockAsBytes = intent.getByteArrayExtra("com.zenlanor.clock.extra.raw");
			clock = clockAsBytes != null ? ClockSerializer.deserialize(clockAsBytes): null;

			if (clock == null) {
				Logger.debug("Failed to parse the alarm from the intent");
			}
		}

		return clock;
	}

	/**
	 * Creates PendingIntent to notify the clocks that signifies button presses.
	 * 
	 * @param context
	 *            application context
	 * @param viewId
	 *            button view id
	 * @param clock
	 *            current alarm
	 * @return resulting intent
	 */
	private static PendingIntent buildActionPendingIntent(Context context,
			int viewId, Clock clock) {
		PendingIntent result = null;
		Intent intent = null;

		// A view id other than the two buttons leaves result null.
		switch (viewId) {
		case R.id.widget_clock_add2:
			switch (updateType) {
			case 1:

				// Normal mode opens the add-clock screen by its action, in a new task because the
				// caller is not an activity.
				intent = new Intent("com.zenlanor.clock.ADD_CLOCK");
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				break;
			case 2:
			case 3:

				// Alert and snooze modes reopen AlertClockActivity, bringing an existing instance
				// to the front, and pass it the clock's bytes.
				intent = new Intent()
						.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT)
						.setClass(context, AlertClockActivity.class)
						.setAction(
								"com.zenlanor.clock.alarm.StausBar_Notification");
				intent.putExtra(
						"com.zenlanor.clock.extra.raw",
						clock != null ? ClockSerializer.serialize(clock) : null);
				break;
			}

			// Both buttons use request code 0 and FLAG_UPDATE_CURRENT, so the latest clock's bytes
			// replace the old ones.
			result = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
			break;

		case R.id.widget_clock_list2:
			switch (updateType) {
			case 1:
				intent = new Intent("com.zenlanor.clock.ADD_CLOCK");
				if (clock != null)
					intent = intent.setAction("com.zenlanor.clock.CLOCK_LIST");
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				break;
			case 2:
			case 3:
				intent = new Intent()
						.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT)
						.setClass(context, AlertClockActivity.class)
						.setAction(
								"com.zenlanor.clock.alarm.StausBar_Notification");
				intent.putExtra(
						"com.zenlanor.clock.extra.raw",
						clock != null ? ClockSerializer.serialize(clock) : null);

				break;
			}

			result = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
			break;
		}

		return result;
	}

	/**
	 * Update clock's label
	 * 
	 * @param context
	 * @param clock
	 */
	static String buildLabel(Context context, Clock clock) {
		// Type 1 joins the clock label with its alert time; type 2 joins it with the
		// open-alarm-screen text; type 3 ignores the clock. Any other type returns null.
		String label = null;
		switch (updateType) {
		case 1:
			// The alert time is shifted by the clock's ahead minutes in milliseconds, for example
			// 10 ahead minutes adds 10 × 60 × 1000 = 600000 ms.
			label = clock == null ? context.getResources().getString(
					R.string.wgt_clock_label) : ellipsizeLabel(context,
					clock.getLabel(), DateLabels.formatDateLabel(clock
							.getAlertTime()
							+ clock.getAheadMinutes()
							* 60
							* 1000, context));
			break;
		case 2:
			label = clock == null ? context.getResources().getString(
					R.string.openalarmsccreen)
					: ellipsizeLabel(context, clock.getLabel(), context
							.getResources().getString(R.string.openalarmsccreen));
			break;
		case 3:
			label = context.getResources().getString(R.string.clock_snooze)
					+ ": "
					+ context.getResources()
							.getString(R.string.openalarmsccreen);
			break;

		}
		return label;
	}

	/**
	 * Ellipsizes clock label if it exceeds maxWidth
	 * 
	 * @param label
	 * @param suffix
	 * @return
	 */
	private static String ellipsizeLabel(Context context, String label,
			String suffix) {
		// Widths are measured at 16 dp in pixels against a budget of 75% of the screen width; a
		// 1080 px wide screen gives 810. A clock without a label counts as an empty label.
		if (label == null) {
			label = "";
		}
		Paint paint = new Paint();
		// A fresh Paint sized to 16 dp converted to pixels.
		paint.setTextSize(new MaterialDialogBuilder(context).dpToPx(16.0F));

		float labelWidth = paint.measureText(label);
		float suffixWidth = paint.measureText(suffix);
		// The full width counts the ": " separator placed between label and suffix.
		float totalWidth = labelWidth + suffixWidth + paint.measureText(": ");

		float maxLength = DeviceUtils.getScreenWidth(context) * 0.75f;

		String newLabel = null;

		// The suffix part is never shortened. Only the label gives up characters.
		if (maxLength >= totalWidth) {
			newLabel = label + ": " + suffix;
		} else {
			StringBuilder builder = new StringBuilder();
			// The budget left for label characters is what remains after the suffix, the ": "
			// separator and the "..." are taken out.
			maxLength = maxLength - suffixWidth - paint.measureText(": ")
					- paint.measureText("...");
			// When the suffix alone fills the budget, the whole label becomes "...".
			if (maxLength <= 0) {
				newLabel = "..." + ": " + suffix;
			} else {
				float usedWidth = 0;

				char[] chars = label.toCharArray();
				for (int i = 0; i < chars.length; i++) {
					// Each character is measured alone. With a budget of 810, a suffix of 300, ":
					// " at 20 and "..." at 30, characters are kept until the next one would pass
					// the remaining 460.
					float currentWidth = paint.measureText(chars, i, 1);

					if (maxLength - usedWidth < currentWidth) {
						newLabel = builder.toString() + "..." + ": " + suffix;
						break;
					} else {
						builder.append(chars[i]);
						usedWidth = usedWidth + currentWidth;

					}

				}

				// This case is reached only when the characters measured one by one add up to less
				// than the whole label's measured width, so the full label is kept without "...".
				if (newLabel == null) {
					newLabel = label + ": " + suffix;
				}
			}

		}

		return newLabel;
	}
}
