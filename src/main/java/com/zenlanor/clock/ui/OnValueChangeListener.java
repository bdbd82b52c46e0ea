package com.zenlanor.clock.ui;

/**
 * A callback that receives only the new int value, not the old one.
 */
public interface OnValueChangeListener {
	void onValueChange(int newVal);
}
