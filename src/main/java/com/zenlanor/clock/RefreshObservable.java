/*
 * Lazily creates a single, class-locked instance. notifyChange passes its argument to every
 * registered Observer.
 */
package com.zenlanor.clock;

import java.util.Observable;
import java.util.Observer;

public final class RefreshObservable extends Observable {
    private static RefreshObservable instance = null;

    public static synchronized RefreshObservable getInstance() {
        RefreshObservable refreshObservable;
        synchronized (RefreshObservable.class) {
            if (instance == null) {
                instance = new RefreshObservable();
            }
            refreshObservable = instance;
        }
        return refreshObservable;
    }

    public final void notifyChange(Object o) {
        // setChanged must come first, or Observable skips notifying.
        setChanged();
        notifyObservers(o);
    }

    @Override
    public final void addObserver(Observer o) {
        super.addObserver(o);
    }
}
