/*
 * Refreshes the day picker's text field, then notifies listeners of the change.
 */
package com.zenlanor.clock.ui;

final class PickerUpdateTask implements Runnable {

	DayNumberPicker picker;

    @Override
    public final void run() {
    	picker.updateInputTextView();
    	picker.notifyChange();
    }
}
