package com.pellerel.bamovil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.PolylineOptions;
import com.pellerel.bamovil.activity.AcercaDeActivity;
import com.pellerel.bamovil.activity.BikeListActivity;
import com.pellerel.bamovil.activity.ConfiguracionActivity;
import com.pellerel.bamovil.activity.ExitApplication;
import com.pellerel.bamovil.activity.InformationMapView;
import com.pellerel.bamovil.activity.InfovuelosActivity;
import com.pellerel.bamovil.activity.MapActivity;
import com.pellerel.bamovil.activity.NotificatonActivity;
import com.pellerel.bamovil.activity.StaticInfoActivity;
import com.pellerel.bamovil.activity.SubwayListActivity;
import com.pellerel.bamovil.adapter.MapInfoWindowAdapter;
import com.pellerel.bamovil.markers.BicycleStationMarker;
import com.pellerel.bamovil.markers.ParkingMarker;
import com.pellerel.bamovil.markers.TrafficMarker;
import com.pellerel.bamovil.service.PersistenceService;
import com.pellerel.bamovil.service.PollingService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLocationManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import model.BicycleStation;
import model.ParkingLot;
import model.SubwayLine;
import model.TrafficReport;

/**
 * The map screen as the start opens it once the welcome screen was seen, against the stand-in
 * backend: its layers per filter, info windows, position, drawer, buttons and rating prompt.
 */
public class MapActivityTest extends AppTestCase {

	/** The markers drawn with the given icon. */
	private static List<Marker> pins(MapActivity map, int icon) {
		List<Marker> found = new ArrayList<Marker>();
		for (Marker m : map.getMap().getMarkers()) {
			if (m.getIcon() != null && m.getIcon().getResourceId() == icon) {
				found.add(m);
			}
		}
		return found;
	}

	/** The colours of the polylines drawn. */
	private static List<Integer> lines(MapActivity map) {
		List<Integer> colours = new ArrayList<Integer>();
		for (PolylineOptions p : map.getMap().getPolylines()) {
			colours.add(p.getColor());
		}
		return colours;
	}

	private static Marker pinAt(MapActivity map, double lat, double lng) {
		for (Marker m : map.getMap().getMarkers()) {
			if (Math.abs(m.getPosition().latitude - lat) < 1e-6 && Math.abs(m.getPosition().longitude - lng) < 1e-6) {
				return m;
			}
		}
		return null;
	}

	/** Lets pending answers of the backend arrive. */
	private static void settle() {
		long end = System.currentTimeMillis() + 1500;
		waitUntil(() -> System.currentTimeMillis() > end);
	}

	/** C1: report lines and pins (made when the camera moves), parking lots, service stations. */
	@Test
	public void trafficFilterShowsReportsParkingLotsAndServiceStations() {
		MapActivity map = startMap().get();
		waitUntil(() -> lines(map).contains(Color.parseColor("#ffd300")) && !pins(map, R.drawable.redondo_estacionesserv).isEmpty()
				&& !pins(map, R.drawable.parking_lot_pin_middle_capacity).isEmpty());
		assertTrue(lines(map).contains(Color.parseColor("#ef482d")));
		assertNotNull(pinAt(map, -34.5780, -58.4060));
		assertTrue(pins(map, R.drawable.parking_lot_pin_closed).size() > 0);

		map.findViewById(R.id.myPosButton).performClick();
		// The congested AUSA report on Av. 9 de Julio is in view.
		assertEquals(R.drawable.traffic_pin_congested, pinAt(map, -34.6010, -58.3818).getIcon().getResourceId());
		// Another camera move pins no report twice.
		int pinned = map.getMap().getMarkers().size();
		map.findViewById(R.id.myPosButton).performClick();
		assertEquals(pinned, map.getMap().getMarkers().size());
	}

	/** C2: metrobus lines and stations, subway lines and stations with their line's pin. */
	@Test
	public void publicTransportFilterShowsMetrobusAndSubway() {
		MapActivity map = startMap().get();
		drawer(map, MapActivity.FILTER_PUBLIC_TRANSPORT);
		waitUntil(() -> lines(map).contains(Color.parseColor("#e30613")) && lines(map).contains(Color.parseColor("#8d388a")));
		assertEquals(R.drawable.poi_metrobus, pinAt(map, -34.5869, -58.4339).getIcon().getResourceId());
		assertEquals(R.drawable.subway_pin_line_a, pinAt(map, -34.6088, -58.3709).getIcon().getResourceId());
		assertTrue(pins(map, R.drawable.subway_pin_line_p).size() > 0);
		assertTrue(map.findViewById(R.id.listButton).getVisibility() == View.VISIBLE);
	}

	/** C3: bicycle stations pinned by what they have, bike paths and bike racks. */
	@Test
	public void bikeFilterShowsStationsPathsAndRacks() {
		MapActivity map = startMap().get();
		drawer(map, MapActivity.FILTER_BIKE);
		waitUntil(() -> Collections.frequency(lines(map), Color.BLUE) >= 3 && !pins(map, R.drawable.redondo_bicicletero).isEmpty()
				&& !pins(map, R.drawable.bike_station_pin_closed).isEmpty());
		assertEquals(R.drawable.bike_station_pin_high_capacity, pinAt(map, -34.5813, -58.4210).getIcon().getResourceId());
		assertEquals(R.drawable.bike_station_pin_low_capacity, pinAt(map, -34.5833, -58.3920).getIcon().getResourceId());
		assertEquals(R.drawable.bike_station_pin_closed, pinAt(map, -34.5915, -58.3747).getIcon().getResourceId());
		assertNotNull(pinAt(map, -34.5844, -58.3973));
		assertEquals(View.GONE, map.findViewById(R.id.reportButton).getVisibility());
	}

	/** Taps the marker at lat/lng and answers the text of the info window it opens. */
	private static String window(MapActivity map, double lat, double lng) {
		GoogleMap g = map.getMap();
		g.clickMarker(pinAt(map, lat, lng));
		assertNotNull(g.getInfoWindowView());
		return text(g.getInfoWindowView());
	}

	/** C4: each kind of marker opens its own window, and a tap on it shares what it tells. */
	@Test
	public void infoWindowsShowTheirItemAndShareIt() {
		MapActivity map = startMap().get();
		GoogleMap g = map.getMap();
		waitUntil(() -> lines(map).size() >= 3 && !pins(map, R.drawable.redondo_estacionesserv).isEmpty()
				&& !pins(map, R.drawable.parking_lot_pin_middle_capacity).isEmpty());
		map.findViewById(R.id.myPosButton).performClick();
		// The geocoder knows no address here: the window shows without one.
		g.clickMarker(map.myMarker);
		assertNotNull(g.getInfoWindowView());
		assertTrue(window(map, -34.6035, -58.3835).contains("Corrientes 1200"));
		g.clickInfoWindow(g.getInfoWindowMarker());
		assertTrue(shared(map).contains("lugares disponibles en el Estacionamiento de Av. Corrientes 1200"));
		ParkingLot noInfo = new ParkingLot(4, -34.6020, -58.3790, -1);
		noInfo.setStreetInfo("Lavalle 900");
		Marker lot = g.addMarker(ParkingMarker.getMarkerOptions(noInfo));
		MapActivity.ParkingHashMap.put(lot, noInfo);
		g.clickInfoWindow(lot);
		assertEquals("No hay información sobre el Estacionamiento de Lavalle 900 vía #BAMovil", shared(map));
		assertTrue(window(map, -34.5780, -58.4060).contains("Estación Libertador"));
		assertTrue(window(map, -34.6010, -58.3818).contains("Av. 9 de Julio"));
		assertEquals(R.drawable.traffic_delay_congested, icon(g.getInfoWindowView().findViewById(R.id.map_balloon_report_delay_img)));
		assertTrue(text(new MapInfoWindowAdapter(map).getInfoWindow(g.getInfoWindowMarker())).contains("Av. 9 de Julio"));
		g.clickInfoWindow(g.getInfoWindowMarker());
		assertTrue(shared(map).contains("Congestionado en Av. 9 de Julio 1100 por Obra, sentido Norte"));
		g.moveCamera(com.google.android.gms.maps.CameraUpdateFactory.newLatLng(new LatLng(-34.5955, -58.3985)));
		assertTrue(window(map, -34.5955, -58.3985).contains("Av. Santa Fe 2100"));
		g.clickInfoWindow(g.getInfoWindowMarker());
		assertEquals("Corte parcial en Av. Santa Fe 2100 vía #BAMóvil", shared(map));

		drawer(map, MapActivity.FILTER_PUBLIC_TRANSPORT);
		waitUntil(() -> !pins(map, R.drawable.subway_pin_line_a).isEmpty());
		assertTrue(window(map, -34.6088, -58.3709).contains("Plaza de Mayo"));
		g.clickInfoWindow(g.getInfoWindowMarker());
		assertTrue(shared(map).startsWith("Servicio normal en la Estación Plaza de Mayo (Línea A)"));

		drawer(map, MapActivity.FILTER_BIKE);
		waitUntil(() -> !pins(map, R.drawable.bike_station_pin_high_capacity).isEmpty() && !pins(map, R.drawable.redondo_bicicletero).isEmpty());
		assertTrue(window(map, -34.5844, -58.3973).contains("Biblioteca Nacional"));
		assertTrue(window(map, -34.5813, -58.4210).contains("Plaza Italia"));
		g.clickInfoWindow(g.getInfoWindowMarker());
		assertEquals("Hay 12 bicis disponibles en la Estación plaza italia (Av. Santa Fe 4000) vía #BAMovil", shared(map));
	}

	/** A geocoder that knows one address: the one at the fix of the position test. */
	@Implements(Geocoder.class)
	public static class OneAddressGeocoder {
		@Implementation
		protected List<Address> getFromLocation(double lat, double lng, int max) {
			Address address = new Address(Locale.getDefault());
			address.setAddressLine(0, lat == -34.6158 && lng == -58.4333 ? "Av. Rivadavia 5000" : "?");
			return Collections.singletonList(address);
		}
	}

	/** C5: the "my position" marker at the fix, its window with the address, the button recentres. */
	@Test
	@Config(shadows = OneAddressGeocoder.class)
	public void myPositionMarkerShowsTheAddressAndTheButtonRecentres() {
		shadowOf(ExitApplication.get()).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION,
				android.Manifest.permission.ACCESS_COARSE_LOCATION);
		LocationManager lm = (LocationManager) ExitApplication.get().getSystemService(android.content.Context.LOCATION_SERVICE);
		shadowOf(lm).simulateLocation(fix(-34.6158, -58.4333));

		MapActivity map = startMap().get();
		GoogleMap g = map.getMap();
		assertEquals(-34.6158, map.myMarker.getPosition().latitude, 1e-6);
		assertEquals(R.drawable.user_location_poi, map.myMarker.getIcon().getResourceId());
		g.clickMarker(map.myMarker);
		assertTrue(text(g.getInfoWindowView()).contains("Av. Rivadavia 5000"));

		g.moveCamera(com.google.android.gms.maps.CameraUpdateFactory.newLatLng(new LatLng(-34.55, -58.45)));
		shadowOf(lm).simulateLocation(fix(-34.6200, -58.4400));
		map.findViewById(R.id.myPosButton).performClick();
		assertEquals(-34.6200, g.getCameraPosition().target.latitude, 1e-6);
		assertEquals(-58.4400, g.getCameraPosition().target.longitude, 1e-6);
	}

	/** A last-location lookup as a device makes it: a null provider is refused. */
	@Implements(LocationManager.class)
	public static class DeviceLocationManager extends ShadowLocationManager {
		@Implementation
		protected Location getLastKnownLocation(String provider) {
			if (provider == null) {
				throw new IllegalArgumentException("invalid null provider");
			}
			return super.getLastKnownLocation(provider);
		}
	}

	/** With every location provider off there is no best one: the map opens on the city centre. */
	@Test
	@Config(shadows = DeviceLocationManager.class)
	public void mapOpensOnTheCityWithEveryLocationProviderOff() {
		LocationManager lm = (LocationManager) ExitApplication.get().getSystemService(android.content.Context.LOCATION_SERVICE);
		for (String provider : lm.getAllProviders()) {
			shadowOf(lm).setProviderEnabled(provider, false);
		}
		MapActivity map = startMap().get();
		assertEquals(-34.603857, map.myMarker.getPosition().latitude, 1e-6);
	}

	/** C6: the drawer's filters switch the map, its other rows open their screens. */
	@Test
	public void drawerItemsSwitchFiltersAndOpenTheirScreens() {
		MapActivity map = startMap().get();
		drawer(map, 2);
		assertEquals(MapActivity.FILTER_BIKE, MapActivity.CURRENT_FILTER);
		drawer(map, 1);
		assertEquals(MapActivity.FILTER_PUBLIC_TRANSPORT, MapActivity.CURRENT_FILTER);
		drawer(map, 0);
		assertEquals(MapActivity.FILTER_TRAFFIC, MapActivity.CURRENT_FILTER);

		drawer(map, 3);
		next(map, InfovuelosActivity.class);
		drawer(map, 4);
		next(map, NotificatonActivity.class);
		drawer(map, 5);
		Intent rate = next(map);
		assertEquals(Intent.ACTION_VIEW, rate.getAction());
		assertEquals("market://details?id=com.pellerel.bamovil", rate.getDataString());
		drawer(map, 6);
		next(map, AcercaDeActivity.class);
		drawer(map, 7);
		Activity terms = next(map, StaticInfoActivity.class);
		assertEquals(3, terms.getIntent().getIntExtra("exitInfoScreenKey", 0));
		assertTrue(text(terms.getWindow().getDecorView()).contains("Términos y condiciones"));
	}

	/** C7: a layer switched off in the settings is not drawn when the map is back. */
	@Test
	public void layerSwitchedOffInTheSettingsIsNotDrawnBackOnTheMap() {
		ActivityController<MapActivity> controller = startMap();
		MapActivity map = controller.get();
		waitUntil(() -> !pins(map, R.drawable.parking_lot_pin_middle_capacity).isEmpty());
		map.findViewById(R.id.btnConfigurePois).performClick();
		controller.pause();
		Activity settings = next(map, ConfiguracionActivity.class);
		ListView rows = (ListView) settings.findViewById(R.id.listViewConfiguracion);
		assertEquals(3, rows.getChildCount());
		assertTrue(text(rows.getChildAt(1)).contains("Estacionamientos"));
		rows.getChildAt(1).findViewById(R.id.iconActive).performClick();
		settings.findViewById(R.id.back_h_2015).performClick();
		assertTrue(settings.isFinishing());

		controller.resume();
		waitUntil(() -> lines(map).size() >= 3 && !pins(map, R.drawable.redondo_estacionesserv).isEmpty());
		settle();
		assertTrue(pins(map, R.drawable.parking_lot_pin_middle_capacity).isEmpty());
		assertTrue(pins(map, R.drawable.parking_lot_pin_closed).isEmpty());
	}

	/** C8: the list button opens the transport lists under filter 1 and the nearest bike stations under 2. */
	@Test
	public void listButtonOpensTransportListsAndBikeStationsByDistance() {
		MapActivity map = startMap().get();
		drawer(map, MapActivity.FILTER_PUBLIC_TRANSPORT);
		map.findViewById(R.id.listButton).performClick();
		Activity info = next(map, InformationMapView.class);
		ListView rows = (ListView) info.findViewById(R.id.listViewPrefs);
		rows.performItemClick(rows.getChildAt(1), 1, 1);
		assertOpens(SubwayListActivity.class, next(info));

		drawer(map, MapActivity.FILTER_BIKE);
		waitUntil(() -> !pins(map, R.drawable.bike_station_pin_closed).isEmpty());
		map.findViewById(R.id.listButton).performClick();
		Activity bikes = next(map, BikeListActivity.class);
		// No fix yet: the list measures from the map's centre.
		assertEquals(map.getMap().getCameraPosition().target.latitude, bikes.getIntent().getDoubleExtra("lat", 0), 1e-9);
		android.widget.ExpandableListAdapter stations = ((android.widget.ExpandableListView) bikes.findViewById(R.id.BikeLvl1)).getExpandableListAdapter();
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < stations.getGroupCount(); i++) {
			names.add(((BicycleStation) stations.getGroup(i)).getName());
		}
		// Nearest first from the map's reference point.
		assertEquals(java.util.Arrays.asList("Congreso", "Retiro", "Facultad de Derecho", "Plaza Italia"), names);
	}

	/** Starts the map once more, counting a launch, with the first launch the given days ago. */
	private static void launch(int firstLaunchDaysAgo) {
		android.content.SharedPreferences counts = ExitApplication.get().getSharedPreferences("apprate_prefs", 0);
		if (counts.contains("date_firstlaunch")) {
			counts.edit().putLong("date_firstlaunch", System.currentTimeMillis() - firstLaunchDaysAgo * 86400000L - 60000).commit();
		}
		Robolectric.buildActivity(MapActivity.class).create();
	}

	/** C10: the rating prompt waits for ten launches and seven days since the first. */
	@Test
	public void ratePromptAppearsAfterTenLaunchesAndSevenDays() {
		PersistenceService.primeraVez();
		for (int i = 1; i < 10; i++) {
			launch(8);
		}
		launch(6);
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		launch(7);
		AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(prompt.isShowing());
		assertEquals(ExitApplication.get().getString(R.string.rate_title), shadowOf(prompt).getTitle().toString());
	}

	/** Bike stations: closed first, then by bikes (none and unknown as low); parking lots by free places. One count per branch. A report of an unlisted type by its state. */
	@Test
	public void pinIconFollowsCapacityAndState() {
		int[][] bikes = { { 0, R.drawable.bike_station_pin_low_capacity }, { 5, R.drawable.bike_station_pin_low_capacity },
				{ 6, R.drawable.bike_station_pin_middle_capacity }, { 11, R.drawable.bike_station_pin_high_capacity },
				{ -1, R.drawable.bike_station_pin_low_capacity } };
		for (int[] b : bikes) {
			assertEquals("bikes " + b[0], b[1], BicycleStationMarker.getBicycleIcon(new BicycleStation(-34.6, -58.4, "E", b[0])));
		}
		BicycleStation closed = new BicycleStation(-34.6, -58.4, "E", 20);
		closed.setClosed(true);
		assertEquals(R.drawable.bike_station_pin_closed, BicycleStationMarker.getBicycleIcon(closed));

		int[][] lots = { { 15, R.drawable.parking_lot_pin_low_capacity }, { 16, R.drawable.parking_lot_pin_middle_capacity },
				{ 31, R.drawable.parking_lot_pin_high_capacity }, { -1, R.drawable.parking_lot_pin_no_info } };
		for (int[] l : lots) {
			assertEquals("places " + l[0], l[1], ParkingMarker.getMarkerOptions(new ParkingLot(1, -34.6, -58.4, l[0])).getIcon().getResourceId());
		}
		assertEquals(R.drawable.parking_lot_pin_closed,
				ParkingMarker.getMarkerOptions(new ParkingLot(1, -34.6, -58.4, 0, 50, 0, 60, true)).getIcon().getResourceId());

		TrafficReport report = new TrafficReport(1, -34.6, -58.4, "partial");
		report.setSource("@batransito");
		report.setIncidenceType("road_closure");
		report.setIncidenceState("delayed");
		assertEquals(R.drawable.traffic_pin_delayed, TrafficMarker.getMarkerOptions(report).getIcon().getResourceId());
	}

	/** Each subway line is drawn in its own colour, its stations with its own pin. */
	@Test
	public void subwayLinesTakeTheirLineColourAndPin() {
		MapActivity map = startMap().get();
		drawer(map, MapActivity.FILTER_PUBLIC_TRANSPORT);
		waitUntil(() -> !pins(map, R.drawable.subway_pin_line_h).isEmpty());
		String[][] colours = { { "A", "#208cb2" }, { "B", "#c6001d" }, { "C", "#00499d" }, { "D", "#32862f" },
				{ "E", "#8d388a" }, { "H", "#f3bb00" }, { "P", "#c49800" } };
		for (String[] c : colours) {
			SubwayLine line = MapActivity.tempSubwayLines.get(c[0]);
			LatLng first = new LatLng(line.getRoute()[0].getLatitude(), line.getRoute()[0].getLongitude());
			int drawn = 0;
			for (PolylineOptions p : map.getMap().getPolylines()) {
				if (p.getPoints().get(0).latitude == first.latitude && p.getPoints().get(0).longitude == first.longitude) {
					drawn = p.getColor();
				}
			}
			assertEquals(c[0], Color.parseColor(c[1]), drawn);
			int pin = map.getResources().getIdentifier("subway_pin_line_" + c[0].toLowerCase(), "drawable", map.getPackageName());
			assertEquals(c[0], line.getStations().length, pins(map, pin).size());
		}
	}

	/** With every switch off, no filter draws a layer: no line, no pin but "my position". */
	@Test
	public void switchedOffLayersAreNotDrawn() {
		for (String key : new String[] { PersistenceService.MUESTRA_TRANSITO, PersistenceService.MUESTRA_ESTACIONAMIENTO,
				PersistenceService.MUESTRA_ESTACIONES_SERVICIOS, PersistenceService.MUESTRA_SUBTE, PersistenceService.MUESTRA_METROBUS,
				PersistenceService.MUESTRA_BICI, PersistenceService.MUESTRA_BICICLETEROS }) {
			PersistenceService.ponerValor(key, "N");
		}
		MapActivity map = startMap().get();
		for (int filter = 0; filter < 3; filter++) {
			drawer(map, filter);
			settle();
			map.findViewById(R.id.myPosButton).performClick();
			assertEquals(0, map.getMap().getPolylines().size());
			for (Marker m : map.getMap().getMarkers()) {
				assertEquals(R.drawable.user_location_poi, m.getIcon().getResourceId());
			}
		}
	}

	/** The map binds the polling service it hands its filter to; a logout unbinds and stops it. */
	@Test
	public void logoutReleasesThePollingServiceTheMapBound() {
		MapActivity map = startMap().get();
		assertEquals(1, shadowOf(ExitApplication.get()).getBoundServiceConnections().size());
		ExitApplication.logout(map);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(map.isFinishing());
		assertTrue(shadowOf(ExitApplication.get()).getBoundServiceConnections().isEmpty());
		assertEquals(PollingService.class.getName(), shadowOf(map).getNextStoppedService().getComponent().getClassName());
	}
}
