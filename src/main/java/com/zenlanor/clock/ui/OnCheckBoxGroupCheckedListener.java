package com.zenlanor.clock.ui;

/**
 * A callback that receives a CheckBoxGroup and the id of its checked box.
 */
public interface OnCheckBoxGroupCheckedListener {
	void onCheckedChanged(CheckBoxGroup group, int checkedId);

}
