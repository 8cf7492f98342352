/*
 * Robolectric tests of the start from the launcher intent. start() runs RedirectActivity until it
 * is finishing, checks that PollingService was started and returns the intent for the next screen.
 * One test seeds the database and expects the welcome screen and the seeded row in
 * ParkingLotRegistry. The other clicks through the welcome screen and expects a later start to
 * open the map.
 */
package com.pellerel.bamovil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.pellerel.bamovil.activity.BienvenidaActivity;
import com.pellerel.bamovil.activity.ExitApplication;
import com.pellerel.bamovil.activity.MapActivity;
import com.pellerel.bamovil.activity.RedirectActivity;
import com.pellerel.bamovil.dao.ParkingLotDao;
import com.pellerel.bamovil.registry.ParkingLotRegistry;
import com.pellerel.bamovil.service.PersistenceService;
import com.pellerel.bamovil.service.PollingService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import model.ParkingLot;

/**
 * The start from the launcher: data from the database into the registries, the polling service,
 * then the welcome screen on the first run and the map afterwards.
 */
public class StartTest extends AppTestCase {

	/** Starts the launcher activity and answers the screen it opens. */
	private Intent start() {
		Intent launcher = ExitApplication.get().getPackageManager().getLaunchIntentForPackage(ExitApplication.get().getPackageName());
		// Fails if the manifest's launcher entry is not RedirectActivity, so both tests go through
		// the real entry point.
		assertEquals(RedirectActivity.class.getName(), launcher.getComponent().getClassName());
		ActivityController<RedirectActivity> redirect = Robolectric.buildActivity(RedirectActivity.class, launcher).setup();
		waitUntil(() -> redirect.get().isFinishing());
		// getNextStartedService takes the oldest queued service, so PollingService must be the
		// first service started.
		assertEquals(PollingService.class.getName(), shadowOf(ExitApplication.get()).getNextStartedService().getComponent().getClassName());
		return next(redirect.get());
	}

	@Test
	public void startLoadsSavedRowsAndOpensTheWelcomeOnTheFirstRun() {
		ParkingLot lot = new ParkingLot(7001, -34.6, -58.38, 20, 10, 120, 50);
		lot.setStreetInfo("Corrientes 1200");
		// Saved before start, so the row can reach the registry only by being loaded from the
		// database.
		new ParkingLotDao(ExitApplication.get()).save(lot);

		Intent next = start();
		assertOpens(BienvenidaActivity.class, next);
		boolean loaded = false;
		for (ParkingLot p : ParkingLotRegistry.getInstance().getAll()) {
			// OR-ing over all rows passes whatever the order, and whatever other rows the registry
			// holds.
			loaded |= p.getId() == 7001;
		}
		assertTrue(loaded);
	}

	@Test
	public void welcomeButtonRecordsTheFirstRunAndOpensTheMap() {
		Activity welcome = Robolectric.buildActivity(BienvenidaActivity.class).setup().get();
		welcome.findViewById(R.id.bienvenidaBtn).performClick();
		assertOpens(MapActivity.class, next(welcome));
		assertTrue(welcome.isFinishing());
		// The click stores "N" under PRIMERA_VEZ, and after that a new start opens the map instead
		// of the welcome screen.
		assertEquals("N", PersistenceService.pedirValor(PersistenceService.PRIMERA_VEZ));

		assertOpens(MapActivity.class, start());
	}
}
