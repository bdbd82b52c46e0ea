/*
 * Lazily creates a single, class-locked instance. notifyChange sends its argument to every
 * registered Observer.
 */
package com.zenlanor.clock;

import java.util.Observable;
import java.util.Observer;

public final class ThemeChangeObservable extends Observable {
    private static ThemeChangeObservable instance = null;

    public static synchronized ThemeChangeObservable getInstance() {
        ThemeChangeObservable themeChangeObservable;
        synchronized (ThemeChangeObservable.class) {
            if (instance == null) {
                instance = new ThemeChangeObservable();
            }
            themeChangeObservable = instance;
        }
        return themeChangeObservable;
    }

    public final void notifyChange(Object o) {
        // Without setChanged, Observable drops the notification; sending resets the flag.
        setChanged();
        notifyObservers(o);
    }

    @Override
    public final void addObserver(Observer o) {
        super.addObserver(o);
    }
}
