package com.zenlanor.clock;

import java.util.Observable;

/**
 * Process-wide observable for the calendar panels: PanelManager hands it the panel about to
 * open or close, and MainActivity follows it.
 */
public final class PanelObservable extends Observable {
    private static PanelObservable instance = null;

    public static synchronized PanelObservable getInstance() {
        if (instance == null) {
            instance = new PanelObservable();
        }
        return instance;
    }

    /**
     * setChanged must come first, because Observable only notifies observers while its changed
     * flag is set.
     */
    public final void notifyChange(Object o) {
        setChanged();
        notifyObservers(o);
    }
}
