/*
 * Steps the day picker by one in the increment direction and reschedules itself every
 * repeatInterval until removed.
 */
package com.zenlanor.clock.ui;

final class PickerRepeatTask implements Runnable {
    boolean increment;
    final DayNumberPicker picker;

    PickerRepeatTask(DayNumberPicker numberPicker) {
        this.picker=numberPicker;
    }

    @Override
    public final void run() {
        this.picker.changeValueByOne(this.increment);
        this.picker.postDelayed(this, this.picker.repeatInterval);
    }
}
