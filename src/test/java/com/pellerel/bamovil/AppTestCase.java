package com.pellerel.bamovil;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;

import server.BackendServer;

/**
 * Base of the app's tests: runs them under Robolectric against the stand-in backend, which is
 * started once per JVM and named by the "bamovil.server" setting.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

	/**
	 * Runs before the application is created, so every HTTP layer reads the setting.
	 */
	@BeforeClass
	public static void startBackend() {
		if (System.getProperty("bamovil.server") == null) {
			System.setProperty("bamovil.server", BackendServer.start(0).getUrl());
		}
	}

	/**
	 * Runs the main looper until the condition holds, while background tasks talk to the backend.
	 */
	protected static void waitUntil(Callable<Boolean> condition) {
		long end = System.currentTimeMillis() + 20000;
		try {
			while (!condition.call()) {
				if (System.currentTimeMillis() > end) {
					throw new AssertionError("timed out");
				}
				shadowOf(Looper.getMainLooper()).idle();
				Thread.sleep(5);
			}
		} catch (RuntimeException | Error e) {
			throw e;
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
}
