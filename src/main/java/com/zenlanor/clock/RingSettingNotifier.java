/*
 * Process-wide observable, created lazily under a lock, that passes a changed value to its one
 * observer. The music list click handler sends the chosen ringtone path through it. The changed
 * flag is set first, since Observable skips notification without it.
 */
package com.zenlanor.clock;

import java.util.Observable;
import java.util.Observer;

public final class RingSettingNotifier extends Observable {
    private static RingSettingNotifier instance;

    public static synchronized RingSettingNotifier getInstance() {
        if (RingSettingNotifier.instance == null) {
            RingSettingNotifier.instance = new RingSettingNotifier();
        }
        return RingSettingNotifier.instance;
    }

    public final void notifyChanged(final Object data) {
        this.setChanged();
        this.notifyObservers(data);
    }

    // Keeps at most one observer: the new one replaces any previous ones.
    @Override
    public final void addObserver(final Observer observer) {
        this.deleteObservers();
        super.addObserver(observer);
    }
}
