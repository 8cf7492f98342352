package com.pellerel.bamovil.service;

import android.os.Binder;

/**
 * Hands a bound screen the PollingService itself.
 */
public class PollingBinder extends Binder {

	private PollingService service;

	public PollingBinder(PollingService service) {
		this.service = service;
	}

	public PollingService getService() {
		return service;
	}
}
