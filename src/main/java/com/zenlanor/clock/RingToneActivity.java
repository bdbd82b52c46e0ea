/*
 * Screen hosting the ringtone picker: it sets the ringtone layout and then hands fragment
 * selection to switchFragment with code 4105.
 */
package com.zenlanor.clock;

import android.os.Bundle;
import android.view.View;

public class RingToneActivity extends com.zenlanor.clock.BaseActionBarActivity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_ringtone);

		switchFragment(4105);
	}


	@Override
	public void setContentView(int layoutResID) {
		super.setContentView(layoutResID);
	}
	
	@Override
	public void onClick(View v) {
		
	}

}
