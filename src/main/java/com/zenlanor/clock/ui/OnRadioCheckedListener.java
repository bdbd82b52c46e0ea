package com.zenlanor.clock.ui;

/**
 * A callback that receives a RedioCheckBoxGroup and the id of its checked box.
 */
public interface OnRadioCheckedListener {
	void onCheckedChanged(RedioCheckBoxGroup radioCheckBoxGroup, int checkedId);

}
