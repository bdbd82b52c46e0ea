package com.zenlanor.clock.ui;

/**
 * Declares a single callback, onTrigger, which takes no arguments.
 */
public interface OnTriggerListener {
	 void onTrigger();
}
