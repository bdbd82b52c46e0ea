package com.zenlanor.clock.ui;

import android.content.Context;
import android.text.method.NumberKeyListener;
import android.util.AttributeSet;
import android.view.ViewConfiguration;

import java.util.Calendar;

/**
 * The month wheel of DatePicker: months are zero-based (0 is January) as in Calendar, shown by
 * their displayed names, and a change made by the user is reported with the new month only.
 */
public class MonthNumberPicker extends NumberPicker {
	static final char[] acceptedChars = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9' };
	private static Calendar calendar;

	private OnMonthChangedListener onMonthChangedListener;
	private MonthHoldTask holdTask;
	private MonthRepeatTask repeatTask;
	private MonthUpdateTask updateTask;

	public MonthNumberPicker(Context context) {
		this(context, null);
	}

	public MonthNumberPicker(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * The calendar whose months the default range spans, shared by every month picker.
	 */
	public static void setCalendar(Calendar cal) {
		calendar = cal;
	}

	public void setOnMonthChangedListener(OnMonthChangedListener listener) {
		onMonthChangedListener = listener;
	}

	/** The calendar's first month, 0. */
	public void setDefaultMinValue() {
		setMinValue(calendar.getActualMinimum(Calendar.MONTH));
	}

	/** The calendar's last month, 11. */
	public void setDefaultMaxValue() {
		setMaxValue(calendar.getActualMaximum(Calendar.MONTH));
	}

	@Override
	NumberKeyListener createInputFilter() {
		return new MonthInputFilter(this);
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

	private MonthHoldTask holdTask() {
		if (holdTask == null) {
			holdTask = new MonthHoldTask(this);
		}
		return holdTask;
	}

	@Override
	void startRepeat(boolean increment) {
		if (repeatTask == null) {
			repeatTask = new MonthRepeatTask(this);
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
			updateTask = new MonthUpdateTask();
			updateTask.picker = this;
		}
		removeCallbacks(updateTask);
		post(updateTask);
	}

	@Override
	void notifyChange() {
		if (onMonthChangedListener != null) {
			onMonthChangedListener.onMonthChanged(value);
		}
	}
}
