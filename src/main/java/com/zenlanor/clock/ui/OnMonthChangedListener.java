/*
 * Callback receiving the newly selected month as an integer.
 */
package com.zenlanor.clock.ui;

public interface OnMonthChangedListener {
	void onMonthChanged(int month);
}
