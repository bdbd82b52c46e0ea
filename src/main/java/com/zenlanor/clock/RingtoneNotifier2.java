package com.zenlanor.clock;

import java.util.Observable;
import java.util.Observer;

public final class RingtoneNotifier2 extends Observable {
    private static RingtoneNotifier2 instance;

    /**
     * Created on first use; synchronized so concurrent first calls share one instance.
     */
    public static synchronized RingtoneNotifier2 getInstance() {
        if (RingtoneNotifier2.instance == null) {
            RingtoneNotifier2.instance = new RingtoneNotifier2();
        }
        return RingtoneNotifier2.instance;
    }

    public final void notifyChanged(final Object data) {
        // Observers are only told of a change when setChanged runs right before notifyObservers.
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
