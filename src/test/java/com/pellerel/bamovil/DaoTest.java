/*
 * Saves model objects through the DAOs on the application context and reads them back with getAll.
 * Each test finds its own rows by a code, id or name of its own ("Z", 9001 to 9003, "Plaza
 * Prueba"), because getAll also returns rows that are already in the database. The checks cover a
 * subway line saved twice, reports that keep their subtype fields, a duplicate bicycle station
 * name, and a batch save that throws part way.
 */
package com.pellerel.bamovil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;
import static org.junit.Assert.assertTrue;

import com.pellerel.bamovil.activity.ExitApplication;
import com.pellerel.bamovil.dao.BicycleStationDao;
import com.pellerel.bamovil.dao.DatabaseRegistry;
import com.pellerel.bamovil.dao.ReportDao;
import com.pellerel.bamovil.dao.SubwayLineDao;

import org.junit.Test;

import java.util.Arrays;

import model.BicycleStation;
import model.Poi;
import model.SubwayLine;
import model.SubwayStation;
import model.TrafficReport;
import model.UserReport;

/**
 * What a DAO saves comes back from getAll, as the start reads it into the registries.
 */
public class DaoTest extends AppTestCase {

	@Test
	public void subwayLineComesBackWithRouteAndStations() {
		SubwayLineDao dao = new SubwayLineDao(ExitApplication.get());
		SubwayLine line = new SubwayLine("Z", null, null, "normal", new Poi[] { new Poi(-34.60, -58.38), new Poi(-34.61, -58.40) },
				"#00aeef", new SubwayStation[] { new SubwayStation(-34.60, -58.38, "Uno"), new SubwayStation(-34.61, -58.40, "Dos") });
		dao.save(line);
		// The second save of the same line must not add a row. The loop below fails if "Z" comes
		// back twice.
		dao.save(line);

		SubwayLine stored = null;
		for (SubwayLine l : dao.getAll()) {
			if (l.getLineCode().equals("Z")) {
				// stored is set on the first match, so any second "Z" row fails here.
				assertEquals(null, stored);
				stored = l;
			}
		}
		assertEquals(2, stored.getRoute().length);
		assertEquals("Dos", stored.getStations()[1].getName());
	}

	@Test
	public void reportsKeepTheirKind() {
		TrafficReport traffic = new TrafficReport(9001, -34.60, -58.38, "partial");
		traffic.setIncidenceType("construction");
		UserReport user = new UserReport(9002, -34.61, -58.40, "total");
		// Both report kinds go into one saveAll. Each one is cast back to its own type below, so
		// getAll must rebuild TrafficReport and UserReport rather than plain Poi.
		new ReportDao(ExitApplication.get()).saveAll(Arrays.asList((Poi) traffic, user));

		int found = 0;
		for (Poi poi : new ReportDao(ExitApplication.get()).getAll()) {
			if (poi.getId() == 9001) {
				assertEquals("construction", ((TrafficReport) poi).getIncidenceType());
				found++;
			} else if (poi.getId() == 9002) {
				assertEquals("total", ((UserReport) poi).getBlockType());
				found++;
			}
		}
		assertEquals(2, found);
	}

	@Test
	public void bicycleStationNamesAreUnique() {
		BicycleStationDao dao = new BicycleStationDao(ExitApplication.get());
		assertTrue(dao.save(new BicycleStation(-34.58, -58.42, "Plaza Prueba", 7)) > 0);
		// A second station with the same name is refused with -1, even though its count differs (3
		// against 7). The first save only has to return a positive value.
		assertEquals(-1, dao.save(new BicycleStation(-34.58, -58.42, "Plaza Prueba", 3)));
		assertTrue(dao.exist("Plaza Prueba"));
	}

	/** A save that throws in the batch (a report without creation date) still ends the transaction. */
	@Test
	public void failedBatchEndsItsTransaction() {
		UserReport undated = new UserReport(9003, -34.62, -58.41, "total");
		// With no creation date, the save of this report throws NullPointerException inside the
		// batch.
		undated.setCreationDate(null);
		try {
			new ReportDao(ExitApplication.get()).saveAll(Arrays.asList((Poi) undated));
			fail("the save must throw");
		} catch (NullPointerException expected) {
		}
		// The save threw, yet the shared writable database the registry hands out must not be left
		// inside the batch's transaction.
		assertFalse(DatabaseRegistry.getInstance().getWritableDB().inTransaction());
	}
}
