/*
 * Orders Clock objects by ascending alert time, returning -1, 0 or 1 from a three-way comparison
 * of the long values, so the int cast cannot lose the sign.
 */
package com.zenlanor.clock.clock;

import java.util.Comparator;

public final class AlarmComparator implements Comparator {
    final Clock clock;

    public AlarmComparator(Clock clock) {
        this.clock = clock;
    }

    public final int compare(Object a, Object b) {
        Clock first = (Clock) a;
        Clock second = (Clock) b;

        long diff = first.getAlertTime() < second.getAlertTime() ? -1 : (
                first.getAlertTime() > second.getAlertTime() ? 1 : 0
        );

        return (int) diff;
    }
}
