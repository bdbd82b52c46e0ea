/*
 * Lazy singleton Observable for ringtone selection; notifyChange sets the changed flag so
 * observers are actually called, and addObserver drops every earlier observer, so at most one is
 * registered.
 */
package com.zenlanor.clock;

import java.util.Observable;
import java.util.Observer;

public final class RingtoneNotifier extends Observable {

	private static RingtoneNotifier instance;
	
	public static synchronized RingtoneNotifier getInstance() {
		if (instance == null) {
			instance = new RingtoneNotifier();
		}
		return instance;
	}
	
	public final void notifyChange(Object data) {
		setChanged();
		notifyObservers(data);
	}
	
	/**
	 * 只保留最新的一个观察者
	 */
	@Override
	public final void addObserver(Observer o) {
		deleteObservers();
		super.addObserver(o);
	}
}
