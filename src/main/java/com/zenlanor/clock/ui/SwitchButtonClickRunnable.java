/*
 * Calls performClick on the switch when run, so a click can be posted for later.
 */
package com.zenlanor.clock.ui;

final class SwitchButtonClickRunnable implements Runnable {

	final SwitchButton button;
	
	SwitchButtonClickRunnable(SwitchButton switchButton) {
		button = switchButton;
	}

	public final void run() {
		button.performClick();
	}

}
