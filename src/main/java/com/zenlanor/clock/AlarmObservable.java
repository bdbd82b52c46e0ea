package com.zenlanor.clock;

import java.util.Observable;
import java.util.Observer;

/**
 * Process-wide observable for alarm changes. All observers register on the single instance.
 */
public final class AlarmObservable extends Observable {
    private static AlarmObservable instance = null;

    /**
     * Creates the one instance lazily. The class lock stops two threads from creating two
     * instances.
     */
    public static synchronized AlarmObservable getInstance() {
        AlarmObservable alarmObservable;
        synchronized (AlarmObservable.class) {
            if (instance == null) {
                instance = new AlarmObservable();
            }
            alarmObservable = instance;
        }
        return alarmObservable;
    }

    /**
     * setChanged must come first, because Observable only notifies observers while its changed
     * flag is set.
     */
    public final void notifyChange(Object o) {
        setChanged();
        notifyObservers(o);
    }

    @Override
    public final void addObserver(Observer o) {
        super.addObserver(o);
    }
}
