/*
 * Declares one method that converts an int index to another int.
 */
package com.zenlanor.clock.ui;

public interface IndexMapper {
	int mapIndex(int index);
}
