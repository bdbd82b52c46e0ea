package com.zenlanor.clock;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.TimePicker;

import com.zenlanor.clock.clock.Clock;
import com.zenlanor.clock.clock.ClockManager;
import com.zenlanor.clock.clock.WeekRepeat;
import com.zenlanor.clock.settings.AppSettings;
import com.zenlanor.clock.time.FileUtils;
import com.zenlanor.clock.time.MediaUtils;
import com.zenlanor.clock.ui.RedioCheckBoxGroup;
import com.zenlanor.clock.ui.ReminderUndoManager;

import java.util.Calendar;
import java.util.Observable;
import java.util.Observer;

/**
 * Editor of an alarm (type 4097): time, repeat days, snooze, label and sound. It takes the
 * editor codes from ClockNotifier: 1 delete, 2 save, 4 back and 5 toolbar navigation.
 */
public class SetClockFragment extends ClockEditorFragment implements Observer, View.OnClickListener {

	private static final int[] SNOOZE_BOX_IDS = { R.id.snooze_off, R.id.snooze_5,
			R.id.snooze_10, R.id.snooze_15, R.id.snooze_30 };
	private static final int[] SNOOZE_MINUTES = { 0, 5, 10, 15, 30 };

	TimePicker timePicker;
	RedioCheckBoxGroup snoozeGroup;
	EditText labelEdit;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Clock given = getActivity().getIntent().getParcelableExtra("clock");
		editing = given != null;
		clock = editing ? given : newClock(getActivity(), 4097);
		registerRingtoneReceiver("com.zenlanor.action.CLOCK_RINGTONE");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_set_clock, container, false);

		timePicker = (TimePicker) view.findViewById(R.id.clock_time_picker);
		timePicker.setIs24HourView(DateFormat.is24HourFormat(getActivity()));
		Calendar time = editing ? startTime(clock) : Calendar.getInstance();
		timePicker.setCurrentHour(time.get(Calendar.HOUR_OF_DAY));
		timePicker.setCurrentMinute(time.get(Calendar.MINUTE));

		weekGroup = view.findViewById(R.id.clock_week_group);
		showWeekDays();

		snoozeGroup = (RedioCheckBoxGroup) view.findViewById(R.id.clock_snooze_group);
		int snoozeBox = SNOOZE_BOX_IDS[0];
		for (int i = 0; i < SNOOZE_MINUTES.length; i++) {
			if (SNOOZE_MINUTES[i] == clock.getSnoozeMinutes()) {
				snoozeBox = SNOOZE_BOX_IDS[i];
			}
		}
		snoozeGroup.check(snoozeBox);

		labelEdit = (EditText) view.findViewById(R.id.clock_label);
		labelEdit.setText(clock.getLabel());

		ringText = (TextView) view.findViewById(R.id.clock_ring);
		ringText.setText(ringName(getActivity(), clock.getAlert()));
		view.findViewById(R.id.clock_ring_layout).setOnClickListener(this);
		return view;
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.clock_ring_layout) {
			openRingtone(0);
		}
	}

	@Override
	public void update(Observable observable, Object data) {
		onEditorCode((Integer) data);
	}

	@Override
	public void onDestroy() {
		ClockNotifier.getInstance().deleteObserver(this);
		super.onDestroy();
	}

	/**
	 * Copies the views into the clock. No day ticked makes a one-time alarm at the next time the
	 * clock shows that hour and minute.
	 */
	@Override
	final void readViews() {
		int hour = timePicker.getCurrentHour();
		int minute = timePicker.getCurrentMinute();
		clock.setType(4097);
		clock.setHour(hour);
		clock.setMinutes(minute);

		WeekRepeat repeat = readWeekDays();
		clock.setDaysOfWeek(repeat.daysMask);
		if (repeat.daysMask == 0) {
			clock.setTypePeriod(8193);
			Calendar next = Calendar.getInstance();
			next.set(Calendar.HOUR_OF_DAY, hour);
			next.set(Calendar.MINUTE, minute);
			next.set(Calendar.SECOND, 0);
			next.set(Calendar.MILLISECOND, 0);
			if (next.getTimeInMillis() <= System.currentTimeMillis()) {
				next.add(Calendar.DAY_OF_YEAR, 1);
			}
			clock.setAlertTime(next.getTimeInMillis());
		} else {
			clock.setTypePeriod(8194);
		}

		// No box ticked is no snooze.
		int snooze = 0;
		for (int i = 0; i < SNOOZE_BOX_IDS.length; i++) {
			if (snoozeGroup.getCheckedId() == SNOOZE_BOX_IDS[i]) {
				snooze = SNOOZE_MINUTES[i];
			}
		}
		clock.setSnoozeMinutes(snooze);
		clock.setLabel(labelEdit.getText().toString());
	}

	/**
	 * A new clock of the given type with the sound settings last chosen in the ringtone screen:
	 * ring_uri (else the system alarm sound), ring_volume_, ring_vibrate_ and ring_crescendo_
	 * followed by the type.
	 */
	static Clock newClock(Context context, int type) {
		AppSettings settings = new AppSettings(context);
		Clock clock = new Clock();
		clock.setType(type);
		clock.setCreateTime(System.currentTimeMillis());
		String uri = settings.getRingUri();
		if (uri == null) {
			Uri defaultUri = MediaUtils.getDefaultAlarmUri(context);
			if (defaultUri != null) {
				uri = defaultUri.toString();
			}
		}
		clock.setAlert(uri);
		int volume = settings.getIntPref("ring_volume_" + type);
		if (volume < 0) {
			volume = type == 4097 ? Clock.DEFAULT_VOLUME : Clock.DEFAULT_CRESCENDO_VOLUME;
		}
		clock.setVolume(volume);
		clock.setVibrate(settings.getBooleanPref("ring_vibrate_" + type, false));
		clock.setCrescendo(settings.getBooleanPref("ring_crescendo_" + type, type == 4097));
		if (type == 4097) {
			clock.setSnoozeMinutes(5);
		}
		return clock;
	}

	/**
	 * The time a stored clock opens on: its alert time plus its lead for a one-time clock, else
	 * its hour and minute (on today's date).
	 */
	static Calendar startTime(Clock clock) {
		Calendar time = Calendar.getInstance();
		if (clock.getTypePeriod() == 8193 && clock.getAlertTime() > 0) {
			time.setTimeInMillis(clock.getAlertTime() + clock.getAheadMinutes() * 60 * 1000L);
		} else {
			time.set(Calendar.HOUR_OF_DAY, clock.getHour());
			time.set(Calendar.MINUTE, clock.getMinutes());
		}
		return time;
	}

	/**
	 * Stores the clock (added, or updated under its own id), returns RESULT_OK with the clock as
	 * intent_extra_clock, and closes the editor.
	 */
	static void saveClock(Fragment fragment, Clock clock, boolean editing) {
		Activity activity = fragment.getActivity();
		ClockManager manager = new ClockManager(activity.getApplicationContext());
		if (editing) {
			manager.updateClock(clock, clock.getId());
		} else {
			manager.addClock(clock);
		}
		finishWithResult(activity, new Intent().putExtra("intent_extra_clock", clock));
	}

	/**
	 * Deletes the clock, leaves it with ReminderUndoManager for the undo bar, returns
	 * intent_extra_clock_deleted and closes the editor.
	 */
	static void deleteClock(Fragment fragment, Clock clock) {
		Activity activity = fragment.getActivity();
		new ClockManager(activity.getApplicationContext()).deleteClock(clock.getId());
		ReminderUndoManager.setClock(clock);
		finishWithResult(activity, new Intent().putExtra("intent_extra_clock_deleted", true));
	}

	/** Returns RESULT_OK with this data and closes the editor. */
	private static void finishWithResult(Activity activity, Intent data) {
		activity.setResult(Activity.RESULT_OK, data);
		activity.finish();
	}

	/**
	 * The name shown for a sound: the song name of a built-in song, the media title of a content
	 * uri, else the file name.
	 */
	static String ringName(Context context, String uri) {
		if (uri == null) {
			return "";
		}
		String name = FileUtils.getFileName(uri);
		if (MediaUtils.isBuiltinRingtone(name)) {
			return MediaUtils.getMidiFileName(name);
		}
		if (uri.startsWith("content://")) {
			Cursor cursor = context.getContentResolver().query(Uri.parse(uri),
					new String[] { MediaStore.Audio.Media.TITLE }, null, null, null);
			if (cursor != null) {
				if (cursor.moveToFirst()) {
					name = cursor.getString(0);
				}
				cursor.close();
			}
		}
		return name;
	}

	/**
	 * Takes what the ringtone screen broadcasts (uri, volume, vibrate or crescendo) into the clock
	 * and shows the new sound's name.
	 */
	static void applyRingtone(Context context, Intent intent, Clock clock, TextView ringText) {
		if (intent.hasExtra("uri")) {
			clock.setAlert(intent.getStringExtra("uri"));
			if (ringText != null) {
				ringText.setText(ringName(context, clock.getAlert()));
			}
		}
		if (intent.hasExtra("volume")) {
			clock.setVolume(intent.getIntExtra("volume", clock.getVolume()));
		}
		if (intent.hasExtra("vibrate")) {
			clock.setVibrate(intent.getBooleanExtra("vibrate", clock.isVibrate()));
		}
		if (intent.hasExtra("crescendo")) {
			clock.setCrescendo(intent.getBooleanExtra("crescendo", clock.isCrescendo()));
		}
	}
}
