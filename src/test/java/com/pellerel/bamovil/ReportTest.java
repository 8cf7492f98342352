/*
 * Follows an incident report from the map's report button through the report screen to the backend
 * and back onto the map's traffic layer, including error answers, a missing connection and the
 * place picker. Every report goes to a fresh latitude from newPlace, so onTheMap and
 * inTrafficState can find it by latitude alone among reports left by earlier runs. login stores a
 * full user directly, without the login screens. sendToServerAnswering points ApiController at a
 * local HttpServer by replacing its BASE_URL and restores it afterwards. The other helpers open
 * the report screen, pick list items by model type, wait for the success dialog or a toast, and
 * long-press the picker map.
 */
package com.pellerel.bamovil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.AdapterView;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapView;
import com.pellerel.bamovil.activity.ExitApplication;
import com.pellerel.bamovil.activity.MapActivity;
import com.pellerel.bamovil.activity.SelectLocationActivity;
import com.pellerel.bamovil.activity.UserReportActivity;
import com.pellerel.bamovil.callbacks.TrafficReportCallback;
import com.pellerel.bamovil.controller.ApiController;
import com.pellerel.bamovil.service.PersistenceService;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;

import model.Poi;
import model.User;
import model.UserReport;

/**
 * The incident report: from the map's report button to the backend and back onto the map's
 * traffic layer.
 */
public class ReportTest extends AppTestCase {

	/**
	 * Counts calls to newPlace so that places made in the same test land 10000 microdegrees apart.
	 */
	private static int places;

	/** Stores the backend's complete account as login does, with the given password. */
	private static void login(String password) {
		// The last argument is true, the same flag the parser reads as valid_email; only the
		// password varies between tests.
		PersistenceService.saveUser(new User("Ana", "Pérez", User.FEMALE, "19850412", "1155551234",
				"ana.perez@example.com", password, "28123456", true));
	}

	/** A place no other report has, so the traffic state can be searched for it. */
	private static LatLng newPlace() {
		// The first term gives 0 to 9999 microdegrees and the counter adds 10000 to 90000. For
		// example, a remainder of 1234 with places = 3 gives 31234 / 1e6, so the latitude is
		// -34.581234 and every place stays between -34.55 and -34.65.
		return new LatLng(-34.55 - (System.nanoTime() / 1000 % 10000 + 10000 * (++places % 10)) / 1e6, -58.45);
	}

	/** The map of the report screen. */
	private static GoogleMap mapOf(UserReportActivity report) {
		// The fragment's map is the one whose markers and long clicks the tests use.
		return ((SupportMapFragment) report.getSupportFragmentManager().findFragmentById(R.id.mapReport)).getMap();
	}

	/** Taps the item of the list whose model has the given type. */
	private static void choose(Activity activity, int listId, String type) throws Exception {
		AdapterView<?> list = (AdapterView<?>) activity.findViewById(listId);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			Object item = list.getItemAtPosition(i);
			// Items of both lists expose getType, but the class is not fixed here, so the method
			// is called by reflection.
			if (type.equals(item.getClass().getMethod("getType").invoke(item))) {
				// The position and the row id are both passed as i.
				list.performItemClick(list.getChildAt(i), i, i);
				return;
			}
		}
		// The message names the type that was not in the list.
		throw new AssertionError(type);
	}

	/** The report's success dialog, once it shows. */
	private static Dialog successDialog() {
		// Error dialogs may show too; only the success dialog contains user_report_text, so the
		// wait also checks for it.
		waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
				&& ShadowDialog.getLatestDialog().findViewById(R.id.user_report_text) != null);
		return ShadowDialog.getLatestDialog();
	}

	/** The user report at place in the map's current traffic state, or null. */
	private static UserReport onTheMap(LatLng place) {
		// tempPois is the traffic state the map currently shows.
		for (Poi poi : MapActivity.tempPois) {
			// All test places share longitude -58.45, so the latitude alone identifies a report,
			// within 1e-6.
			if (poi instanceof UserReport && Math.abs(poi.getLatitude() - place.latitude) < 1e-6) {
				return (UserReport) poi;
			}
		}
		return null;
	}

	/** Opens the report screen as the map does and moves its marker to a new place. */
	private static UserReportActivity reportAt(LatLng place) {
		UserReportActivity report = Robolectric.buildActivity(UserReportActivity.class,
				new Intent(ExitApplication.get(), UserReportActivity.class)).setup().get();
		// A long click moves the report marker to the place.
		mapOf(report).longClick(place);
		return report;
	}

	/** The report at place in the backend's traffic state, read as the map reads it. */
	private static UserReport inTrafficState(LatLng place) {
		// The one-element array lets the anonymous callback hand its result back to this method.
		Object[] box = new Object[1];
		ExitApplication.getApiController().getTrafficReport(new TrafficReportCallback() {
			public void onSuccess(ArrayList<Poi> result) { box[0] = result; }
			// An error yields an empty list, so the wait still ends and the lookup answers null.
			public void onError(String message) { box[0] = new ArrayList<Poi>(); }
		});
		waitUntil(() -> box[0] != null);
		for (Object poi : (ArrayList<?>) box[0]) {
			if (poi instanceof UserReport && Math.abs(((Poi) poi).getLatitude() - place.latitude) < 1e-6) {
				return (UserReport) poi;
			}
		}
		return null;
	}

	/** Sends from the lists to a server that answers status and body, and waits for the toast. */
	private static void sendToServerAnswering(int status, String body, int toast) throws Exception {
		// Port 0 lets the system pick a free port, read back in getAddress().
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", ex -> {
			byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
			ex.sendResponseHeaders(status, bytes.length);
			ex.getResponseBody().write(bytes);
			ex.close();
		});
		server.start();
		// BASE_URL is a private static field, so it is swapped by reflection and restored in
		// finally; later tests then reach the real backend even if this one fails.
		Field base = ApiController.class.getDeclaredField("BASE_URL");
		base.setAccessible(true);
		Object backend = base.get(null);
		try {
			base.set(null, "http://127.0.0.1:" + server.getAddress().getPort() + "/");
			sendFromTheLists(newPlace(), toast);
		} finally {
			base.set(null, backend);
			server.stop(0);
		}
	}

	/** Reports a fire without cut from the lists at place and waits for the toast. */
	private static void sendFromTheLists(LatLng place, int toast) throws Exception {
		UserReportActivity report = reportAt(place);
		choose(report, R.id.incidenciasList, "fire");
		choose(report, R.id.cortesList, "none");
		String expected = report.getString(toast);
		waitUntil(() -> expected.equals(ShadowToast.getTextOfLatestToast()));
		// Ending on a toast must not also show the success dialog.
		assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.user_report_text) == null);
	}

	/** Long-presses the map of the place picker at pixel (x, y) and answers the point shown there. */
	private static GeoPoint longPress(SelectLocationActivity select, int x, int y) {
		MapView mapView = (MapView) select.findViewById(R.id.mapview);
		// The point under the pixel is read before the press, through the same projection the map
		// uses.
		GeoPoint point = mapView.getProjection().fromPixels(x, y);
		long now = SystemClock.uptimeMillis();
		mapView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		// Advancing the looper 100 ms past the long-press timeout fires the long press; no
		// ACTION_UP is ever sent.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 100));
		return point;
	}

	@Test
	public void reportChosenInTheListsReachesTheBackendAndTheMap() throws Exception {
		login("secreto1");
		// Permissions, an enabled GPS provider and a simulated fix give the map a known position
		// for the report screen to start from.
		shadowOf(ExitApplication.get()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
		LocationManager lm = (LocationManager) ExitApplication.get().getSystemService(Context.LOCATION_SERVICE);
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		shadowOf(lm).simulateLocation(fix(-34.6001, -58.3901));

		MapActivity map = Robolectric.buildActivity(MapActivity.class).setup().get();
		map.findViewById(R.id.reportButton).performClick();
		Intent opened = next(map);
		assertOpens(UserReportActivity.class, opened);
		UserReportActivity report = open(opened);
		GoogleMap reportMap = mapOf(report);
		// The report marker starts at the simulated fix.
		assertEquals(-34.6001, reportMap.getMarkers().get(0).getPosition().latitude, 1e-9);

		LatLng place = newPlace();
		reportMap.longClick(place);
		assertEquals(place.latitude, reportMap.getMarkers().get(0).getPosition().latitude, 1e-9);
		TextView street = (TextView) report.findViewById(R.id.user_position_textview);
		// The street text shows a placeholder until the address for the new place is resolved.
		waitUntil(() -> !street.getText().toString().equals(report.getString(R.string.activity_obtaining_location)));

		choose(report, R.id.incidenciasList, "fire");
		choose(report, R.id.cortesList, "total");
		Dialog success = successDialog();
		String text = ((TextView) success.findViewById(R.id.user_report_text)).getText().toString();
		assertTrue(text, text.contains("Corte total") && text.contains(" un Incendio"));
		success.findViewById(R.id.shareButtonReport).performClick();
		assertTrue(shared(report).contains(" un Incendio"));

		success.findViewById(R.id.closeButton).performClick();
		assertTrue(report.isFinishing());
		// The result is handed back to the map, which then refreshes its traffic state.
		shadowOf(map).receiveResult(opened, Activity.RESULT_CANCELED, null);
		waitUntil(() -> onTheMap(place) != null);
		UserReport shown = onTheMap(place);
		assertEquals("fire", shown.getIncidenceType());
		assertEquals("total", shown.getBlockType());
	}

	@Test
	public void reportWithTheButtonsAndTheSendButton() {
		login("secreto1");
		LatLng place = newPlace();
		UserReportActivity report = reportAt(place);
		report.findViewById(R.id.user_report_incidence_accident_button).performClick();
		report.findViewById(R.id.user_report_interruption_total_button).performClick();
		report.findViewById(R.id.user_report_send_button).performClick();
		String text = ((TextView) successDialog().findViewById(R.id.user_report_text)).getText().toString();
		assertTrue(text, text.contains("Corte total") && text.contains("Accidente"));
		UserReport stored = inTrafficState(place);
		assertEquals("accident", stored.getIncidenceType());
		assertEquals("total", stored.getBlockType());
	}

	@Test
	public void emptyChoicesShowTheirDialogsAndSendNothing() {
		login("secreto1");
		LatLng place = newPlace();
		UserReportActivity report = reportAt(place);
		report.findViewById(R.id.user_report_send_button).performClick();
		// Sending with nothing chosen shows the incidence dialog first; after an incidence is
		// picked, the interruption dialog comes next.
		assertEquals(report.getString(R.string.user_report_incidence_empty), dialog());
		report.findViewById(R.id.user_report_incidence_other_button).performClick();
		report.findViewById(R.id.user_report_send_button).performClick();
		assertEquals(report.getString(R.string.user_report_interruption_empty), dialog());
		// a second tap clears the choice
		report.findViewById(R.id.user_report_interruption_partial_button).performClick();
		report.findViewById(R.id.user_report_interruption_partial_button).performClick();
		report.findViewById(R.id.user_report_send_button).performClick();
		assertEquals(report.getString(R.string.user_report_interruption_empty), dialog());
		// None of the attempts sent a report for this place.
		assertEquals(null, inTrafficState(place));
	}

	@Test
	public void serverErrorAnswerWithoutIdAndRejectedCredentials() throws Exception {
		login("secreto1");
		// A 500 answer shows the cannot-report toast; a 200 answer whose body has no id shows the
		// not-sent toast; neither logs the user out.
		sendToServerAnswering(500, "", R.string.user_report_cant_report_from_location);
		sendToServerAnswering(200, "{}", R.string.user_error_report_no_send);
		assertEquals("ana.perez@example.com", PersistenceService.getUser().getEmail());

		// A password the backend rejects makes the report end with the logout toast and clears the
		// stored email.
		login("otra-clave");
		LatLng place = newPlace();
		sendFromTheLists(place, R.string.user_logout);
		assertEquals(null, PersistenceService.getUser().getEmail());
		assertEquals(null, inTrafficState(place));
	}

	@Test
	public void withoutConnectionTheReportEndsAtOnceAsNotSent() throws Exception {
		login("secreto1");
		ConnectivityManager cm = (ConnectivityManager) ExitApplication.get().getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null active network means no connection.
		shadowOf(cm).setActiveNetworkInfo(null);
		long start = System.currentTimeMillis();
		sendFromTheLists(newPlace(), R.string.user_error_report_no_send);
		// The report must end within 10 seconds, without waiting on a network timeout.
		assertTrue(System.currentTimeMillis() - start < 10000);
	}

	@Test
	public void longPressPicksThePlaceAndTheReportStartsThere() {
		login("secreto1");
		SelectLocationActivity select = Robolectric.buildActivity(SelectLocationActivity.class).setup().get();
		// The pixel is chosen inside the map view.
		GeoPoint point = longPress(select, 170, 250);
		assertTrue(select.isFinishing());
		// Opened without extras, the picker finishes with the place as its result.
		Intent result = shadowOf(select).getResultIntent();
		assertEquals(point.getLatitudeE6() / 1e6, result.getDoubleExtra(SelectLocationActivity.REPORT_LATITUDE, 0), 1e-9);
		assertEquals(point.getLongitudeE6() / 1e6, result.getDoubleExtra(SelectLocationActivity.REPORT_LONGITUDE, 0), 1e-9);

		// opened as the profile screen opens it when the user's position is unknown
		Intent intent = new Intent(ExitApplication.get(), SelectLocationActivity.class).putExtra("setActivityResult", false);
		select = Robolectric.buildActivity(SelectLocationActivity.class, intent).setup().get();
		point = longPress(select, 150, 230);
		// With setActivityResult false, the picker opens the report screen itself instead of
		// returning a result.
		UserReportActivity report = next(select, UserReportActivity.class);
		LatLng start = mapOf(report).getMarkers().get(0).getPosition();
		// The report marker starts at the picked point; E6 values are divided by 1e6 to get
		// degrees.
		assertEquals(point.getLatitudeE6() / 1e6, start.latitude, 1e-9);
		assertEquals(point.getLongitudeE6() / 1e6, start.longitude, 1e-9);
	}
}
