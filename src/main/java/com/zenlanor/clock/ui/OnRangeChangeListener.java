package com.zenlanor.clock.ui;

public interface OnRangeChangeListener {
	/**
	 * Receives the value before and after the change in one callback.
	 */
	void onRangeChange(int oldValue, int newValue);
}
