/*
 * Binder returned from AlertService.onBind, holding that service instance for clients in this
 * package.
 */
package com.zenlanor.clock.service;

import android.os.Binder;

public final class AlertServiceBinder extends Binder {
	final AlertService service;

	public AlertServiceBinder(final AlertService service) {
		this.service = service;
	}
}
