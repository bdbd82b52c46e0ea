package com.zenlanor.clock;

import android.content.Intent;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;

import com.zenlanor.clock.clock.Clock;
import com.zenlanor.clock.clock.ClockDisplay;
import com.zenlanor.clock.clock.WeekRepeat;
import com.zenlanor.clock.time.DateTimeUtils;
import com.zenlanor.clock.ui.CheckBoxGroup;
import com.zenlanor.clock.ui.DatePicker;
import com.zenlanor.clock.ui.MaterialDialogBuilder;
import com.zenlanor.clock.ui.NotifyingObservable;

import java.util.Calendar;
import java.util.Observable;
import java.util.Observer;

/**
 * Editor of an event (type 4098): date, time, label, kind, repeat and reminder lead, and sound.
 * It takes the editor codes from EventEditorObservable (1 delete, 2 save, 4 back, 5 toolbar
 * navigation) and "date" from NotifyingObservable when the date picker changes.
 */
public class SetEventFragment extends ClockEditorFragment implements Observer, View.OnClickListener {

	/** Kind boxes in typeModel order, 12289 to 12294. */
	private static final int[] KIND_BOX_IDS = { R.id.kind_travel, R.id.kind_office,
			R.id.kind_sport, R.id.kind_birthday, R.id.kind_bank, R.id.kind_custom };

	/** Reminder leads in minutes, in reminderNames order (RepeatOptionAdapter's positions). */
	private static final int[] REMINDER_MINUTES = { 0, 5, 15, 30, 60, 1440, 10080 };

	String[] repeatNames;
	String[] reminderNames;
	TextView repeatText;
	TextView reminderText;
	/** 8193 once, 8194 weekly, 8195 monthly, 8196 yearly. */
	int repeatType = 8193;
	int reminderMinutes = 0;
	View ringtimeIcon;

	EditText labelEdit;
	CheckBoxGroup kindGroup;
	DatePicker datePicker;
	TextView dateText;
	TimePicker timePicker;

	private MaterialDialogBuilder optionDialog;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getActivity().getIntent();
		Clock given = intent.getParcelableExtra("clock");
		editing = given != null;
		if (editing) {
			clock = given;
		} else {
			clock = SetClockFragment.newClock(getActivity(), 4098);
			clock.setTypeModel(12294);
			clock.setTypePeriod(8193);
		}

		repeatNames = new String[] { getString(R.string.repeat_type_once),
				getString(R.string.repeat_type_every_week),
				getString(R.string.repeat_type_every_month),
				getString(R.string.repeat_type_every_year) };
		reminderNames = new String[REMINDER_MINUTES.length];
		for (int i = 0; i < REMINDER_MINUTES.length; i++) {
			reminderNames[i] = getString(ClockDisplay.getReminderLabel(REMINDER_MINUTES[i]));
		}
		registerRingtoneReceiver("com.zenlanor.action.EVENT_RINGTONE");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_set_event, container, false);

		labelEdit = (EditText) view.findViewById(R.id.event_label);
		labelEdit.setText(clock.getLabel());

		kindGroup = (CheckBoxGroup) view.findViewById(R.id.event_kind_group);
		int kind = clock.getTypeModel() - 12289;
		if (kind < 0 || kind >= KIND_BOX_IDS.length) {
			kind = KIND_BOX_IDS.length - 1;
		}
		kindGroup.check(KIND_BOX_IDS[kind]);

		// The day and time the event opens on: a stored event's own, the day picked in the
		// calendar (calendar_add), or now.
		Calendar start = Calendar.getInstance();
		if (editing) {
			start = SetClockFragment.startTime(clock);
			if (clock.getTypePeriod() == 8195 || clock.getTypePeriod() == 8196) {
				start.set(Calendar.DAY_OF_MONTH, 1);
				if (clock.getTypePeriod() == 8196) {
					start.set(Calendar.MONTH, clock.getMonth());
				}
				start.set(Calendar.DAY_OF_MONTH,
						Math.min(clock.getDay(), start.getActualMaximum(Calendar.DAY_OF_MONTH)));
			}
		} else {
			long preset = getActivity().getIntent().getLongExtra("calendar_add", 0);
			if (preset > 0) {
				start.setTimeInMillis(preset);
			}
		}
		datePicker = (DatePicker) view.findViewById(R.id.event_date_picker);
		datePicker.setCalendar(start);
		dateText = (TextView) view.findViewById(R.id.event_date_text);
		ringtimeIcon = view.findViewById(R.id.event_ringtime_icon);

		timePicker = (TimePicker) view.findViewById(R.id.event_time_picker);
		timePicker.setIs24HourView(DateFormat.is24HourFormat(getActivity()));
		timePicker.setCurrentHour(start.get(Calendar.HOUR_OF_DAY));
		timePicker.setCurrentMinute(start.get(Calendar.MINUTE));

		weekGroup = view.findViewById(R.id.event_week_group);
		showWeekDays();

		repeatText = (TextView) view.findViewById(R.id.event_repeat_text);
		int period = clock.getTypePeriod() >= 8193 && clock.getTypePeriod() <= 8196
				? clock.getTypePeriod() : 8193;
		repeatType = period;
		repeatText.setText(repeatNames[period - 8193]);
		repeatText.setTag(Integer.valueOf(period - 8193));
		weekGroup.setVisibility(period == 8194 ? View.VISIBLE : View.GONE);
		ringtimeIcon.setVisibility(period == 8194 ? View.GONE : View.VISIBLE);
		switch (period) {
		case 8194:
			setRepeatTypeVisibility(R.string.repeat_type_every_week);
			break;
		case 8195:
			setRepeatTypeVisibility(R.string.repeat_type_every_month);
			break;
		case 8196:
			setRepeatTypeVisibility(R.string.repeat_type_every_year);
			break;
		default:
			setRepeatTypeVisibility(R.string.repeat_type_once);
			break;
		}
		updateDateText();

		reminderText = (TextView) view.findViewById(R.id.event_reminder_text);
		reminderMinutes = clock.getAheadMinutes();
		reminderText.setText(ClockDisplay.getReminderLabel(reminderMinutes));

		ringText = (TextView) view.findViewById(R.id.event_ring);
		ringText.setText(SetClockFragment.ringName(getActivity(), clock.getAlert()));

		view.findViewById(R.id.event_repeat_layout).setOnClickListener(this);
		view.findViewById(R.id.event_reminder_layout).setOnClickListener(this);
		view.findViewById(R.id.event_ring_layout).setOnClickListener(this);

		NotifyingObservable.getInstance().addObserver(this);
		return view;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.event_repeat_layout:
			showOptionDialog(1);
			break;
		case R.id.event_reminder_layout:
			showOptionDialog(2);
			break;
		case R.id.event_ring_layout:
			openRingtone(1);
			break;
		}
	}

	/**
	 * Lists the repeat choices (mode 1) or the reminder choices (mode 2); a tap on a row sets the
	 * choice and closes the list.
	 */
	private void showOptionDialog(int mode) {
		ListView list = new ListView(getActivity());
		list.setAdapter(new RepeatOptionAdapter(this, getActivity(), mode));
		optionDialog = new MaterialDialogBuilder(getActivity());
		optionDialog.setCustomView(list);
		optionDialog.setCancelable(true);
		optionDialog.show();
	}

	final void dismissOptionDialog() {
		if (optionDialog != null) {
			optionDialog.dismiss();
			optionDialog = null;
		}
	}

	/**
	 * Shows the date fields the repeat type uses (given as its name's string id): the whole
	 * date once, none weekly, the day monthly, month and day yearly.
	 */
	final void setRepeatTypeVisibility(int repeatNameId) {
		switch (repeatNameId) {
		case R.string.repeat_type_once:
			showDateFields(View.VISIBLE, View.VISIBLE);
			break;
		case R.string.repeat_type_every_week:
			datePicker.setVisibility(View.GONE);
			break;
		case R.string.repeat_type_every_month:
			showDateFields(View.GONE, View.GONE);
			break;
		case R.string.repeat_type_every_year:
			showDateFields(View.GONE, View.VISIBLE);
			break;
		}
	}

	/** Shows the date picker with its day, and its year and month as given. */
	private void showDateFields(int yearVisibility, int monthVisibility) {
		datePicker.setVisibility(View.VISIBLE);
		datePicker.setYearVisibility(yearVisibility);
		datePicker.setMonthVisibility(monthVisibility);
		datePicker.setDayVisibility(View.VISIBLE);
	}

	/**
	 * Writes the picked date as the repeat type reads it: the full date once, the day of the month
	 * monthly, month and day yearly, nothing weekly (the day boxes say it).
	 */
	final void updateDateText() {
		Calendar date = pickedDate();
		switch (repeatType) {
		case 8193:
			dateText.setText(DateTimeUtils.getDateString(getActivity(), date.getTimeInMillis()));
			break;
		case 8195:
			dateText.setText(getString(R.string.event_date_monthly,
					DateTimeUtils.getOrdinal(date.get(Calendar.DAY_OF_MONTH))));
			break;
		case 8196:
			dateText.setText(DateTimeUtils.formatDateTimeFlags(getActivity(), date.getTimeInMillis()));
			break;
		default:
			dateText.setText("");
			break;
		}
	}

	/** The date picker's day at the time picker's hour and minute, seconds cleared. */
	private Calendar pickedDate() {
		Calendar date = Calendar.getInstance();
		date.clear();
		date.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth(),
				timePicker.getCurrentHour(), timePicker.getCurrentMinute(), 0);
		return date;
	}

	@Override
	public void update(Observable observable, Object data) {
		if ("date".equals(data)) {
			updateDateText();
			return;
		}
		if (!(data instanceof Integer)) {
			return;
		}
		onEditorCode((Integer) data);
	}

	@Override
	public void onDestroy() {
		EventEditorObservable.getInstance().deleteObserver(this);
		NotifyingObservable.getInstance().deleteObserver(this);
		super.onDestroy();
	}

	/**
	 * Copies the views into the event as ClockManager stores it. A one-time event keeps its alert
	 * time less the reminder lead; repeating ones keep hour, minute, day, month or week days and
	 * the lead, from which ClockManager works out each alert. Weekly with no day ticked is once.
	 */
	@Override
	final void readViews() {
		Calendar date = pickedDate();
		clock.setType(4098);
		clock.setLabel(labelEdit.getText().toString());
		// No kind ticked keeps the event's kind.
		for (int i = 0; i < KIND_BOX_IDS.length; i++) {
			if (kindGroup.getCheckedId() == KIND_BOX_IDS[i]) {
				clock.setTypeModel(12289 + i);
			}
		}
		clock.setHour(date.get(Calendar.HOUR_OF_DAY));
		clock.setMinutes(date.get(Calendar.MINUTE));
		clock.setMonth(date.get(Calendar.MONTH));
		clock.setDay(date.get(Calendar.DAY_OF_MONTH));
		clock.setAheadMinutes(reminderMinutes);

		int period = repeatType;
		WeekRepeat repeat = new WeekRepeat(0);
		if (period == 8194) {
			repeat = readWeekDays();
			if (repeat.daysMask == 0) {
				period = 8193;
			}
		}
		clock.setDaysOfWeek(repeat.daysMask);
		clock.setTypePeriod(period);
		clock.setAlertTime(date.getTimeInMillis() - reminderMinutes * 60 * 1000L);
	}
}
