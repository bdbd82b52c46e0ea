/*
 * Drives the pressed highlight of a NumberPicker's top and bottom buttons as a small state machine
 * that runs through the picker's message queue. startDelayed sets the highlight after the tap
 * timeout. startNow turns it on at once, then reposts itself after the pressed-state duration to
 * turn it off, which gives a brief flash. Each start calls stop first, which cancels pending runs
 * and clears both highlights.
 */
package com.zenlanor.clock.ui;

import android.view.ViewConfiguration;

final class PressedStateHelper implements Runnable {
	final NumberPicker picker;
	private int direction;
	private final int upDirection;
	private final int downDirection;
	private int state;

	PressedStateHelper(NumberPicker numberpicker) {
		picker = numberpicker;
		upDirection = 1;
		downDirection = 2;
	}
	
	public final void stop() {
		state = 0;
		direction = 0;
		// Removing the callbacks first keeps a queued run from setting a highlight again after
		// stop has cleared it.
		picker.removeCallbacks(this);
		if (picker.bottomButtonPressed) {
			picker.bottomButtonPressed = false;
			// Only the affected button's strip is redrawn: the bottom button from bottomButtonTop
			// to the view's bottom, the top button from 0 to topButtonBottom.
			picker.invalidate(0, picker.bottomButtonTop, picker.getRight(), picker.getBottom());
		}
		if (picker.topButtonPressed) {
			picker.topButtonPressed = false;
			picker.invalidate(0, 0, picker.getRight(), picker.topButtonBottom);
		}
	}

	public final void startDelayed(int direction) {
		stop();
		state = 1;
		this.direction = direction;
		picker.postDelayed(this, ViewConfiguration.getTapTimeout());
	}
	
	public final void startNow(int direction) {
		stop();
		state = 2;
		this.direction = direction;
		picker.post(this);
	}
	
	public final void run() {
		switch (state) {
		default:
			break;
			
		// State 1 only sets the highlight, which stays on until stop clears it.
		case 1:
			switch (direction) {
			default:
				break;

			case NumberPicker.BUTTON_BOTTOM:
				picker.bottomButtonPressed = true;
				picker.invalidate(0, picker.bottomButtonTop, picker.getRight(),
						picker.getBottom());
				break;

			case NumberPicker.BUTTON_TOP:
				picker.topButtonPressed = true;
				picker.invalidate(0, 0, picker.getRight(), picker.topButtonBottom);
				break;
			}
			break;
			
		case 2:
			switch (direction) {
			default:
				break;

			case NumberPicker.BUTTON_BOTTOM:
				// In state 2 the first run finds the highlight off, schedules a second run and
				// turns it on. The second run finds it on, schedules nothing and turns it off.
				if (!picker.bottomButtonPressed) {
					picker.postDelayed(this,
							ViewConfiguration.getPressedStateDuration());
				}
				picker.bottomButtonPressed = !picker.bottomButtonPressed;
				picker.invalidate(0, picker.bottomButtonTop, picker.getRight(),
						picker.getBottom());
				break;

			case NumberPicker.BUTTON_TOP:
				if (!picker.topButtonPressed) {
					picker.postDelayed(this,
							ViewConfiguration.getPressedStateDuration());
				}
				picker.topButtonPressed = !picker.topButtonPressed;
				picker.invalidate(0, 0, picker.getRight(), picker.topButtonBottom);
				break;
			}
			break;
		}
	}

	
}
