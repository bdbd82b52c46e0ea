/*
 * Lazy singleton Observable for clock changes; notifyChange sets the changed flag first, because
 * java.util.Observable otherwise delivers nothing to observers.
 */
package com.zenlanor.clock;

import java.util.Observable;
import java.util.Observer;

public final class ClockNotifier extends Observable {

	private static ClockNotifier instance;
	
	public static synchronized ClockNotifier getInstance() {
		if (instance == null) {
			instance = new ClockNotifier();
		}
		return instance;
	}
	
	public final void notifyChange(Object data) {
		setChanged();
		notifyObservers(data);
	}
	
	@Override
	public final void addObserver(Observer o) {
		super.addObserver(o);
	}
}
