/*
 * Advances the switch animation by one step per run and reposts itself through FrameDispatcher
 * until animating becomes false.
 */
package com.zenlanor.clock.ui;

final class SwitchButtonAnimationRunnable implements Runnable {

	final SwitchButton button;
	
	SwitchButtonAnimationRunnable(SwitchButton switchButton) {
		button = switchButton;
	}

	public final void run() {
		if (button.animating) {
			button.doAnimation();
			FrameDispatcher.post(this);
		}
	}

}
