package com.zenlanor.clock.receiver;

import static com.zenlanor.clock.AppTestSupport.idle;
import static com.zenlanor.clock.AppTestSupport.clockAlarm;
import static com.zenlanor.clock.AppTestSupport.idleAll;
import static com.zenlanor.clock.AppTestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.ImageView;
import android.widget.RemoteViews;
import android.widget.TextView;

import com.zenlanor.clock.AddClockActivity;
import com.zenlanor.clock.AlertClockActivity;
import com.zenlanor.clock.AppTestSupport;
import com.zenlanor.clock.MainActivity;
import com.zenlanor.clock.R;
import com.zenlanor.clock.alarm.AlarmScheduler;
import com.zenlanor.clock.clock.Clock;
import com.zenlanor.clock.clock.ClockDisplay;
import com.zenlanor.clock.clock.ClockManager;
import com.zenlanor.clock.log.ClockSerializer;
import com.zenlanor.clock.service.AlertService;
import com.zenlanor.clock.time.DateLabels;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAppWidgetManager;

/**
 * Issue "Home-screen widgets": both widgets on a Robolectric home screen, updated by the app's
 * own broadcasts as an alarm is saved, rings and is snoozed, and the intents behind their areas.
 */
@RunWith(RobolectricTestRunner.class)
// A phone-sized screen, so the labels below fit the widgets' width untrimmed.
@Config(shadows = WidgetsTest.WidgetHostShadow.class, qualifiers = "w411dp-h731dp")
public class WidgetsTest {
	/**
	 * Robolectric's AppWidgetManager applies updates sent by widget id only. This adds what the
	 * system's widget service does with an update sent for a provider: every widget of that
	 * provider gets the views, applied on the host's main thread.
	 */
	@Implements(AppWidgetManager.class)
	public static class WidgetHostShadow extends ShadowAppWidgetManager {
		@Implementation
		protected void updateAppWidget(ComponentName provider, final RemoteViews views) {
			final int[] ids = getAppWidgetIds(provider);
			new Handler(Looper.getMainLooper()).post(() -> updateAppWidget(ids, views));
		}
	}

	private Application app;
	private ShadowAppWidgetManager widgets;
	private TimeZone zone;

	@Before
	public void setUp() {
		app = AppTestSupport.freshApp();
		widgets = shadowOf(AppWidgetManager.getInstance(app));
		zone = TimeZone.getDefault();
		// The widgets keep the last broadcast's mode and clock in static fields; start from an
		// empty scheduler broadcast.
		AlarmScheduler.getInstance(app).refreshAlarm();
		idleAll();
	}

	@After
	public void tearDown() {
		TimeZone.setDefault(zone);
	}

	/** Taps an area of the widget and returns the activity intent it sends. */
	private Intent click(View widget, int id) {
		widget.findViewById(id).performClick();
		idle();
		Intent started = shadowOf(app).getNextStartedActivity();
		assertNotNull("nothing started by a tap on " + app.getResources().getResourceEntryName(id), started);
		return started;
	}

	private String resolvedActivity(Intent intent) {
		return app.getPackageManager().resolveActivity(intent, 0).activityInfo.name;
	}

	private static Clock alarmInAMinute(String label) {
		Clock clock = AppTestSupport.once(4097, label, System.currentTimeMillis() + 60000);
		clock.setSnoozeMinutes(5);
		return clock;
	}

	@Test
	public void clockWidgetFollowsAnAlarmFromSavedToRingingToSnoozed() throws Exception {
		int id = widgets.createWidget(MyWidget.class, R.layout.layout_widget);
		View widget = widgets.getViewFor(id);
		assertEquals(app.getString(R.string.wgt_clock_label), text(widget, R.id.widget_clock_label));
		assertTrue(text(widget, R.id.widget_clock_time).matches("\\d{1,2}:\\d\\d"));
		// With no alarm, every area opens the add screen.
		assertEquals(AddClockActivity.class.getName(), resolvedActivity(click(widget, R.id.widget_clock_list)));

		// Saved: "label: date" of the next alarm; add opens the add screen, the other areas the list.
		Clock clock = alarmInAMinute("Gym");
		new ClockManager(app).addClock(clock);
		idleAll();
		String date = DateLabels.formatDateLabel(clock.getAlertTime(), app);
		assertEquals("Gym: " + date, text(widget, R.id.widget_clock_label));
		assertEquals(AddClockActivity.class.getName(), resolvedActivity(click(widget, R.id.widget_clock_add)));
		assertEquals(MainActivity.class.getName(), resolvedActivity(click(widget, R.id.widget_clock_list)));

		// Rings: the alarm manager fires, the receiver starts the alert service.
		shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).fireAlarm(clockAlarm(app));
		idleAll();
		Intent service;
		do {
			service = shadowOf(app).getNextStartedService();
		} while (!AlertService.class.getName().equals(service.getComponent().getClassName()));
		AppTestSupport.ring(service);
		idleAll();
		Intent ringScreen = shadowOf(app).getNextStartedActivity();
		assertEquals(AlertClockActivity.class.getName(), ringScreen.getComponent().getClassName());
		assertEquals("Gym: " + app.getString(R.string.openalarmsccreen), text(widget, R.id.widget_clock_label));
		// While it rings, the areas bring the ring screen back to front.
		Intent tapped = click(widget, R.id.widget_clock_calendar);
		assertEquals(AlertClockActivity.class.getName(), tapped.getComponent().getClassName());
		assertEquals("com.zenlanor.clock.alarm.StausBar_Notification", tapped.getAction());

		// Snoozed from the ring screen.
		AlertClockActivity ring = Robolectric.buildActivity(AlertClockActivity.class, ringScreen).setup().get();
		ring.findViewById(R.id.snooze_layout).performClick();
		idleAll();
		assertEquals(app.getString(R.string.clock_snooze) + ": " + app.getString(R.string.openalarmsccreen),
				text(widget, R.id.widget_clock_label));
	}

	@Test
	public void clockWidgetRefreshesTheTimeEveryMinuteAndOnTimeZoneChange() {
		TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
		// The widget reads the framework's clock, which Robolectric keeps: set it to now.
		long now = System.currentTimeMillis();
		SystemClock.setCurrentTimeMillis(now);
		int id = widgets.createWidget(MyWidget.class, R.layout.layout_widget);
		View widget = widgets.getViewFor(id);
		SimpleDateFormat format = new SimpleDateFormat("h:mm");
		assertEquals(format.format(new Date(now)), text(widget, R.id.widget_clock_time));
		assertEquals(" " + new SimpleDateFormat("a").format(new Date(now)), text(widget, R.id.widget_AM_PM));
		assertEquals(DateFormat.getDateFormat(app).format(new Date(now)), text(widget, R.id.widget_clock_date));

		TimeZone.setDefault(TimeZone.getTimeZone("Asia/Kolkata"));
		app.sendBroadcast(new Intent(Intent.ACTION_TIMEZONE_CHANGED));
		idleAll();
		format.setTimeZone(TimeZone.getDefault());
		assertEquals(format.format(new Date(now)), text(widget, R.id.widget_clock_time));

		// The minute alarm is set for the next full minute and, when it fires, sets the next one.
		ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
		ShadowAlarmManager.ScheduledAlarm tick = alarms.peekNextScheduledAlarm();
		assertEquals("com.zenlanor.clock.WIDGET_TIME_UPDATE", shadowOf(tick.operation).getSavedIntent().getAction());
		long wait = tick.triggerAtTime - System.currentTimeMillis();
		assertTrue(wait > 0 && wait <= 60000);
		((TextView) widget.findViewById(R.id.widget_clock_time)).setText("");
		alarms.fireAlarm(tick);
		idleAll();
		assertEquals(format.format(new Date(now)), text(widget, R.id.widget_clock_time));
		assertEquals("com.zenlanor.clock.WIDGET_TIME_UPDATE",
				shadowOf(alarms.peekNextScheduledAlarm().operation).getSavedIntent().getAction());
	}

	/** Hands the widget alone the update AlertService broadcasts as the clock rings (type 2). */
	private void ringing(AppWidgetProvider provider, String label) {
		provider.onReceive(app, AppTestSupport.withClock(new Intent("com.zenlanor.clock.WIDGET_CLOCK_UPDATE"),
				alarmInAMinute(label)).putExtra("update_type", 2));
		idleAll();
	}

	@Test
	public void eachWidgetOpensTheAlertScreenWithTheLatestRingingClock() {
		View widget = widgets.getViewFor(widgets.createWidget(MyWidget.class, R.layout.layout_widget));
		View slim = widgets.getViewFor(widgets.createWidget(MyWidget2.class, R.layout.layout_widget2));
		// Both widgets make the same alert-screen PendingIntent, so each is told on its own.
		ringing(new MyWidget(), "First");
		ringing(new MyWidget(), "Second");
		Intent tapped = click(widget, R.id.widget_clock_list);
		assertEquals("Second", ClockSerializer.deserialize(tapped.getByteArrayExtra(AppTestSupport.RAW)).getLabel());
		ringing(new MyWidget2(), "Third");
		ringing(new MyWidget2(), "Fourth");
		tapped = click(slim, R.id.widget_clock_add2);
		assertEquals("Fourth", ClockSerializer.deserialize(tapped.getByteArrayExtra(AppTestSupport.RAW)).getLabel());
	}

	@Test
	public void slimWidgetShowsTheNextAlarmWithItsIconEvenWithoutALabel() {
		Clock clock = alarmInAMinute(null);
		new ClockManager(app).addClock(clock);
		idleAll();

		int id = widgets.createWidget(MyWidget2.class, R.layout.layout_widget2);
		View widget = widgets.getViewFor(id);
		assertEquals(": " + DateLabels.formatDateLabel(clock.getAlertTime(), app), text(widget, R.id.widget_clock_label2));
		ImageView icon = (ImageView) widget.findViewById(R.id.widget_clock_icon2);
		assertEquals(ClockDisplay.getClockIcon(clock, false), shadowOf(icon.getDrawable()).getCreatedFromResId());
		assertEquals(AddClockActivity.class.getName(), resolvedActivity(click(widget, R.id.widget_clock_add2)));
		assertEquals(MainActivity.class.getName(), resolvedActivity(click(widget, R.id.widget_clock_list2)));
	}
}
