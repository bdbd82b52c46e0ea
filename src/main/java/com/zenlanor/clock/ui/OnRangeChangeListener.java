package com.zenlanor.clock.ui;

public interface OnRangeChangeListener {
	/**
	 * Receives both ends of the range in one callback.
	 */
	void onRangeChange(int startValue, int endValue);
}
