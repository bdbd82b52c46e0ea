/*
 * Shows the pressed highlight of the month picker's top or bottom button. startTap waits the tap
 * timeout, then marks the button pressed; startPressed runs at once and flashes it, on for the
 * pressed state duration and then off. Each start cancels first, so at most one run of this task
 * is pending, and cancel also clears any highlight.
 */
package com.zenlanor.clock.ui;

import android.view.ViewConfiguration;

final class MonthHoldTask implements Runnable {

	final MonthNumberPicker picker;

	private final int decrementSide;

	private final int incrementSide;
	/**
	 * 0 is idle, 1 a tap highlight, 2 a press flash; direction is BUTTON_TOP or BUTTON_BOTTOM.
	 */
	private int state;
	private int direction;

	MonthHoldTask(MonthNumberPicker numberPicker) {
		picker = numberPicker;
		incrementSide = 1;
		decrementSide = 2;
	}

	public final void cancel() {
		state = 0;
		direction = 0;
		picker.removeCallbacks(this);
		if (picker.bottomButtonPressed) {
			picker.bottomButtonPressed = false;
			// Only the strip from bottomButtonTop to the picker's bottom is redrawn.
			picker.invalidate(0, picker.bottomButtonTop, picker.getRight(), picker.getBottom());
		}
		if (picker.topButtonPressed) {
			picker.topButtonPressed = false;
			picker.invalidate(0, 0, picker.getRight(), picker.topButtonBottom);
		}
	}

	public final void startTap(int direction) {
		cancel();
		state = 1;
		this.direction = direction;
		picker.postDelayed(this, ViewConfiguration.getTapTimeout());
	}

	public final void startPressed(int direction) {
		cancel();
		state = 2;
		this.direction = direction;
		picker.post(this);
	}

	@Override
	public final void run() {
		switch (state) {
		case 1:
			switch (direction) {
			case NumberPicker.BUTTON_BOTTOM:
				picker.bottomButtonPressed = true;
				picker.invalidate(0, picker.bottomButtonTop, picker.getRight(), picker.getBottom());
				break;
			case NumberPicker.BUTTON_TOP:
				picker.topButtonPressed = true;
				picker.invalidate(0, 0, picker.getRight(), picker.topButtonBottom);
				break;
			}
			break;
		case 2:
			switch (direction) {
			case NumberPicker.BUTTON_BOTTOM:
				// Flash trace: the first run finds the button unpressed, reposts itself and sets
				// it pressed; the second finds it pressed, does not repost and clears it.
				if (!picker.bottomButtonPressed) {
					picker.postDelayed(this, ViewConfiguration.getPressedStateDuration());
				}
				picker.bottomButtonPressed = !picker.bottomButtonPressed;
				picker.invalidate(0, picker.bottomButtonTop, picker.getRight(), picker.getBottom());
				break;
			case NumberPicker.BUTTON_TOP:
				if (!picker.topButtonPressed) {
					picker.postDelayed(this, ViewConfiguration.getPressedStateDuration());
				}
				picker.topButtonPressed = !picker.topButtonPressed;
				picker.invalidate(0, 0, picker.getRight(), picker.topButtonBottom);
				break;
			}
			break;
		}

	}
}
