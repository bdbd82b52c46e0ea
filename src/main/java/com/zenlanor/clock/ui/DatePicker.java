/*
 * Compound view that lets the user pick a day, month and year with three number pickers bound to
 * one Calendar. Each picker's listener writes its change into the Calendar, clamping the day where
 * needed. updatePickers then copies the Calendar back into all three pickers, and
 * NotifyingObservable is told of a "date" change. The Calendar is also handed to the static
 * setCalendar of DayNumberPicker and MonthNumberPicker, and setCalendar repeats that handoff
 * whenever the Calendar is replaced.
 */
package com.zenlanor.clock.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import com.zenlanor.clock.R;
import com.zenlanor.clock.service.ClockApplication;

import java.util.Calendar;

public class DatePicker extends FrameLayout {

	public static String[] weekNames = {
			"SUN", "MON", "TUE", "WED",
			"THR", "FRI", "SAT"};
	
	private String[] monthNames;
	private Context context;
	Calendar calendar;
	DayNumberPicker dayPicker;
	MonthNumberPicker monthPicker;
	private NumberPicker yearPicker;
	
	public DatePicker(Context context) {
		this(context, null);
	}
	
	public DatePicker(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Month names come from the application context's resources, not from the view's own
		// context.
		Context appContext = ClockApplication.getAppContext();
		this.context = context;
		calendar = Calendar.getInstance();
		DayNumberPicker.setCalendar(calendar);
		MonthNumberPicker.setCalendar(calendar);
		monthNames = appContext.getResources().getStringArray(R.array.mMonthDisplay);
		LayoutInflater layoutInflater = (LayoutInflater) this.context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		layoutInflater.inflate(R.layout.date_picker, this, true);
		dayPicker = (DayNumberPicker) findViewById(R.id.date_day);
		monthPicker = (MonthNumberPicker) findViewById(R.id.date_month);
		yearPicker = (NumberPicker) findViewById(R.id.date_year);
		dayPicker.setMinValue(1);
		dayPicker.setMaxValue(31);
		// These starting bounds and this value are overwritten by updatePickers at the end of the
		// constructor.
		dayPicker.setValue(20);
		dayPicker.setDisplayedValues(DayNumberPicker.DAY_VALUES);
		monthPicker.setDefaultMinValue();
		monthPicker.setDefaultMaxValue();
		monthPicker.setDisplayedValues(monthNames);
		// Zero-based (0 is January); getDateString adds 1.
		monthPicker.setValue(calendar.get(Calendar.MONTH));
		yearPicker.setMinValue(1950);
		yearPicker.setMaxValue(2100);
		yearPicker.setValue(calendar.get(Calendar.YEAR));
		monthPicker.setOnMonthChangedListener(new OnMonthChangedListener() {
			@Override
			public void onMonthChanged(int month) {
				// The day is kept within the new month's length, so January 31 moved to February
				// becomes the last day of February instead of rolling into March.
				int day = DatePicker.this.calendar.get(Calendar.DAY_OF_MONTH);
				// Setting day 1 first stops a lenient roll-over: with day 31 still set, choosing
				// February would compute as early March, and getActualMaximum would then report
				// March's 31 days instead of February's length.
				DatePicker.this.calendar.set(Calendar.DAY_OF_MONTH, 1);
				DatePicker.this.calendar.set(Calendar.MONTH, month);
				DatePicker.this.calendar.set(Calendar.DAY_OF_MONTH, Math.min(day, DatePicker.this.calendar.getActualMaximum(Calendar.DAY_OF_MONTH)));
				updatePickers();
				DatePicker.this.dayPicker.invalidate();
				NotifyingObservable.getInstance().notifyChange("date");
			}
		});

		dayPicker.setOnValueChangedListener(new OnValueChangedListener() {
			@Override
			public void onValueChanged(int day) {
				DatePicker.this.calendar.set(Calendar.DAY_OF_MONTH, day);
				// No clamp is needed here because updatePickers has already limited the day picker
				// to this month's range.
				updatePickers();
				DatePicker.this.monthPicker.invalidate();
				NotifyingObservable.getInstance().notifyChange("date");
			}
		});

		yearPicker.setOnRangeChangeListener(new OnRangeChangeListener() {
			@Override
			public void onRangeChange(int oldValue,
					int newValue) {

				// The day is kept within the month, so February 29 moved to a
				// non-leap year becomes February 28.
				int day = DatePicker.this.calendar.get(Calendar.DAY_OF_MONTH);
				DatePicker.this.calendar.set(Calendar.DAY_OF_MONTH, 1);
				DatePicker.this.calendar.set(Calendar.YEAR, newValue);
				DatePicker.this.calendar.set(Calendar.DAY_OF_MONTH, Math.min(day, DatePicker.this.calendar.getActualMaximum(Calendar.DAY_OF_MONTH)));
				updatePickers();
				DatePicker.this.dayPicker.invalidate();
				NotifyingObservable.getInstance().notifyChange("date");
			}
		});
		updatePickers();
	}
	
	/**
	 * Reads the pickers rather than the Calendar and adds no zero padding, so month index 2 and
	 * day 5 come out as month 3 and day 5 in the year-month-day string.
	 */
	public final String getDateString() {
		String yearString = String.valueOf(yearPicker.getValue());
		String monthString = String.valueOf(1 + monthPicker.getValue());
		String dayString = String.valueOf(dayPicker.getValue());
		return yearString + "-" + monthString + "-" + dayString;
	}

	public final int getDayOfMonth() {
		return this.calendar.get(Calendar.DAY_OF_MONTH);
	}

	public final int getMonth() {
		return this.calendar.get(Calendar.MONTH);
	}

	public final int getYear() {
		return this.calendar.get(Calendar.YEAR);
	}

	/**
	 * The passed Calendar is kept and edited in place, not copied, so later picker changes show up
	 * in the caller's object.
	 */
	public final void setCalendar(Calendar calendar) {
		this.calendar = calendar;
		DayNumberPicker.setCalendar(this.calendar);
		MonthNumberPicker.setCalendar(this.calendar);
		updatePickers();
	}

	public final void setDayVisibility(int visibility) {
		this.dayPicker.setVisibility(visibility);
	}

	public final void setMonthVisibility(int visibility) {
		this.monthPicker.setVisibility(visibility);
	}

	/**
	 * Only the day and month pickers are switched; the year picker is left as it is.
	 */
	public final void setPickersEnabled(boolean enabled) {
		this.dayPicker.setPickerEnabled(enabled);
		this.dayPicker.invalidate();
		this.monthPicker.setPickerEnabled(enabled);
		this.monthPicker.invalidate();
	}

	public final void setYearVisibility(int visibility) {
		this.yearPicker.setVisibility(visibility);
	}

	/**
	 * Bounds are set before values so the day value falls inside the current month's range.
	 */
	final void updatePickers() {
		dayPicker.setMinValue(this.calendar.getActualMinimum(Calendar.DAY_OF_MONTH));
		dayPicker.setMaxValue(this.calendar.getActualMaximum(Calendar.DAY_OF_MONTH));
		dayPicker.setValue(this.calendar.get(Calendar.DAY_OF_MONTH));
		monthPicker.setValue(this.calendar.get(Calendar.MONTH));
		yearPicker.setValue(this.calendar.get(Calendar.YEAR));
	}
}
