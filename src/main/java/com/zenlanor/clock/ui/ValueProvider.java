package com.zenlanor.clock.ui;

/**
 * Supplies a single int value on demand through getValue.
 */
public interface ValueProvider {
	int getValue();
}
