/*
 * Refreshes the month picker's text field, then notifies listeners of the change.
 */
package com.zenlanor.clock.ui;

final class MonthUpdateTask implements Runnable {
	MonthNumberPicker picker;
	@Override
	public final void run() {
		this.picker.updateInputTextView();
		this.picker.notifyChange();
	}
}
