package com.zenlanor.clock.ui;

import android.content.Context;
import android.text.method.NumberKeyListener;
import android.util.AttributeSet;
import android.view.ViewConfiguration;

import com.zenlanor.clock.log.Logger;

import java.util.Calendar;

/**
 * The day wheel of DatePicker: each row also shows its weekday in the month of the shared
 * calendar, and a change made by the user is reported with the new day only.
 */
public class DayNumberPicker extends NumberPicker {
	static final boolean debug = Logger.DEBUG;
	static final char[] acceptedChars = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9' };
	public static final String[] DAY_VALUES = { "01", "02", "03", "04", "05", "06", "07", "08", "09",
			"10", "11", "12", "13", "14", "15", "16", "17", "18", "19", "20", "21", "22", "23", "24",
			"25", "26", "27", "28", "29", "30", "31" };
	private static Calendar calendar;

	private OnValueChangedListener onValueChangedListener;
	private PickerHoldTask holdTask;
	private PickerRepeatTask repeatTask;
	private PickerUpdateTask updateTask;
	private SelectionTask selectionTask;
	/** Day of the month to its weekday name, in the calendar's year and month. */
	private final ValueFormatter weekdayFormatter = new ValueFormatter() {
		@Override
		public String format(int day) {
			Calendar date = (Calendar) calendar.clone();
			date.set(Calendar.DAY_OF_MONTH, day);
			return DatePicker.weekNames[date.get(Calendar.DAY_OF_WEEK) - 1];
		}
	};

	public DayNumberPicker(Context context) {
		this(context, null);
	}

	public DayNumberPicker(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * The calendar whose year and month the weekdays are taken from, shared by every day picker.
	 */
	public static void setCalendar(Calendar cal) {
		calendar = cal;
	}

	public void setOnValueChangedListener(OnValueChangedListener listener) {
		onValueChangedListener = listener;
	}

	@Override
	String secondaryLabel(int day) {
		return calendar == null ? null : weekdayFormatter.format(day);
	}

	@Override
	NumberKeyListener createInputFilter() {
		return new DayInputFilter(this);
	}

	@Override
	void postSetSelection(int start, int end) {
		if (selectionTask == null) {
			selectionTask = new SelectionTask(this);
		} else {
			removeCallbacks(selectionTask);
		}
		selectionTask.selectionStart = start;
		selectionTask.selectionEnd = end;
		post(selectionTask);
	}

	@Override
	void showPressed(int button) {
		holdTask().startTap(button);
	}

	@Override
	void flashPressed(int button) {
		holdTask().startPressed(button);
	}

	@Override
	void clearPressed() {
		holdTask().cancel();
	}

	private PickerHoldTask holdTask() {
		if (holdTask == null) {
			holdTask = new PickerHoldTask(this);
		}
		return holdTask;
	}

	@Override
	void startRepeat(boolean increment) {
		if (repeatTask == null) {
			repeatTask = new PickerRepeatTask(this);
		}
		removeCallbacks(repeatTask);
		repeatTask.increment = increment;
		postDelayed(repeatTask, ViewConfiguration.getLongPressTimeout());
	}

	@Override
	void stopRepeat() {
		if (repeatTask != null) {
			removeCallbacks(repeatTask);
		}
	}

	/**
	 * The field and the listener are brought up to date on the next pass of the message loop,
	 * once for a run of quick changes.
	 */
	@Override
	void onUserChange() {
		if (updateTask == null) {
			updateTask = new PickerUpdateTask();
			updateTask.picker = this;
		}
		removeCallbacks(updateTask);
		post(updateTask);
	}

	@Override
	void notifyChange() {
		if (onValueChangedListener != null) {
			onValueChangedListener.onValueChanged(value);
		}
	}
}
