/*
 * Lazily created process-wide Observable that keeps at most one observer, because adding one
 * removes all others. notifyChange sets the changed flag first, since notifyObservers delivers
 * nothing otherwise.
 */
package com.zenlanor.clock.ui;

import java.util.Observable;
import java.util.Observer;

public final class NotifyingObservable extends Observable {
    private static NotifyingObservable instance;

    public static synchronized NotifyingObservable getInstance() {
        if (instance == null) {
            instance = new NotifyingObservable();
        }
        return instance;
    }

    public final void notifyChange(Object arg) {
        setChanged();
        notifyObservers(arg);
    }

    @Override
    public final void addObserver(Observer observer) {
        deleteObservers();
        super.addObserver(observer);
    }
}
