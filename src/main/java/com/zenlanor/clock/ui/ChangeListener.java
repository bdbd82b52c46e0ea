/*
 * Callback with two onChange forms, one carrying an arbitrary payload object.
 */
package com.zenlanor.clock.ui;

public abstract interface ChangeListener {
	public abstract void onChange(Object payload);

	public abstract void onChange();
}
