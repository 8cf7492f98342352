package com.pellerel.bamovil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;

import com.pellerel.bamovil.activity.ExitApplication;
import com.pellerel.bamovil.callbacks.BicyclePathCallback;
import com.pellerel.bamovil.callbacks.BicyclePathsCodeCallback;
import com.pellerel.bamovil.callbacks.FligthsCallbacks;
import com.pellerel.bamovil.callbacks.MetrobusLineCallback;
import com.pellerel.bamovil.callbacks.MetrobusStationsCallback;
import com.pellerel.bamovil.callbacks.NotificationCallback;
import com.pellerel.bamovil.callbacks.ParkingLotCallback;
import com.pellerel.bamovil.callbacks.SimpleStringCallback;
import com.pellerel.bamovil.callbacks.SubwayStationsCallback;
import com.pellerel.bamovil.callbacks.TrafficReportCallback;
import com.pellerel.bamovil.controller.ApiController;
import com.pellerel.bamovil.model.FligthModel;
import com.pellerel.bamovil.service.PersistenceService;
import com.pellerel.bamovil.service.RestApiServiceImpl;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import exception.AlreadyRegisteredException;
import exception.RecoveryUserException;
import exception.UserAuthenticationException;
import model.BicycleStation;
import model.BikePath;
import model.MetrobusLine;
import model.MetrobusStation;
import model.Notification;
import model.ParkingLot;
import model.Poi;
import model.SubwayLine;
import model.TrafficReport;
import model.User;
import model.UserReport;
import parser.modelParser.UserReportIdParser;

/**
 * Each family of backend calls, made through the app's own HTTP layers as its screens make them.
 */
public class BackendTest extends AppTestCase {

	private final ApiController api = ExitApplication.getApiController();
	private final Object[] box = new Object[1];

	private Object answer() {
		waitUntil(() -> box[0] != null);
		return box[0];
	}

	@Test
	public void metrobusLinesAndArrivals() {
		api.getMetrobusLine(new MetrobusLineCallback() {
			public void onSuccess(ArrayList<MetrobusLine> result) { box[0] = result; }
			public void onError(String message) { box[0] = "error " + message; }
		});
		@SuppressWarnings("unchecked")
		ArrayList<MetrobusLine> lines = (ArrayList<MetrobusLine>) answer();
		assertEquals(5, lines.size());
		assertTrue(lines.get(0).getStations().length > 1);

		box[0] = null;
		api.getMetrobusStations(lines, new MetrobusStationsCallback() {
			public void onSuccess(ArrayList<MetrobusStation> result) { box[0] = result; }
			public void onError(String message) { box[0] = "error " + message; }
		});
		@SuppressWarnings("unchecked")
		ArrayList<MetrobusStation> stations = (ArrayList<MetrobusStation>) answer();
		assertFalse(stations.isEmpty());
		assertFalse(stations.get(0).getStatuses().isEmpty());
	}

	@Test
	public void trafficStateMixesTrafficAndUserReports() {
		api.getTrafficReport(new TrafficReportCallback() {
			public void onSuccess(ArrayList<Poi> result) { box[0] = result; }
			public void onError(String message) { box[0] = "error " + message; }
		});
		@SuppressWarnings("unchecked")
		ArrayList<Poi> pois = (ArrayList<Poi>) answer();
		boolean traffic = false, user = false;
		for (Poi poi : pois) {
			traffic |= poi instanceof TrafficReport;
			user |= poi instanceof UserReport;
		}
		assertTrue(traffic && user);
	}

	@Test
	public void subwayRoutesAndStates() {
		api.getSubwayStations(new SubwayStationsCallback() {
			public void onSuccess(ArrayList<SubwayLine> result) { box[0] = result; }
			public void onError(String message) { box[0] = "error " + message; }
		});
		@SuppressWarnings("unchecked")
		ArrayList<SubwayLine> lines = (ArrayList<SubwayLine>) answer();
		assertEquals(7, lines.size());
		for (SubwayLine line : lines) {
			assertTrue(line.getRoute().length > 1);
			assertTrue(line.getStations().length > 1);
		}
	}

	@Test
	public void bikePathCodesThenEachRoute() {
		api.getBikePathsCodes(new BicyclePathsCodeCallback() {
			public void onSuccess(ArrayList<BikePath> result) { box[0] = result; }
			public void onError(String message) { box[0] = "error " + message; }
		});
		@SuppressWarnings("unchecked")
		ArrayList<BikePath> codes = (ArrayList<BikePath>) answer();
		assertTrue(codes.size() > 1);

		box[0] = null;
		api.getBikePath(codes.get(1).getCode(), new BicyclePathCallback() {
			public void onSuccess(BikePath result) { box[0] = result; }
			public void onError(String message) { box[0] = "error " + message; }
		});
		BikePath path = (BikePath) answer();
		assertEquals(codes.get(1).getCode(), path.getCode());
		assertTrue(path.getRoute().length > 1);
	}

	@Test
	public void parkingLotsAndNotifications() {
		api.getParkingLots(new ParkingLotCallback() {
			public void onSuccess(ArrayList<ParkingLot> result) { box[0] = result; }
			public void onError(String message) { box[0] = "error " + message; }
		});
		@SuppressWarnings("unchecked")
		ArrayList<ParkingLot> lots = (ArrayList<ParkingLot>) answer();
		assertTrue(lots.size() > 1);

		box[0] = null;
		api.getNotifications(new NotificationCallback() {
			public void onSuccess(ArrayList<Notification> result) { box[0] = result; }
			public void onError(String message) { box[0] = "error " + message; }
		});
		@SuppressWarnings("unchecked")
		ArrayList<Notification> notifications = (ArrayList<Notification>) answer();
		assertTrue(notifications.size() > 1);
		assertNotNull(notifications.get(0).getTitle());
	}

	@Test
	public void flightsByMovementAndAirlineData() throws Exception {
		for (String movement : new String[] { "A", "D" }) {
			box[0] = null;
			api.getVuelosAEP(movement, new FligthsCallbacks() {
				public void onSuccess(List<FligthModel> result) { box[0] = result; }
				public void onSuccess(String result) { box[0] = result; }
				public void onError(String message) { box[0] = "error " + message; }
			});
			@SuppressWarnings("unchecked")
			List<FligthModel> flights = (List<FligthModel>) answer();
			assertFalse(flights.isEmpty());
			for (FligthModel flight : flights) {
				assertEquals(movement, flight.mov);
				assertEquals("AEP", flight.arpt);
			}
		}

		box[0] = null;
		api.getAirlineData("AR", new FligthsCallbacks() {
			public void onSuccess(List<FligthModel> result) { }
			public void onSuccess(String result) { box[0] = result; }
			public void onError(String message) { box[0] = "error " + message; }
		});
		assertEquals("AR", new org.json.JSONObject((String) answer()).getJSONObject("airline").getString("iata"));
	}

	@Test
	public void signUpLoginAndTheirErrors() throws Exception {
		String email = "nuevo" + System.nanoTime() + "@example.com";
		RestApiServiceImpl rest = RestApiServiceImpl.getInstance();
		rest.register(email, "secreto9");
		try {
			rest.register(email, "otra");
			fail("registering twice must be refused");
		} catch (AlreadyRegisteredException expected) {
		}

		User user = new User();
		user.setEmail(email);
		user.setPassword("mala");
		PersistenceService.saveUser(user);
		try {
			rest.getProfile();
			fail("a wrong password must be refused");
		} catch (UserAuthenticationException expected) {
		}

		user.setPassword("secreto9");
		PersistenceService.saveUser(user);
		User profile = rest.getProfile();
		assertEquals(email, profile.getEmail());
		assertTrue(profile.isValidEmail());

		try {
			rest.recoverPassword("nadie@example.com");
			fail("an unknown e-mail must be refused");
		} catch (RecoveryUserException expected) {
		}
	}

	@Test
	public void sentReportComesBackWithItsIdInTheTrafficState() {
		User user = new User();
		user.setEmail("ana.perez@example.com");
		user.setPassword("secreto1");
		PersistenceService.saveUser(user);
		api.sendReport(new UserReport(-34.6012, -58.3845, "total", "accident"), new SimpleStringCallback() {
			public void onSuccess(String result) { box[0] = result; }
			public void onError(String message) { box[0] = new AssertionError(message); }
		});
		Object result = answer();
		if (result instanceof Error) {
			throw (Error) result;
		}
		long id = (Long) new UserReportIdParser().parse((String) result);

		box[0] = null;
		api.getTrafficReport(new TrafficReportCallback() {
			public void onSuccess(ArrayList<Poi> result) { box[0] = result; }
			public void onError(String message) { box[0] = "error " + message; }
		});
		boolean found = false;
		for (Object poi : (ArrayList<?>) answer()) {
			found |= ((Poi) poi).getId() == id;
		}
		assertTrue(found);
	}

	@Test
	public void unchangedDataAnswersNothingWithIfModifiedSince() throws Exception {
		RestApiServiceImpl rest = RestApiServiceImpl.getInstance();
		BicycleStation[] stations = rest.getBikeStations(null);
		assertTrue(stations.length > 1);
		assertNull(rest.getBikeStations(rest.getTrafficLastModified()));
	}

	@Test
	public void noConnectionSendsNothingAndSaysSo() {
		ConnectivityManager cm = (ConnectivityManager) ExitApplication.get().getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(null);
		api.getParkingLots(new ParkingLotCallback() {
			public void onSuccess(ArrayList<ParkingLot> result) { box[0] = result; }
			public void onError(String message) { box[0] = "error " + message; }
		});
		waitUntil(() -> ShadowToast.getLatestToast() != null);
		assertEquals(ExitApplication.get().getString(R.string.retry_text), ShadowToast.getTextOfLatestToast());
		assertNull(box[0]);
	}
}
