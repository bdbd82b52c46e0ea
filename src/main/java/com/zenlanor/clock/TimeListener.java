/*
 * Callback that receives a time value in milliseconds when it changes.
 */
package com.zenlanor.clock;

public abstract interface TimeListener {
    public abstract void onTimeChanged(long currentTimeMillis);
}
