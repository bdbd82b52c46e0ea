/*
 * Callback receiving a picker's newly selected integer value.
 */
package com.zenlanor.clock.ui;

public interface OnValueChangedListener {
    void onValueChanged(int value);
}
