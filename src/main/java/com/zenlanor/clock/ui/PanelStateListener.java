package com.zenlanor.clock.ui;

/**
 * Declares a single callback, onTap, which takes no arguments.
 */
public interface PanelStateListener {
	void onTap();

}
