/*
 * Lazily creates a single, class-locked instance. Senders call notifyChange with a code object,
 * and every registered Observer receives that object.
 */
package com.zenlanor.clock;

import java.util.Observable;
import java.util.Observer;

/**
 * Process-wide observable for the event editor's codes. All observers register on one instance.
 */
public final class EventEditorObservable extends Observable {
    private static EventEditorObservable instance = null;

    public static synchronized EventEditorObservable getInstance() {
        EventEditorObservable eventEditorObservable;
        synchronized (EventEditorObservable.class) {
            if (instance == null) {
                instance = new EventEditorObservable();
            }
            eventEditorObservable = instance;
        }
        return eventEditorObservable;
    }

    public final void notifyChange(Object o) {
        // Observable.notifyObservers does nothing unless the changed flag is set, so this sets it
        // first; notifying clears it again.
        setChanged();
        notifyObservers(o);
    }

    @Override
    public final void addObserver(Observer o) {
        super.addObserver(o);
    }
}
