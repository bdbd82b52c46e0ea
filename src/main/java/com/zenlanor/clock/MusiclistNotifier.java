/*
 * Process-wide observable, created lazily under a lock, that passes a changed value to a single
 * observer. notifyChanged marks the state as changed before notifying, because Observable delivers
 * nothing without that mark.
 */
package com.zenlanor.clock;

import java.util.Observable;
import java.util.Observer;

public final class MusiclistNotifier extends Observable {
    private static MusiclistNotifier instance;

    public static synchronized MusiclistNotifier getInstance() {
        if (MusiclistNotifier.instance == null) {
            MusiclistNotifier.instance = new MusiclistNotifier();
        }
        return MusiclistNotifier.instance;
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
