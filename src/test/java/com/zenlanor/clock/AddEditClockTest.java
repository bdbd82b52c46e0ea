/*
 * Drives the add and edit screens through their views as a user would, each opened through the
 * Screens rule after freshApp resets the app's singletons, and reads the stored clock back through
 * a ClockManager on the same application. After each click or change, the helpers run the main
 * looper with idle so the posted work finishes before anything is read. onlyClock is the common
 * read-back, and every test expects one clock at the end.
 */
package com.zenlanor.clock;

import static com.zenlanor.clock.AppTestSupport.find;
import static com.zenlanor.clock.AppTestSupport.fragment;
import static com.zenlanor.clock.AppTestSupport.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TimePicker;

import com.zenlanor.clock.clock.Clock;
import com.zenlanor.clock.clock.ClockManager;
import com.zenlanor.clock.settings.AppSettings;
import com.zenlanor.clock.ui.DatePicker;
import com.zenlanor.clock.ui.ReminderUndoManager;

import java.util.Calendar;
import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * Issue "Add and edit": AddClockActivity and EditClockActivity driven as a user drives them (values
 * typed in, Save or Delete in the toolbar), the stored clock read back through ClockManager.
 */
@RunWith(RobolectricTestRunner.class)
public class AddEditClockTest {

	/**
	 * Keeps every activity opened through it and destroys them after the test, so their observers
	 * leave ClockNotifier and EventEditorObservable before the next test's freshApp.
	 */
	@Rule
	public final AppTestSupport.Screens screens = new AppTestSupport.Screens();
	private Application app;
	private ClockManager manager;

	@Before
	public void setUp() {
		// Must run before any screen opens: freshApp drops the scheduler and database singletons
		// and the left-over observers, so this test's screens and manager share one empty
		// database.
		app = AppTestSupport.freshApp();
		manager = new ClockManager(app);
	}

	private AddClockActivity openAdd() {
		return screens.open(AddClockActivity.class, new Intent(app, AddClockActivity.class));
	}

	private EditClockActivity openEditor(Clock clock) {
		return screens.open(EditClockActivity.class, new Intent(app, EditClockActivity.class).putExtra("clock", clock));
	}

	/** The alarm editor, on the add screen's second tab. */
	private static View alarmTab(AddClockActivity a) {
		((ViewPager) a.findViewById(R.id.pager)).setCurrentItem(1);
		// Without this idle the pager may not yet have made the alarm page, and fragment() would
		// throw its not-shown assertion.
		idle();
		return fragment(a, SetClockFragment.class).getView();
	}

	private static void tap(Activity a, int id) {
		a.findViewById(id).performClick();
		// Clicks post work to the main looper, such as dialogs, finishing and saving; idling here
		// lets every caller read the result straight after.
		idle();
	}

	private static void setTime(View root, int pickerId, int hour, int minute) {
		TimePicker picker = (TimePicker) root.findViewById(pickerId);
		picker.setCurrentHour(hour);
		picker.setCurrentMinute(minute);
	}

	/** Picks row `row` of the option list that the tapped row opened. */
	private static void chooseOption(Activity a, int rowId, int row) {
		tap(a, rowId);
		// The option list is the last dialog shown, and its first ListView is found by walking the
		// window's views.
		Dialog dialog = ShadowDialog.getLatestDialog();
		ListView list = find(dialog.getWindow().getDecorView(), ListView.class, null);
		// The row is built from the list's adapter and clicked itself, not through the ListView;
		// the dialog must close on that click, as the assertion after checks.
		list.getAdapter().getView(row, null, list).performClick();
		idle();
		assertFalse(dialog.isShowing());
	}

	private Clock onlyClock() {
		List<Clock> all = manager.getEnabledClocks();
		// Fails unless exactly one clock comes back, so a save that wrote twice, or not at all, is
		// caught here.
		assertEquals(1, all.size());
		return all.get(0);
	}

	@Test
	public void addAlarmOnWakeupTabStoresItWithSavedSoundDefaults() {
		// The sound defaults are saved before the screen opens; the new alarm is expected to take
		// this ring URI and the volume and vibrate values stored under keys ending in its type
		// 4097.
		AppSettings settings = new AppSettings(app);
		settings.setRingUri("content://media/internal/audio/media/7");
		settings.setIntPref("ring_volume_4097", 60);
		settings.setBooleanPref("ring_vibrate_4097", true);

		AddClockActivity a = openAdd();
		ViewPager pager = (ViewPager) a.findViewById(R.id.pager);
		assertEquals("Event", pager.getAdapter().getPageTitle(0));
		assertEquals("Alarm", pager.getAdapter().getPageTitle(1));
		View alarm = alarmTab(a);
		setTime(alarm, R.id.clock_time_picker, 7, 45);
		// The test expects Monday stored as bit 1 and Wednesday as bit 4, giving days 1 | 4 = 5.
		alarm.findViewById(R.id.week_mon).performClick();
		alarm.findViewById(R.id.week_wed).performClick();
		alarm.findViewById(R.id.snooze_10).performClick();
		((EditText) alarm.findViewById(R.id.clock_label)).setText("Gym");
		tap(a, R.id.title_save);

		assertTrue(a.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
		Clock c = onlyClock();
		assertEquals(4097, c.getType());
		assertEquals(8194, c.getTypePeriod());
		assertEquals(1 | 4, c.getDaysOfWeek());
		assertEquals(7, c.getHour());
		assertEquals(45, c.getMinutes());
		assertEquals(10, c.getSnoozeMinutes());
		assertEquals("Gym", c.getLabel());
		assertEquals("content://media/internal/audio/media/7", c.getAlert());
		assertEquals(60, c.getVolume());
		assertTrue(c.isVibrate());
		// Crescendo is expected true although no preference for it was set here.
		assertTrue(c.isCrescendo());
	}

	@Test
	public void addEventFromCalendarStoresDateKindAndReminderLeadOnce() {
		Calendar day = Calendar.getInstance();
		// clear() zeroes seconds and milliseconds, so the expected alert time cloned from this
		// calendar has none.
		day.clear();
		day.set(2030, Calendar.MARCH, 15, 9, 0);
		Intent intent = new Intent(app, AddClockActivity.class).putExtra("calendar_add", day.getTimeInMillis());
		AddClockActivity a = screens.open(AddClockActivity.class, intent);

		View event = fragment(a, SetEventFragment.class).getView();
		DatePicker date = (DatePicker) event.findViewById(R.id.event_date_picker);
		assertEquals(2030, date.getYear());
		assertEquals(Calendar.MARCH, date.getMonth());
		assertEquals(15, date.getDayOfMonth());
		((EditText) event.findViewById(R.id.event_label)).setText("Pay rent");
		event.findViewById(R.id.kind_bank).performClick();
		setTime(event, R.id.event_time_picker, 18, 30);
		// Row 2 of the reminder list is expected to set the 15-minute lead checked below.
		chooseOption(a, R.id.event_reminder_layout, 2);
		tap(a, R.id.title_save);

		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
		Clock c = onlyClock();
		// 4098 is the office event type; tapping kind_bank is expected to store type model 12293,
		// with the once-only period 8193 that AppTestSupport.once also uses.
		assertEquals(4098, c.getType());
		assertEquals(12293, c.getTypeModel());
		assertEquals(8193, c.getTypePeriod());
		assertEquals("Pay rent", c.getLabel());
		assertEquals(15, c.getAheadMinutes());
		Calendar expected = (Calendar) day.clone();
		expected.set(Calendar.HOUR_OF_DAY, 18);
		expected.set(Calendar.MINUTE, 15);
		// The lead is taken off once: 18:30 less 15 minutes.
		assertEquals(expected.getTimeInMillis(), c.getAlertTime());
	}

	@Test
	public void repeatChoicesStoreWhatClockManagerReads() {
		AddClockActivity a = openAdd();
		View event = fragment(a, SetEventFragment.class).getView();
		DatePicker date = (DatePicker) event.findViewById(R.id.event_date_picker);
		Calendar day = Calendar.getInstance();
		// Calendar.getInstance keeps the current time of day; only the date matters here, since
		// the time picker then sets 08:00.
		day.set(2031, Calendar.JULY, 9);
		date.setCalendar(day);
		setTime(event, R.id.event_time_picker, 8, 0);
		// Row 3 of the repeat list is expected to hide the weekday group and to store period 8196
		// with the date's month and day.
		chooseOption(a, R.id.event_repeat_layout, 3);
		assertEquals(View.GONE, event.findViewById(R.id.event_week_group).getVisibility());
		tap(a, R.id.title_save);

		Clock c = onlyClock();
		assertEquals(8196, c.getTypePeriod());
		assertEquals(Calendar.JULY, c.getMonth());
		assertEquals(9, c.getDay());
		assertEquals(8, c.getHour());
	}

	@Test
	public void alarmWithNoDayTickedIsOnceAtTheNextSuchTime() {
		AddClockActivity a = openAdd();
		View alarm = alarmTab(a);
		Calendar soon = Calendar.getInstance();
		// One minute back from now has always passed today; just after midnight it lands on
		// yesterday at 23:59, and adding a day below gives today at 23:59, which is still the next
		// such time.
		soon.add(Calendar.MINUTE, -1);
		setTime(alarm, R.id.clock_time_picker, soon.get(Calendar.HOUR_OF_DAY), soon.get(Calendar.MINUTE));
		tap(a, R.id.title_save);

		Clock c = onlyClock();
		assertEquals(8193, c.getTypePeriod());
		assertEquals(0, c.getDaysOfWeek());
		// A minute ago has passed today, so it rings tomorrow.
		soon.add(Calendar.DAY_OF_YEAR, 1);
		soon.set(Calendar.SECOND, 0);
		soon.set(Calendar.MILLISECOND, 0);
		assertEquals(soon.getTimeInMillis(), c.getAlertTime());
	}

	@Test
	public void backAndUpArrowCloseWithoutSaving() {
		AddClockActivity a = openAdd();
		// Back must finish with RESULT_CANCELED; a second screen then checks the toolbar's up
		// arrow, and the empty store shows that neither path saved.
		a.onBackPressed();
		idle();
		assertTrue(a.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(a).getResultCode());

		AddClockActivity b = openAdd();
		AppTestSupport.tapUpArrow(b, R.id.toolbar);
		assertTrue(b.isFinishing());
		assertTrue(manager.getEnabledClocks().isEmpty());
	}

	@Test
	public void editSavesChangesAndReturnsTheClock() {
		// storedAlarm ticks only Monday (bit 1), so ticking Sunday below should give 1 | 64 = 65.
		Clock stored = storedAlarm("Old");
		EditClockActivity a = openEditor(stored);
		View alarm = fragment(a, SetClockFragment.class).getView();
		assertEquals("Old", ((EditText) alarm.findViewById(R.id.clock_label)).getText().toString());
		((EditText) alarm.findViewById(R.id.clock_label)).setText("New");
		alarm.findViewById(R.id.week_sun).performClick();
		tap(a, R.id.title_save);

		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
		Clock returned = shadowOf(a).getResultIntent().getParcelableExtra("intent_extra_clock");
		assertEquals("New", returned.getLabel());
		Clock c = onlyClock();
		assertEquals(stored.getId(), c.getId());
		assertEquals("New", c.getLabel());
		assertEquals(1 | 64, c.getDaysOfWeek());
	}

	@Test
	public void deleteRemovesTheClockAndLeavesItForUndo() {
		Clock stored = storedAlarm("Bye");
		EditClockActivity a = openEditor(stored);
		// Delete reports through the boolean extra "intent_extra_clock_deleted", and
		// ReminderUndoManager keeps the removed clock statically, so its id is still there after
		// the stored row is gone.
		tap(a, R.id.title_delete);

		assertTrue(a.isFinishing());
		assertTrue(shadowOf(a).getResultIntent().getBooleanExtra("intent_extra_clock_deleted", false));
		assertTrue(manager.getEnabledClocks().isEmpty());
		assertEquals(stored.getId(), ReminderUndoManager.getClock().getId());
	}

	@Test
	public void soundPickedInRingtoneScreenReachesTheEditorBehindIt() {
		Clock stored = storedAlarm("Sound");
		EditClockActivity a = openEditor(stored);
		tap(a, R.id.clock_ring_layout);
		// The ringtone screen is only started here; getNextStartedActivity reads its intent, which
		// carries the clock under "clock_flag" and type 0.
		Intent opened = shadowOf(a).getNextStartedActivity();
		assertEquals(RingToneActivity.class.getName(), opened.getComponent().getClassName());
		assertEquals(stored.getId(), ((Clock) opened.getParcelableExtra("clock_flag")).getId());
		assertEquals(0, opened.getIntExtra("type", -1));

		// What the picker broadcasts, while the editor is paused behind it.
		screens.get(0).pause();
		// Each broadcast carries just one extra, so all three clock values must be kept one by
		// one, not replaced by the latest broadcast.
		app.sendBroadcast(new Intent("com.zenlanor.action.CLOCK_RINGTONE").putExtra("uri", "/sdcard/a.mp3"));
		app.sendBroadcast(new Intent("com.zenlanor.action.CLOCK_RINGTONE").putExtra("volume", 30));
		app.sendBroadcast(new Intent("com.zenlanor.action.CLOCK_RINGTONE").putExtra("crescendo", false));
		app.sendBroadcast(new Intent("com.zenlanor.action.EVENT_RINGTONE").putExtra("vibrate", true));
		idle();
		screens.get(0).resume();
		tap(a, R.id.title_save);

		Clock c = onlyClock();
		assertEquals("/sdcard/a.mp3", c.getAlert());
		assertEquals(30, c.getVolume());
		assertFalse(c.isCrescendo());
		// The event action is for the event editor only.
		assertFalse(c.isVibrate());
	}

	@Test
	public void editorsLeaveTheirObservablesWhenDestroyed() {
		openAdd();
		// Opening the add screen registers exactly one observer with each observable, and closing
		// it must remove both.
		assertEquals(1, ClockNotifier.getInstance().countObservers());
		assertEquals(1, EventEditorObservable.getInstance().countObservers());
		screens.close(0);
		assertEquals(0, ClockNotifier.getInstance().countObservers());
		assertEquals(0, EventEditorObservable.getInstance().countObservers());
	}

	@Test
	public void unknownTypeOpensNoEditorAndCloses() {
		// Type 1 is neither of the alarm and event types the other tests use; the editor is
		// expected to finish at once with no fragment in R.id.fragment_layout.
		Clock odd = new Clock();
		odd.setType(1);
		EditClockActivity a = openEditor(odd);
		assertTrue(a.isFinishing());
		assertNull(a.getSupportFragmentManager().findFragmentById(R.id.fragment_layout));
	}

	private Clock storedAlarm(String label) {
		// Period 8194 with only Monday ticked; the clock read back through onlyClock is returned,
		// not c, so callers get the copy held by the store.
		Clock c = AppTestSupport.clock(4097, 8194, label, 6, 30);
		c.setDaysOfWeek(1);
		c.setCreateTime(System.currentTimeMillis());
		manager.addClock(c);
		return onlyClock();
	}
}
