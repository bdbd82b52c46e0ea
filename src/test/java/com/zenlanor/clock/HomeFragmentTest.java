/*
 * Exercises MainActivity's home list with Robolectric. Each test stores clocks through add, a
 * whole number of days ahead at an exact hour, then opens the home page and acts as a user would.
 * The detail and editor screens are built by hand from the intents the shadows capture. Their
 * results are fed back with receiveResult, so the chain from home to detail to editor and back can
 * be checked step by step. Stored clocks are read back by label through stored, and the app's
 * pending alert through nextAlert.
 */
package com.zenlanor.clock;

import static com.zenlanor.clock.AppTestSupport.addAt;
import static com.zenlanor.clock.AppTestSupport.clockAlarm;
import static com.zenlanor.clock.AppTestSupport.idleFor;
import static com.zenlanor.clock.AppTestSupport.openHome;
import static com.zenlanor.clock.AppTestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;

import com.melnykov.fab.FloatingActionButton;
import com.zenlanor.clock.AppTestSupport.Home;
import com.zenlanor.clock.clock.Clock;
import com.zenlanor.clock.clock.ClockManager;
import com.zenlanor.clock.log.ThemeResources;
import com.zenlanor.clock.time.DateTimeUtils;

import java.util.Calendar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/**
 * Issue "Home list": the home page of MainActivity as a user reaches it (grouped list, switch,
 * detail, long-press delete with undo, add button), then the empty path.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeFragmentTest {
    private Application app;
    private ClockManager clocks;

    @Before
    public void setUp() {
        // freshApp gives each test a store with no clocks, as the empty-page test shows. clocks is
        // the manager that add writes through.
        app = AppTestSupport.freshApp();
        clocks = new ClockManager(app);
    }

    @Test
    public void listShowsClocksGroupedWithFirstComingMarkedAndSwitchedOffOnes() {
        // Rows follow alert time: Dentist at 12 comes before Gym at 14 on the same day, and the
        // switched-off Old still sits at its date between Run and Trip.
        add(4098, 1, 12, "Dentist", true, 0);
        add(4097, 1, 14, "Gym", true, 0);
        add(4097, 3, 9, "Run", true, 0);
        add(4097, 10, 9, "Old", false, 0);
        add(4098, 60, 9, "Trip", true, 0);
        HomeFragment home = openHome().home;

        assertEquals(View.VISIBLE, home.clockList.getVisibility());
        assertEquals(View.GONE, home.emptyView.getVisibility());
        // The sum counts the switched-off clock too: five rows, "5 reminders".
        assertEquals("5 reminders", home.clockSumView.getText().toString());
        String[] labels = { "Dentist", "Gym", "Run", "Old", "Trip" };
        // null marks a row in the same group as the row above, whose header stays GONE; only the
        // first row of a group shows its header.
        String[] groups = { "Tomorrow", null, "This week", "This month", "Later" };
        for (int i = 0; i < labels.length; i++) {
            View row = row(home, i);
            assertEquals(labels[i], text(row, R.id.clock_label));
            TextView group = (TextView) row.findViewById(R.id.clock_group);
            if (groups[i] == null) {
                assertEquals(View.GONE, group.getVisibility());
            } else {
                assertEquals(View.VISIBLE, group.getVisibility());
                assertEquals(groups[i], group.getText().toString());
            }
        }
        // The first coming clock is in the accent colour, the others are not.
        assertEquals(ThemeResources.getAccentColor(), timeColor(row(home, 0)));
        assertEquals(app.getResources().getColor(R.color.clock_row_time), timeColor(row(home, 1)));
        // The switched-off clock keeps its row, with the closed icon and its switch off.
        assertEquals(R.drawable.clock_close, iconRes(row(home, 3)));
        assertFalse(((CompoundButton) row(home, 3).findViewById(R.id.clock_switch)).isChecked());
        // An enabled row, for contrast with the closed icon above.
        assertEquals(R.drawable.clock_open, iconRes(row(home, 1)));
    }

    @Test
    public void switchTurnsAClockOffAndOnAndTheNextAlarmFollows() {
        Clock first = add(4097, 1, 12, "First", true, 0);
        Clock second = add(4097, 3, 9, "Second", true, 0);
        HomeFragment home = openHome().home;
        // With both clocks on, the pending alert is set to First's time, the earlier of the two.
        assertEquals(first.getAlertTime(), nextAlert());

        ((CompoundButton) row(home, 0).findViewById(R.id.clock_switch)).performClick();
        // The click stores First as disabled and the scheduled alert moves to Second. First keeps
        // row 0 with the closed icon instead of leaving the list.
        idle();
        assertFalse(stored("First").isEnabled());
        assertEquals(second.getAlertTime(), nextAlert());
        assertEquals(R.drawable.clock_close, iconRes(row(home, 0)));
        assertEquals("First", text(row(home, 0), R.id.clock_label));
    }

    @Test
    public void rowOpensDetailWhoseEditResultUpdatesItAndWhoseDeleteOffersUndo() {
        // An event at 12:15 with a 15-minute reminder, stored as SetEventFragment stores it.
        long alert = add(4098, 1, 12, "Dentist", true, 15).getAlertTime();
        Home h = openHome();
        // Home is paused and stopped before the row click and restarted only after the detail's
        // result reaches it, which is the order a device follows while another screen covers home.
        h.controller.pause().stop();
        row(h.home, 0).performClick();
        // The row starts ClockDetailActivity for a result, with the clock parcelled under
        // intent_extra_clock.
        ShadowActivity.IntentForResult toDetail = shadowOf(h.main).getNextStartedActivityForResult();
        assertEquals(ClockDetailActivity.class.getName(), toDetail.intent.getComponent().getClassName());
        Clock clock = toDetail.intent.getParcelableExtra("intent_extra_clock");
        assertEquals("Dentist", clock.getLabel());

        // setup() takes the detail through create, start and resume on the captured intent.
        ClockDetailActivity detail = Robolectric.buildActivity(ClockDetailActivity.class, toDetail.intent).setup().get();
        assertEquals("Dentist", text(detail, R.id.clock_lable));
        // Tomorrow's event shows its own date and time, the lead added once.
        assertEquals(DateTimeUtils.getDateTimeString(app, alert + 15 * 60 * 1000),
                text(detail, R.id.clock_summary));
        // 15 * 60 * 1000 is 900000 ms, so the summary above reads 12:15 tomorrow, and the reminder
        // line shows reminder_15min for the stored lead.
        assertEquals(app.getString(R.string.reminder_15min), text(detail, R.id.clock_ahead_minutes));
        // The state icon is created from addevent_btn_office for this 4098 clock.
        assertEquals(R.drawable.addevent_btn_office,
                shadowOf(((ImageView) detail.findViewById(R.id.clock_detail_state)).getDrawable()).getCreatedFromResId());

        // Edit: the editor opens on the event's own time; what it saves keeps the alert time and
        // comes back to be shown.
        ShadowActivity.IntentForResult toEdit = openEditor(detail);
        EditClockActivity editor = Robolectric.buildActivity(EditClockActivity.class, toEdit.intent).setup().get();
        TimePicker time = (TimePicker) editor.findViewById(R.id.event_time_picker);
        // The picker shows 12:15, the alert time plus its lead, rather than the alert's own 12:00.
        assertEquals(12, (int) time.getCurrentHour());
        assertEquals(15, (int) time.getCurrentMinute());
        ((EditText) editor.findViewById(R.id.event_label)).setText("Dentist at ten");
        editor.findViewById(R.id.title_save).performClick();
        // Saving writes to storage at once: the label changes while the alert time stays the one
        // stored before.
        assertEquals(alert, stored("Dentist at ten").getAlertTime());
        // Handing the editor's result intent to the detail refreshes its label without reopening
        // it.
        shadowOf(detail).receiveResult(toEdit.intent, Activity.RESULT_OK, shadowOf(editor).getResultIntent());
        assertEquals("Dentist at ten", text(detail, R.id.clock_lable));

        // Delete: the editor deletes the clock and hands it to ReminderUndoManager; the detail
        // passes the result on and the home page offers undo, then reloads its list.
        toEdit = openEditor(detail);
        editor = Robolectric.buildActivity(EditClockActivity.class, toEdit.intent).setup().get();
        editor.findViewById(R.id.title_delete).performClick();
        // Delete removes the clock from storage before any result travels back.
        assertNull(stored("Dentist at ten"));
        shadowOf(detail).receiveResult(toEdit.intent, Activity.RESULT_OK, shadowOf(editor).getResultIntent());
        // The detail finishes itself with RESULT_OK. Its result intent is then delivered to
        // MainActivity under the request that started the detail.
        assertTrue(detail.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(detail).getResultCode());
        shadowOf(h.main).receiveResult(toDetail.intent, Activity.RESULT_OK, shadowOf(detail).getResultIntent());
        h.controller.restart().start().resume();
        idle();
        // After the reload, the list is empty and the empty view shows.
        assertEquals(View.VISIBLE, h.home.emptyView.getVisibility());
        Dialog undo = ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.reminder_deleted), text(undo, R.id.undo_dialog_message));

        // Undo closes the dialog and stores the clock again with its original alert time, so it is
        // row 0 once more.
        undo.findViewById(R.id.undo_dialog_btn).performClick();
        idle();
        assertFalse(undo.isShowing());
        assertEquals(alert, stored("Dentist at ten").getAlertTime());
        assertEquals("Dentist at ten", text(row(h.home, 0), R.id.clock_label));
    }

    @Test
    public void detailStillReturnsASavedEditWhenALaterEditIsCancelled() {
        add(4097, 1, 12, "Nap", true, 0);
        // The detail is opened straight from an Intent holding the stored Nap, without going
        // through the home page.
        ClockDetailActivity detail = Robolectric.buildActivity(ClockDetailActivity.class, new Intent(app,
                ClockDetailActivity.class).putExtra("intent_extra_clock", stored("Nap"))).setup().get();
        ShadowActivity.IntentForResult toEdit = openEditor(detail);
        // As on a device, the editor gets its own copy of the clock.
        EditClockActivity editor = Robolectric.buildActivity(EditClockActivity.class,
                toEdit.intent.putExtra("clock", stored("Nap"))).setup().get();
        ((EditText) editor.findViewById(R.id.clock_label)).setText("Long nap");
        // The first edit is saved, so the detail receives an OK result with data.
        editor.findViewById(R.id.title_save).performClick();
        shadowOf(detail).receiveResult(toEdit.intent, Activity.RESULT_OK, shadowOf(editor).getResultIntent());
        toEdit = openEditor(detail);
        // A later edit is cancelled with no data. The detail must not let it replace the earlier
        // saved result, so back still ends with RESULT_OK.
        shadowOf(detail).receiveResult(toEdit.intent, Activity.RESULT_CANCELED, null);
        detail.onBackPressed();
        assertEquals(Activity.RESULT_OK, shadowOf(detail).getResultCode());
    }

    @Test
    public void longPressDeletesWithUndoForThirtySeconds() {
        add(4097, 1, 12, "First", true, 0);
        add(4097, 3, 9, "Second", true, 0);
        HomeFragment home = openHome().home;

        // The long press deletes First from storage at once, and the list drops to one row before
        // any undo.
        deleteByLongPress(home, 0);
        assertNull(stored("First"));
        assertEquals(1, home.clockList.getAdapter().getItemCount());
        assertEquals("1 reminders", home.clockSumView.getText().toString());
        Dialog undo = ShadowDialog.getLatestDialog();
        assertTrue(undo.isShowing());
        // Undo puts First back at row 0, and the sum returns to two.
        undo.findViewById(R.id.undo_dialog_btn).performClick();
        idle();
        assertNotNull(stored("First"));
        assertEquals("First", text(row(home, 0), R.id.clock_label));
        assertEquals("2 reminders", home.clockSumView.getText().toString());

        // Left alone, the undo bar goes after 30 seconds and the clock stays deleted.
        deleteByLongPress(home, 1);
        undo = ShadowDialog.getLatestDialog();
        // Splitting the wait into 29000 and then 1000 ms checks the 30-second timeout from both
        // sides.
        idleFor(29000);
        assertTrue(undo.isShowing());
        idleFor(1000);
        assertFalse(undo.isShowing());
        assertNull(stored("Second"));
    }

    @Test
    public void addButtonInThemeColoursOpensAddClockAndHidesWhileScrolling() {
        // Twelve clocks, one per day ahead at 9:00, give the list rows to scroll through.
        for (int i = 1; i <= 12; i++) {
            add(4097, i, 9, "Clock " + i, true, 0);
        }
        Home h = openHome();
        FloatingActionButton fab = h.home.fabButton;
        // The add button's normal and pressed colours come from ThemeResources' accent colours.
        assertEquals(ThemeResources.getAccentColor(), fab.getColorNormal());
        assertEquals(ThemeResources.getAccentPressedColor(), fab.getColorPressed());

        // Scrolling down hides the button and scrolling back up shows it again; isVisible is the
        // button's own state, read after idle.
        h.home.clockList.scrollBy(0, 300);
        idle();
        assertFalse(fab.isVisible());
        h.home.clockList.scrollBy(0, -300);
        idle();
        assertTrue(fab.isVisible());

        fab.performClick();
        ShadowActivity.IntentForResult add = shadowOf(h.main).getNextStartedActivityForResult();
        assertEquals(AddClockActivity.class.getName(), add.intent.getComponent().getClassName());
        // The mask keeps the low 16 bits, which carry the caller's request code, and ignores any
        // higher bits.
        assertEquals(12289, add.requestCode & 0xffff);
        // With the calendar closed, no calendar_add extra is sent.
        assertFalse(add.intent.hasExtra("calendar_add"));
    }

    @Test
    public void noClocksShowsTheEmptyViewAndTheAddButton() {
        HomeFragment home = openHome().home;
        // With no clocks, the list is GONE and the empty view shows. The add button stays visible,
        // both as a view and by its own isVisible flag.
        assertEquals(View.GONE, home.clockList.getVisibility());
        assertEquals(View.VISIBLE, home.emptyView.getVisibility());
        assertEquals("0 reminders", home.clockSumView.getText().toString());
        assertEquals(View.VISIBLE, home.fabButton.getVisibility());
        assertTrue(home.fabButton.isVisible());
    }

    // --- helpers ---

    static void idle() {
        idleFor(100);
    }

    /**
     * Stores a once-only clock (alarm 4097 or office event 4098) days ahead at the hour.
     */
    Clock add(int type, int days, int hour, String label, boolean enabled, int aheadMinutes) {
        // Clearing minutes, seconds and milliseconds makes stored times exact, so alert times
        // compare to the millisecond. days 1 at hour 12 is tomorrow at 12:00.
        Calendar at = Calendar.getInstance();
        at.add(Calendar.DAY_OF_MONTH, days);
        at.set(Calendar.HOUR_OF_DAY, hour);
        at.set(Calendar.MINUTE, 0);
        at.set(Calendar.SECOND, 0);
        at.set(Calendar.MILLISECOND, 0);
        return addAt(clocks, type, at, label, enabled, aheadMinutes);
    }

    /** The detail's edit button, and the editor it starts. */
    static ShadowActivity.IntentForResult openEditor(ClockDetailActivity detail) {
        // Clicks edit_button and takes the next activity the detail started for a result. Any
        // target other than EditClockActivity fails here.
        detail.findViewById(R.id.edit_button).performClick();
        ShadowActivity.IntentForResult toEdit = shadowOf(detail).getNextStartedActivityForResult();
        assertEquals(EditClockActivity.class.getName(), toEdit.intent.getComponent().getClassName());
        return toEdit;
    }

    Clock stored(String label) {
        // Returns null when no stored clock has that label, which the delete checks rely on.
        return AppTestSupport.stored(app, label);
    }

    /** The trigger time of the app's one pending alert broadcast. */
    long nextAlert() {
        return clockAlarm(app).triggerAtTime;
    }

    static View row(HomeFragment home, int position) {
        return AppTestSupport.row(home.clockList, position);
    }

    void deleteByLongPress(HomeFragment home, int position) {
        // The long-click dialog holds a list with exactly one entry, delete. Its row view is built
        // from the adapter and clicked directly, so the delete runs from that view's own click
        // handler, not from an item click on the list.
        row(home, position).performLongClick();
        assertTrue(home.longClickDialog.isShowing());
        ListView menu = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.list);
        assertEquals(1, menu.getAdapter().getCount());
        View delete = menu.getAdapter().getView(0, null, menu);
        assertEquals(app.getString(R.string.delete), text(delete, R.id.clickName));
        delete.performClick();
        idle();
    }

    static int timeColor(View row) {
        // The colour the time text currently has, which marks the first coming clock.
        return ((TextView) row.findViewById(R.id.clock_time)).getCurrentTextColor();
    }

    static int iconRes(View row) {
        // The resource the icon drawable was created from, read through its shadow.
        return shadowOf(((ImageView) row.findViewById(R.id.clock_icon)).getDrawable()).getCreatedFromResId();
    }
}
