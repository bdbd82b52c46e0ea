/*
 * Places a DatePicker built in code as the content of a bare Robolectric activity, then drives its
 * NumberPicker wheels with synthesized MotionEvents, typed text and setValue calls. Results are
 * read back through getDateString, getDayOfMonth and getYear and through the pickers'
 * package-visible fields such as maxValue, inputText and repeatInterval. Each touch is followed by
 * idle or idleFor so that work the picker posts runs, and with idleFor, time passes for press
 * repeats and scrolling to finish. setUp also registers an observer on the NotifyingObservable
 * singleton so a test can check what the picker broadcasts after a change.
 */
package com.zenlanor.clock.ui;

import static com.zenlanor.clock.AppTestSupport.idle;
import static com.zenlanor.clock.AppTestSupport.idleFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

/**
 * The three wheels of DatePicker (R.layout.date_picker) driven by touch and typing.
 */
@RunWith(RobolectricTestRunner.class)
public class DatePickerTest {
	private DatePicker datePicker;
	private final List<Object> notified = new ArrayList<>();

	@Before
	public void setUp() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		datePicker = new DatePicker(activity);
		activity.setContentView(datePicker);
		idle();
		NotifyingObservable.getInstance().addObserver(new Observer() {
			@Override
			public void update(Observable o, Object arg) {
				notified.add(arg);
			}
		});
	}

	/**
	 * Every event of one gesture must carry the same downTime, which callers pass in; x is fixed
	 * at the view's centre, so only y decides which row is hit.
	 */
	private static void touch(View view, int action, float y, long downTime) {
		MotionEvent event = MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, view.getWidth() / 2f, y, 0);
		view.dispatchTouchEvent(event);
		event.recycle();
	}

	/** A quick tap on the bottom row (step up) or the top row (step down). */
	private static void tap(NumberPicker picker, boolean up) {
		// Two pixels in from the edge lands in the bottom row, which steps the value up, or the
		// top row, which steps it down.
		float y = up ? picker.getHeight() - 2 : 2;
		long down = SystemClock.uptimeMillis();
		touch(picker, MotionEvent.ACTION_DOWN, y, down);
		// The 50 ms press is far shorter than the hold in holdingRepeatsAndDraggingScrolls, so the
		// tap counts as a single step.
		idleFor(50);
		touch(picker, MotionEvent.ACTION_UP, y, down);
		idle();
	}

	@Test
	public void tapsStepTheWheelsWithinTheMonthAndTheRange() {
		datePicker.setCalendar(new GregorianCalendar(2015, 0, 31));
		// A zero height would put tap's y outside the view, so this checks that layout ran in
		// setUp.
		assertTrue(datePicker.monthPicker.getHeight() > 0);

		// January 31 and one month on: the last day of February, not March 3.
		tap(datePicker.monthPicker, true);
		assertEquals("2015-2-28", datePicker.getDateString());
		// The day wheel's upper bound shrinks with the month, and the picker broadcasts "date" for
		// the change.
		assertEquals(28, datePicker.dayPicker.maxValue);
		assertEquals("date", notified.get(notified.size() - 1));

		tap(datePicker.dayPicker, false);
		assertEquals(27, datePicker.getDayOfMonth());
		assertEquals("27", datePicker.dayPicker.inputText.getText().toString());

		// No step past either end.
		datePicker.setCalendar(new GregorianCalendar(2100, 11, 31));
		tap(datePicker.dayPicker, true);
		NumberPicker year = (NumberPicker) datePicker.findViewById(com.zenlanor.clock.R.id.date_year);
		tap(year, true);
		assertEquals("2100-12-31", datePicker.getDateString());
		year.setValue(1900);
		// Setting 1900 leaves the wheel at 1950, not at the value asked for.
		assertEquals(1950, year.getValue());

		// February 29 and one year on: the last day of February, not March 1.
		datePicker.setCalendar(new GregorianCalendar(2016, 1, 29));
		tap(year, true);
		assertEquals("2017-2-28", datePicker.getDateString());
	}

	@Test
	public void theFirstOfAMonthTakesThatMonthsLength() {
		datePicker.setCalendar(new GregorianCalendar(2015, 2, 1));
		assertEquals(31, datePicker.dayPicker.maxValue);
		assertEquals("2015-3-1", datePicker.getDateString());
	}

	@Test
	public void typedInputIsCompletedOrRefusedAndTakenWhenDone() {
		datePicker.setCalendar(new GregorianCalendar(2015, 0, 10));
		NumberPicker year = (NumberPicker) datePicker.findViewById(com.zenlanor.clock.R.id.date_year);
		year.inputText.requestFocus();
		year.inputText.setText("");
		// Text is appended piece by piece, as a keyboard sends it: the fifth digit is refused so
		// the field stays 210, and a following 0 gives 2100, which IME_ACTION_DONE then commits.
		year.inputText.getText().append("210");
		year.inputText.getText().append("5");
		assertEquals("210", year.inputText.getText().toString());
		year.inputText.getText().append("0");
		year.inputText.onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_DONE);
		assertEquals(2100, datePicker.getYear());

		// Month names complete from their first letters.
		datePicker.monthPicker.inputText.setText("");
		datePicker.monthPicker.inputText.getText().append("Ma");
		assertEquals("Mar", datePicker.monthPicker.inputText.getText().toString());
		// Text that matches no month name is removed, leaving the field empty.
		datePicker.monthPicker.inputText.getText().replace(0, 3, "x");
		assertEquals("", datePicker.monthPicker.inputText.getText().toString());
	}

	@Test
	public void holdingRepeatsAndDraggingScrolls() {
		datePicker.setCalendar(new GregorianCalendar(2015, 0, 10));
		NumberPicker day = datePicker.dayPicker;
		float bottom = day.getHeight() - 2;
		long down = SystemClock.uptimeMillis();
		touch(day, MotionEvent.ACTION_DOWN, bottom, down);
		// The hold covers the long-press timeout plus two repeat intervals, and the day moves
		// three steps, from 10 to 13.
		idleFor(ViewConfiguration.getLongPressTimeout() + 2 * day.repeatInterval + 10);
		touch(day, MotionEvent.ACTION_UP, bottom, down);
		idle();
		assertEquals(13, datePicker.getDayOfMonth());

		// Dragging up by two rows brings two later days to the middle.
		float middle = day.getHeight() / 2f;
		// row is the height of one row, the gap between the top and bottom button edges; the drag
		// then moves up a quarter row every 100 ms over eight events.
		int row = day.bottomButtonTop - day.topButtonBottom;
		down = SystemClock.uptimeMillis();
		touch(day, MotionEvent.ACTION_DOWN, middle, down);
		for (int i = 1; i <= 8; i++) {
			idleFor(100);
			touch(day, MotionEvent.ACTION_MOVE, middle - i * row / 4f, down);
		}
		touch(day, MotionEvent.ACTION_UP, middle - 2 * row, down);
		// The idle lets the scroll settle on a row before the day is read: 13 plus two rows gives
		// 15.
		idleFor(1000);
		assertEquals(15, datePicker.getDayOfMonth());
	}
}
