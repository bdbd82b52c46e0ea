/*
 * Maps an integer value to the string shown for it.
 */
package com.zenlanor.clock.ui;

public interface MonthFormatter {
	String format(int value);
}
