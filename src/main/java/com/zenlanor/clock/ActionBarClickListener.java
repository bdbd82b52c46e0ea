/*
 * Click listener that forwards every click on its view to the owning activity as
 * notifyObservers(5).
 */
package com.zenlanor.clock;

import android.view.View;

public final class ActionBarClickListener implements View.OnClickListener {

	final BaseActionBarActivity activity;

	protected ActionBarClickListener(BaseActionBarActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View v) {
		activity.notifyObservers(5);
	}
}
