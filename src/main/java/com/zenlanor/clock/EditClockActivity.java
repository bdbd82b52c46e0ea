/*
 * Opens the editor for a clock passed in the intent, picking the first fragment from the clock's
 * type, and closes when the clock is missing or its type is unknown. Save, delete and back are not
 * handled here; they are passed to notifyObservers as the codes 2, 1 and 4.
 */
package com.zenlanor.clock;

import android.os.Bundle;
import android.view.View;

import com.zenlanor.clock.clock.Clock;
import com.zenlanor.clock.log.ThemeResources;

public class EditClockActivity extends BaseActionBarActivity implements View.OnClickListener {
	
	/**
	 * The clock type as received; only onCreate writes it.
	 */
	private int mode;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_edit_clock);
		findViewById(R.id.title_delete).setOnClickListener(this);
		findViewById(R.id.title_delete).setBackgroundDrawable(ThemeResources.getThemeDrawable());
		findViewById(R.id.title_save).setOnClickListener(this);
		findViewById(R.id.title_save).setBackgroundDrawable(ThemeResources.getThemeDrawable());
		Clock clock = getIntent().getParcelableExtra("clock");
		if (clock == null) {
			finish();
			return ;
		}
		// The clock type picks the first fragment: 4097 opens 4100 and 4098 opens 4102. Any other
		// type has no editor, so the activity closes as it does for a missing clock.
		mode = clock.getType();
		switch (mode) {
		case 4097:
			switchFragment(4100);
			break;
		case 4098:
			switchFragment(4102);
			break;
		default:
			finish();
			return ;
		}
		setNavigationClickListener(new ActionBarClickListener(this));
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
			case R.id.title_save:
				notifyObservers(2);
				break;
			case R.id.title_delete:
				notifyObservers(1);
				break;
		}
	}

	@Override
	public void onBackPressed() {
		// Back does not call super, so this screen closes only if whatever handles code 4 closes
		// it.
		notifyObservers(4);
	}
}
