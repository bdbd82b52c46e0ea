/*
 * Single-method interface for handing over an action with no arguments or result.
 */
package com.zenlanor.clock.time;

public interface Callback {

	public void run();
}
