/*
 * Applies a stored selection range to the day picker's text field when run; exceptions, such as a
 * range past the text end, are logged only in debug mode.
 */
package com.zenlanor.clock.ui;

import com.zenlanor.clock.log.Logger;

final class SelectionTask implements Runnable {
	final DayNumberPicker picker;
	int selectionEnd;
	int selectionStart;

	SelectionTask(DayNumberPicker numberPicker) {
		picker = numberPicker;
	}

	@Override
	public final void run() {
		try {
			picker.inputText.setSelection(selectionStart, selectionEnd);
		} catch (Exception e) {
			if (DayNumberPicker.debug) {
				Logger.logException(e);
			}
		}
	}
}
