package com.zenlanor.clock;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.zenlanor.clock.clock.Clock;
import com.zenlanor.clock.clock.WeekRepeat;

/**
 * What the alarm and event editors share: the clock being edited, the way to the ringtone screen
 * and back, and the editor codes 1 delete, 2 save, 4 back and 5 toolbar navigation.
 */
abstract class ClockEditorFragment extends Fragment {

	/** Monday first, in WeekRepeat's bit order. */
	static final int[] DAY_BOX_IDS = { R.id.week_mon, R.id.week_tue, R.id.week_wed,
			R.id.week_thu, R.id.week_fri, R.id.week_sat, R.id.week_sun };

	/** The clock being edited; a new one starts from the saved sound defaults. */
	Clock clock;
	/** True when the activity was given a stored clock to edit. */
	boolean editing;
	/** Holds the day boxes, DAY_BOX_IDS. */
	View weekGroup;
	TextView ringText;

	private BroadcastReceiver ringtoneReceiver;

	/** Copies the views into the clock. */
	abstract void readViews();

	/** Ticks the day boxes of the clock's week days. */
	final void showWeekDays() {
		boolean[] days = new WeekRepeat(clock.getDaysOfWeek()).getDays();
		for (int i = 0; i < WeekRepeat.DAYS_IN_A_WEEK; i++) {
			((CheckBox) weekGroup.findViewById(DAY_BOX_IDS[i])).setChecked(days[i]);
		}
	}

	/** The week days whose boxes are ticked. */
	final WeekRepeat readWeekDays() {
		WeekRepeat repeat = new WeekRepeat(0);
		for (int i = 0; i < WeekRepeat.DAYS_IN_A_WEEK; i++) {
			repeat.setDay(i, ((CheckBox) weekGroup.findViewById(DAY_BOX_IDS[i])).isChecked());
		}
		return repeat;
	}

	/**
	 * Takes the sound the ringtone screen broadcasts under this action into the clock. Registered
	 * for the fragment's whole life, so the sound chosen while the ringtone screen covers this one
	 * still reaches the clock.
	 */
	final void registerRingtoneReceiver(String action) {
		ringtoneReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				SetClockFragment.applyRingtone(context, intent, clock, ringText);
			}
		};
		getActivity().registerReceiver(ringtoneReceiver, new IntentFilter(action));
	}

	/**
	 * Opens the ringtone screen (type 0 for an alarm, 1 for an event) on the clock as the views
	 * show it.
	 */
	final void openRingtone(int type) {
		readViews();
		Intent intent = new Intent(getActivity(), RingToneActivity.class);
		intent.putExtra("clock_flag", clock);
		intent.putExtra("type", type);
		startActivity(intent);
	}

	/**
	 * Carries out an editor code: 1 deletes a stored clock, 2 saves the clock as the views show
	 * it, 4 and 5 close the editor.
	 */
	final void onEditorCode(int code) {
		switch (code) {
		case 1:
			if (editing) {
				SetClockFragment.deleteClock(this, clock);
			}
			break;
		case 2:
			readViews();
			SetClockFragment.saveClock(this, clock, editing);
			break;
		case 4:
		case 5:
			getActivity().finish();
			break;
		}
	}

	@Override
	public void onDestroy() {
		getActivity().unregisterReceiver(ringtoneReceiver);
		super.onDestroy();
	}
}
