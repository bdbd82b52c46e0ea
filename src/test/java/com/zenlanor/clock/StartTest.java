/*
 * Drives the app in Robolectric the way a user meets it: the launcher intent into the splash, then
 * the main window, the drawer pages, the theme swatches and the settings rows. After each step the
 * tests check stored settings, scheduled alarms, notifications and view state. Each test takes a
 * new application from AppTestSupport.freshApp in setUp. The helpers idle, idleFor and waitFor run
 * the main looper and move simulated time forward, which the splash's delayed hand-off and the
 * first-run work need before their results can be checked.
 */
package com.zenlanor.clock;

import static com.zenlanor.clock.AppTestSupport.idle;
import static com.zenlanor.clock.AppTestSupport.idleFor;
import static com.zenlanor.clock.AppTestSupport.openDrawerAndClick;
import static com.zenlanor.clock.AppTestSupport.text;
import static com.zenlanor.clock.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.WindowManager;
import android.widget.RadioGroup;

import com.zenlanor.clock.clock.Clock;
import com.zenlanor.clock.clock.ClockManager;
import com.zenlanor.clock.flurry.ActiveAlarm;
import com.zenlanor.clock.flurry.FlurryReporter;
import com.zenlanor.clock.service.ClockApplication;
import com.zenlanor.clock.service.ClockService;
import com.zenlanor.clock.settings.AppSettings;

import java.lang.reflect.Field;
import java.util.Calendar;
import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;

/**
 * Issue "Start": the launcher path (application, splash, main window), the first-run clocks, the
 * drawer pages, the theme page and the settings page, each driven as a user reaches it.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
	/**
	 * JUnit wraps setUp and every test body in this rule, so whatever it starts is running before
	 * the application is created.
	 */
	@Rule
	public final AppTestSupport.StandInServer server = new AppTestSupport.StandInServer();
	/**
	 * Replaced in setUp before each test; every test reaches package manager, strings and system
	 * services through it.
	 */
	private Application app;

	@Before
	public void setUp() {
		app = AppTestSupport.freshApp();
	}

	@Test
	public void launcherStartsApplicationSplashThenMainAfterOneSecond() throws Exception {
		// The application ran first: analytics alarm every six hours for the manifest receiver,
		// and ClockService started.
		assertTrue(app instanceof ClockApplication);
		// FlurryReporter keeps its context in a private field named context, so the alarms are
		// read from that same context's AlarmManager and the check does not depend on which
		// context the reporter was given.
		Field f = FlurryReporter.class.getDeclaredField("context");
		f.setAccessible(true);
		Context reporterContext = (Context) f.get(FlurryReporter.getInstance(app));
		// Scans every scheduled alarm and keeps the last one whose PendingIntent carries the
		// session-start action; alarms with no PendingIntent are skipped before the shadow is
		// asked for its saved intent.
		ShadowAlarmManager.ScheduledAlarm active = null;
		for (ShadowAlarmManager.ScheduledAlarm a : shadowOf((AlarmManager) reporterContext
				.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms()) {
			if (a.operation != null && "com.zenlanor.clock.receiver.ACTION_START_SESSION"
					.equals(shadowOf(a.operation).getSavedIntent().getAction()))
				active = a;
		}
		assertNotNull(active);
		// 6 h × 60 min × 60 s × 1000 ms = 21,600,000 ms is the repeat interval expected on that
		// alarm.
		assertEquals(6L * 60 * 60 * 1000, active.interval);
		Intent fired = shadowOf(active.operation).getSavedIntent();
		// Resolving the saved intent through the package manager shows the manifest routes it to
		// ActiveAlarm; only the first match is checked.
		List<ResolveInfo> receivers = app.getPackageManager().queryBroadcastReceivers(fired, 0);
		assertEquals(ActiveAlarm.class.getName(), receivers.get(0).activityInfo.name);
		boolean serviceStarted = false;
		// Drains every recorded startService call; |= keeps a single match true while the loop
		// runs on to empty the queue.
		for (Intent s; (s = shadowOf(app).getNextStartedService()) != null;) {
			serviceStarted |= ClockService.class.getName().equals(s.getComponent().getClassName());
		}
		assertTrue(serviceStarted);

		// The launch intent comes from the manifest, so this checks the splash is the declared
		// launcher activity.
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		assertEquals(LoadingActivity.class.getName(), launch.getComponent().getClassName());
		LoadingActivity splash = Robolectric.buildActivity(LoadingActivity.class, launch).setup().get();
		assertEquals("V1.0", text(splash, R.id.splash_version_tv));

		// The launch check finds nothing newer (code 0): MainActivity opens one second later.
		waitFor("the launch update check", () -> splash.handler.hasMessages(3));
		// Once message 3 is queued on the splash handler, no activity has been started yet;
		// advancing the looper by 1000 ms then delivers the hand-off.
		assertNull(shadowOf(splash).getNextStartedActivity());
		idleFor(1000);
		Intent next = shadowOf(splash).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		// isFinishing confirms the splash called finish when it handed over.
		assertTrue(splash.isFinishing());
		MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
		assertEquals(app.getString(R.string.app_name), ((Toolbar) main.findViewById(R.id.toolbar_main)).getTitle());
		// Masking with the pair ignores any other window flags, so both layout flags must be set
		// and nothing more is required.
		int layout = WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN | WindowManager.LayoutParams.FLAG_LAYOUT_INSET_DECOR;
		assertEquals(layout, main.getWindow().getAttributes().flags & layout);
	}

	@Test
	public void firstRunCreatesWeekdayAlarmAndValentineEventOnce() throws Exception {
		// Counts are taken first, so the test asserts exactly one new alarm and one new event
		// rather than absolute numbers.
		final int[] before = countSeeded();
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		Robolectric.buildActivity(LoadingActivity.class, launch).setup();
		// The seeded clocks do not exist right after setup, so waitFor polls until both counts
		// have grown by one.
		waitFor("the first-run clocks", () -> {
			int[] now = countSeeded();
			return now[0] == before[0] + 1 && now[1] == before[1] + 1;
		});
		// A second launch runs the same start path and is followed through to the main window, so
		// any seeding it might repeat has finished before the recount.
		LoadingActivity again = Robolectric.buildActivity(LoadingActivity.class, launch).setup().get();
		waitFor("the main window", () -> {
			idleFor(1000);
			return shadowOf(again).getNextStartedActivity() != null;
		});
		// Counts still exactly one above the baseline show the seeding happens on the first launch
		// only.
		int[] after = countSeeded();
		assertEquals(before[0] + 1, after[0]);
		assertEquals(before[1] + 1, after[1]);
	}

	/** Counts the 07:30 Monday-Friday alarms and the Feb 14 10:00 events. */
	private int[] countSeeded() {
		// n[0] counts the weekday alarms and n[1] the events; a clock cannot count in both because
		// the filters need different types, 4097 and 4098.
		int[] n = new int[2];
		for (Clock c : new ClockManager(app).getEnabledClocks()) {
			// Mask 31 sets bits 0 through 4; the label must also equal the string resource, so a
			// user clock at 07:30 with another label is not counted.
			if (c.getType() == 4097 && c.getHour() == 7 && c.getMinutes() == 30 && c.getDaysOfWeek() == 31
					&& c.getTypePeriod() == 8194 && app.getString(R.string.initclock_label).equals(c.getLabel()))
				n[0]++;
			// The event is matched on its alert time read in the default time zone, so month, day
			// and hour come from the stored milliseconds.
			Calendar t = Calendar.getInstance();
			t.setTimeInMillis(c.getAlertTime());
			if (c.getType() == 4098 && c.getTypeModel() == 12294 && t.get(Calendar.MONTH) == Calendar.FEBRUARY
					&& t.get(Calendar.DAY_OF_MONTH) == 14 && t.get(Calendar.HOUR_OF_DAY) == 10
					&& app.getString(R.string.valentine_day).equals(c.getLabel()))
				n[1]++;
		}
		return n;
	}

	@Test
	public void drawerOpensEachPageAndBackReturnsHomeThenLeaves() {
		// Built without an intent, so the splash is skipped and the main window opens on
		// HomeFragment.
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		Toolbar toolbar = (Toolbar) main.findViewById(R.id.toolbar_main);
		assertTrue(main.currentFragment instanceof HomeFragment);

		// Each drawer item swaps the fragment and retitles the toolbar; assertPage idles first so
		// the fragment transaction has committed.
		openDrawerAndClick(main, R.id.menu_theme);
		assertPage(main, ThemeFragment.class, R.string.theme);
		openDrawerAndClick(main, R.id.menu_setting);
		assertPage(main, SettingsFragment.class, R.string.setting);
		openDrawerAndClick(main, R.id.menu_about);
		assertPage(main, AboutFragment.class, R.string.about);

		// Update runs the manual check (its dialog) and stays on the page.
		openDrawerAndClick(main, R.id.menu_update);
		assertPage(main, AboutFragment.class, R.string.about);
		// The latest dialog is the one the update check opened; it is dismissed before the Back
		// presses.
		Dialog checking = ShadowDialog.getLatestDialog();
		assertNotNull(checking);
		checking.dismiss();

		// Back from a drawer page returns to HomeFragment and moves the selection back to the home
		// item; a second Back on the home page finishes the activity.
		main.onBackPressed();
		assertPage(main, HomeFragment.class, R.string.app_name);
		assertFalse(main.findViewById(R.id.menu_about).isSelected());
		assertTrue(main.findViewById(R.id.menu_home).isSelected());
		main.onBackPressed();
		assertTrue(main.isFinishing());
		// The toolbar was looked up before any navigation, so the same view object is shown back
		// on the app name.
		assertEquals(app.getString(R.string.app_name), toolbar.getTitle());
	}

	@Test
	public void themeSwatchSavesAndRecoloursAtOnceAndLater() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		openDrawerAndClick(main, R.id.menu_theme);
		View page = main.currentFragment.getView();
		// Before any choice the first swatch's select01 mark is visible.
		assertEquals(View.VISIBLE, page.findViewById(R.id.select01).getVisibility());

		// Clicking the third swatch stores 8195 and recolours toolbar, drawer header and calendar
		// title at once, without recreating the activity.
		page.findViewById(R.id.iv03).performClick();
		int red = app.getResources().getColor(R.color.theme_03);
		assertEquals(8195, new AppSettings(app).getThemeColor());
		assertEquals(View.VISIBLE, page.findViewById(R.id.select03).getVisibility());
		assertEquals(View.GONE, page.findViewById(R.id.select01).getVisibility());
		assertEquals(red, ((ColorDrawable) main.findViewById(R.id.toolbar_main).getBackground()).getColor());
		assertEquals(red, ((ColorDrawable) main.findViewById(R.id.menu_top).getBackground()).getColor());
		// The calendar title is checked by the drawable resource it was created from, since a
		// selector has no single colour to compare.
		assertEquals(R.drawable.title_selector_theme03,
				shadowOf(main.findViewById(R.id.title_calender).getBackground()).getCreatedFromResId());

		// Activities built afterwards read the stored theme, so a HelpActivity and a second
		// MainActivity show the same colour.
		HelpActivity help = Robolectric.buildActivity(HelpActivity.class).setup().get();
		assertEquals(red, ((ColorDrawable) help.findViewById(R.id.toolbar).getBackground()).getColor());
		MainActivity reopened = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertEquals(red, ((ColorDrawable) reopened.findViewById(R.id.toolbar_main).getBackground()).getColor());
	}

	@Test
	public void settingsPageChoicesApplyAndBadgeClears() {
		// Mask 127 sets all seven day bits, so there is an enabled clock in store when the
		// notification setting is changed below.
		Clock clock = AppTestSupport.clock(4097, 8194, null, 6, 0);
		clock.setDaysOfWeek(127);
		new ClockManager(app).addClock(clock);

		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// The badge on the settings item shows until that page is opened; a second MainActivity
		// shows the cleared state is stored, not only hidden in the first view.
		assertEquals(View.VISIBLE, main.findViewById(R.id.menu_setting_new).getVisibility());
		openDrawerAndClick(main, R.id.menu_setting);
		assertEquals(View.INVISIBLE, main.findViewById(R.id.menu_setting_new).getVisibility());
		MainActivity later = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertEquals(View.INVISIBLE, later.findViewById(R.id.menu_setting_new).getVisibility());

		View page = main.currentFragment.getView();
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// Not show stores 2 and removes notification id 1; the volume-key choice below stores 1.
		chooseInDialog(page, R.id.notification_setting_set, R.id.setting_notification_item_notshow);
		assertEquals(2, new AppSettings(app).getNotificationItem());
		assertEquals(app.getString(R.string.Not_show), text(page, R.id.setting_notification_text));
		assertNull(shadowOf(nm).getNotification(1));

		chooseInDialog(page, R.id.volumekey_setting_set, R.id.setting_volumebutt_item_dismiss);
		assertEquals(1, new AppSettings(app).getVolumeItem());
		assertEquals(app.getString(R.string.volumebutt_dismiss), text(page, R.id.setting_volumebutt_text));

		// The shadow records the started intent instead of launching AddWidgetActivity.
		page.findViewById(R.id.widget_add).performClick();
		assertEquals(AddWidgetActivity.class.getName(),
				shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}

	/**
	 * Opens the dialog behind a settings row and checks a radio button by id; choice must sit
	 * directly in a RadioGroup, and the dialog must have closed itself once the looper idles.
	 */
	private static void chooseInDialog(View page, int row, int choice) {
		page.findViewById(row).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		View button = dialog.getWindow().getDecorView().findViewById(choice);
		((RadioGroup) button.getParent()).check(choice);
		idle();
		assertFalse(dialog.isShowing());
	}

	/**
	 * Idles the main looper so pending fragment transactions commit, then requires the current
	 * fragment to be of the given class, visible, and the toolbar titled with the given string
	 * resource.
	 */
	private void assertPage(MainActivity main, Class<?> fragment, int title) {
		idle();
		assertTrue(fragment.isInstance(main.currentFragment));
		assertTrue(main.currentFragment.isVisible());
		assertEquals(app.getString(title), ((Toolbar) main.findViewById(R.id.toolbar_main)).getTitle());
	}
}
