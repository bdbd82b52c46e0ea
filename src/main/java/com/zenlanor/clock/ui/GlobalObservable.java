/*
 * Lazily creates one shared Observable. getInstance is synchronized, so concurrent first calls
 * cannot create two instances, and each addObserver replaces the previous observer.
 */
package com.zenlanor.clock.ui;

import java.util.Observable;
import java.util.Observer;

public final class GlobalObservable extends Observable {
	private static GlobalObservable instance = null;
	
	public static synchronized GlobalObservable getInstance(){
		if (instance ==null)
			instance = new GlobalObservable();
		return instance;
	}

	// Keeps only the most recently added observer
	@Override
	public final void addObserver(Observer observer) {
		deleteObservers();
		super.addObserver(observer);
	}
	


}
