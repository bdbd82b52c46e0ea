/*
 * When run, applies the stored start and end as a selection in the picker's input text. Any
 * exception is swallowed and is logged only when NumberPicker.DEBUG is set.
 */
package com.zenlanor.clock.ui;

import com.zenlanor.clock.log.Logger;

final class SelectionSetterRunnable implements Runnable {

	final NumberPicker picker;
	int start;
	int end;

	SelectionSetterRunnable(NumberPicker numberpicker) {
		picker = numberpicker;
	}

	public final void run() {
		try{
		picker.inputText.setSelection(start, end);
		}
		catch (Exception e){
			if (NumberPicker.DEBUG)
				Logger.log(e);
		}
	}
}
