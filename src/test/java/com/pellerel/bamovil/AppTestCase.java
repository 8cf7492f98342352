package com.pellerel.bamovil;

import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import server.BackendServer;

/**
 * Base of the app's tests: runs them under Robolectric against the stand-in backend, which is
 * started once per JVM and named by the "bamovil.server" setting.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

	static {
		if (System.getProperty("bamovil.server") == null) {
			System.setProperty("bamovil.server", BackendServer.start(0).getUrl());
		}
	}
}
