/*
 * Maps an integer picker value to the string to display.
 */
package com.zenlanor.clock.ui;

public interface ValueFormatter {
    String format(int value);
}
