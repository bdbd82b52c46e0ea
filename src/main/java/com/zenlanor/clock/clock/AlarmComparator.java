package com.zenlanor.clock.clock;

import java.util.Comparator;

/**
 * Orders clocks by alert time, earliest first. The clock passed to the constructor is stored but
 * never read by compare.
 */
public final class AlarmComparator implements Comparator {
    final Clock clock;

    public AlarmComparator(Clock clock) {
        this.clock = clock;
    }

    public final int compare(Object a, Object b) {
        Clock diff1 = (Clock) a;
        Clock diff2 = (Clock) b;

        long diff = diff1.getAlertTime() < diff2.getAlertTime() ? -1 : (
                diff1.getAlertTime() > diff2.getAlertTime() ? 1 : 0
        );

        return (int) diff;
    }
}
