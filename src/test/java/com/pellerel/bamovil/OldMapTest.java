/*
 * Tests the older map screen, MapViewActivity, against a PollingService the test builds itself and
 * hands to the app as the binder for that component, so the map's bind reaches it. The service's
 * AsyncTask loads queue on a paused executor, and nothing loads until runLoads idles the main
 * looper, runs every queued load and idles again so results and overlay rebuilds land. Each test
 * opens the map through openMap, switches filter by header button, popup menu or directly on the
 * service, then compares registry contents with overlay sizes, route overlays and DAO rows. The
 * registries are singletons shared across tests, so several tests seed or empty them first and
 * check that the load replaced what was there.
 */
package com.pellerel.bamovil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.database.DataSetObservable;
import android.location.Location;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.TextView;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.ItemizedOverlay;
import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;
import com.pellerel.bamovil.activity.ExitApplication;
import com.pellerel.bamovil.activity.FilterListActivity;
import com.pellerel.bamovil.activity.InfovuelosActivity;
import com.pellerel.bamovil.activity.LoginTypeActivity;
import com.pellerel.bamovil.activity.MapViewActivity;
import com.pellerel.bamovil.activity.MetrobusListActivity;
import com.pellerel.bamovil.activity.RegisterTypeActivity;
import com.pellerel.bamovil.dao.BicycleStationDao;
import com.pellerel.bamovil.dao.BikePathDao;
import com.pellerel.bamovil.dao.MetrobusLineDao;
import com.pellerel.bamovil.dao.ParkingLotDao;
import com.pellerel.bamovil.dao.ReportDao;
import com.pellerel.bamovil.dao.SubwayLineDao;
import com.pellerel.bamovil.overlay.BicycleStationsOverlay;
import com.pellerel.bamovil.overlay.MetrobusStationsOverlay;
import com.pellerel.bamovil.overlay.ParkingLotOverlay;
import com.pellerel.bamovil.overlay.StationsLinesOverlay;
import com.pellerel.bamovil.overlay.SubwayStationsOverlay;
import com.pellerel.bamovil.overlay.TrafficItemOverlay;
import com.pellerel.bamovil.registry.BicycleStationRegistry;
import com.pellerel.bamovil.registry.BikePathRegistry;
import com.pellerel.bamovil.registry.CurrentLocation;
import com.pellerel.bamovil.registry.MetrobusRegistry;
import com.pellerel.bamovil.registry.ParkingLotRegistry;
import com.pellerel.bamovil.registry.ReportRegistry;
import com.pellerel.bamovil.registry.SubwayLineRegistry;
import com.pellerel.bamovil.service.LocationService;
import com.pellerel.bamovil.service.PersistenceService;
import com.pellerel.bamovil.service.PollingService;
import com.pellerel.bamovil.service.RestApiServiceImpl;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Set;
import java.util.function.Function;
import java.util.function.Supplier;

import model.BicycleStation;
import model.BikePath;
import model.MetrobusLine;
import model.MetrobusStation;
import model.ParkingLot;
import model.Poi;
import model.SubwayLine;
import model.SubwayStation;

/**
 * The older map (MapViewActivity) as LoginRecoveryUserActivity opens it, with the PollingService it
 * binds to filling the registries its overlays draw.
 */
public class OldMapTest extends AppTestCase {

	private final Application app = ExitApplication.get();
	/**
	 * Holds every submitted task until runAll, so each test decides when the backend loads happen.
	 */
	private final PausedExecutorService loads = new PausedExecutorService();
	private ServiceController<PollingService> polling;

	/** The service the map binds to; its loads run when the test runs them. */
	@Before
	public void startPolling() {
		// Set before the service is built, so any AsyncTask started from here on queues on loads
		// instead of running by itself.
		ShadowPausedAsyncTask.overrideExecutor(loads);
		polling = Robolectric.buildService(PollingService.class).create();
		// The binder from onBind is what bindService delivers for this ComponentName; without this
		// line the map's bind would reach no service and nothing would fill the registries.
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, PollingService.class), polling.get().onBind(null));
	}

	@After
	public void stopPolling() {
		// Ends the service after every test, so the next test's @Before builds a fresh one.
		polling.destroy();
	}

	/** Opens the map with the intent LoginRecoveryUserActivity sends after a forced password change. */
	private MapViewActivity openMap() {
		Intent intent = new Intent(app, MapViewActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		MapViewActivity map = Robolectric.buildActivity(MapViewActivity.class, intent).setup().get();
		// Runs the first filter's load before returning, so callers see the traffic layer already
		// drawn (the traffic test checks report 1 right after opening).
		runLoads();
		return map;
	}

	/** Runs the polling loads, then the overlays' rebuilds. */
	private void runLoads() {
		// The first idle lets main-thread work, such as the bind callback and the filter's execute
		// calls, queue its loads; runAll then runs them; the second idle delivers the results
		// posted back to the main thread, which update the registries and overlays.
		shadowOf(Looper.getMainLooper()).idle();
		loads.runAll();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static MapView mapView(MapViewActivity map) {
		return (MapView) map.findViewById(R.id.mapview);
	}

	/** The item overlay of the given class on the map. */
	private static <T extends ItemizedOverlay<?>> T overlay(MapViewActivity map, Class<T> type) {
		for (Overlay overlay : mapView(map).getOverlays()) {
			// isInstance also matches subclasses, and the first matching overlay wins, so two
			// overlays of one class would show only the first.
			if (type.isInstance(overlay)) {
				return type.cast(overlay);
			}
		}
		// Fails with the missing class name instead of handing back null and failing later on a
		// NullPointerException.
		throw new AssertionError("no " + type.getSimpleName() + " on the map");
	}

	/** The route lines on the map. */
	private static List<Overlay> routes(MapViewActivity map) {
		List<Overlay> routes = new ArrayList<Overlay>();
		for (Overlay overlay : mapView(map).getOverlays()) {
			// Every StationsLinesOverlay counts, whichever filter drew it, so counts compare
			// against the registry of the filter just loaded.
			if (overlay instanceof StationsLinesOverlay) {
				routes.add(overlay);
			}
		}
		return routes;
	}

	private static String title(MapViewActivity map) {
		return ((TextView) map.findViewById(R.id.header_text)).getText().toString();
	}

	/** Clicks the menu item with the given id in the map's popup menu. */
	private void chooseMenuItem(MapViewActivity map, int id) {
		// The menu key opens the app's popup menu; the item is then looked up in the most recent
		// popup window and clicked.
		map.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
		shadowOf(app).getLatestPopupWindow().getContentView().findViewById(id).performClick();
	}

	@Test
	public void trafficFilterDrawsTheBackendReports() {
		// Empties the reports loaded from the database before the map opens, so report 1 checked
		// below has to come from the backend load run in openMap.
		ReportRegistry.getInstance().addAllFromDb(new ArrayList<Poi>());
		MapViewActivity map = openMap();
		assertEquals(MapViewActivity.FILTER_TRAFFIC, map.getCurrentFilter());
		assertEquals(map.getString(R.string.header_traffic_title), title(map));
		assertNotNull(ReportRegistry.getInstance().get(1));
		// One overlay item per registered report.
		assertEquals(ReportRegistry.getInstance().getAll().size(), overlay(map, TrafficItemOverlay.class).size());
	}

	@Test
	public void reportTappedOnTheMapOpensItsBalloon() {
		MapViewActivity map = openMap();
		// GeoPoint takes microdegrees: -34601000 and -58381800 are -34.6010 and -58.3818, the spot
		// of the Av. 9 de Julio report, and tap answers true only when an item is hit.
		assertTrue(mapView(map).tap(new GeoPoint(-34601000, -58381800)));
		// The balloon is added inside the MapView, so it is looked up there and not on the
		// activity.
		TextView street = (TextView) mapView(map).findViewById(R.id.map_balloon_report_street);
		assertEquals("Av. 9 de Julio 1100", street.getText().toString());
	}

	@Test
	public void subwayButtonDrawsTheLinesStations() {
		// a line A left from before: this load must replace it
		SubwayLine before = new SubwayLine("A", null, null, "normal", new Poi[0], "#000000", new SubwayStation[0]);
		SubwayLineRegistry.getInstance().addAll(Arrays.asList(before));
		MapViewActivity map = openMap();
		map.findViewById(R.id.header_subway).performClick();
		// Captured after the click but before the load runs: these are the routes drawn from the
		// seeded line A.
		List<Overlay> stale = routes(map);
		runLoads();
		assertEquals(map.getString(R.string.header_subway_title), title(map));
		int stations = 0;
		for (SubwayLine line : SubwayLineRegistry.getInstance().getAll()) {
			stations += line.getStations().length;
		}
		// The registry must hold a new object for code A, not the one seeded before the map
		// opened.
		assertNotSame(before, SubwayLineRegistry.getInstance().getLineByCode("A"));
		assertEquals(stations, overlay(map, SubwayStationsOverlay.class).size());
		// the loaded routes replace those drawn before
		assertEquals(SubwayLineRegistry.getInstance().getAll().size(), routes(map).size());
		// No route overlay from before the load survives: the overlays are rebuilt, not reused.
		assertTrue(Collections.disjoint(stale, routes(map)));
	}

	@Test
	public void bikeButtonDrawsTheStationsAndItsListOpens() {
		// Both registries start empty, so every station and path counted below comes from the
		// load.
		BicycleStationRegistry.getInstance().replaceAll(new ArrayList<BicycleStation>());
		BikePathRegistry.getInstance().replaceAll(new ArrayList<BikePath>());
		MapViewActivity map = openMap();
		map.findViewById(R.id.header_bike).performClick();
		List<Overlay> stale = routes(map);
		runLoads();
		assertEquals(map.getString(R.string.header_bikepath_title), title(map));
		// Lower bounds only (four stations, three paths), since the registries may hold more than
		// the fixtures named here.
		assertTrue(BicycleStationRegistry.getInstance().getAll().size() >= 4);
		assertTrue(BikePathRegistry.getInstance().getAll().size() >= 3);
		assertEquals(BicycleStationRegistry.getInstance().getAll().size(), overlay(map, BicycleStationsOverlay.class).size());
		assertEquals(BikePathRegistry.getInstance().getAll().size(), routes(map).size());
		assertTrue(Collections.disjoint(stale, routes(map)));

		map.findViewById(R.id.header_list).performClick();
		Intent list = next(map);
		assertOpens(FilterListActivity.class, list);
		// The default -1 makes a missing extra fail rather than pass as filter 0.
		assertEquals(MapViewActivity.FILTER_BIKE, list.getIntExtra(FilterListActivity.LIST_TYPE_KEY, -1));
	}

	@Test
	public void parkingMenuItemDrawsTheParkingLots() {
		ParkingLotRegistry.getInstance().replaceAll(new ArrayList<ParkingLot>());
		MapViewActivity map = openMap();
		chooseMenuItem(map, R.id.menu_parking_lot);
		runLoads();
		assertEquals(MapViewActivity.FILTER_PARKING_LOT, map.getCurrentFilter());
		assertEquals(map.getString(R.string.header_parking_lot_title), title(map));
		// The backend answers three parking lots; the emptied registry and the overlay must both
		// hold exactly those.
		assertEquals(3, ParkingLotRegistry.getInstance().getAll().size());
		assertEquals(3, overlay(map, ParkingLotOverlay.class).size());
	}

	@Test
	public void metrobusButtonDrawsTheStationsAndATapOpensItsArrivals() {
		// A seeded Metrobus Norte line that the load must replace, checked with assertNotSame
		// below.
		MetrobusLine before = new MetrobusLine(0, "Metrobus Norte", new Poi[0], new MetrobusStation[0]);
		MetrobusRegistry.getInstance().addAll(Arrays.asList(before));
		MapViewActivity map = openMap();
		map.findViewById(R.id.header_metrobus).performClick();
		List<Overlay> stale = routes(map);
		runLoads();
		assertEquals(map.getString(R.string.header_metrobus_title), title(map));
		assertNotSame(before, MetrobusRegistry.getInstance().getLineByCode("Metrobus Norte"));
		assertEquals(MetrobusRegistry.getInstance().getAll().size(), routes(map).size());
		assertTrue(Collections.disjoint(stale, routes(map)));
		int stations = 0;
		for (MetrobusLine line : MetrobusRegistry.getInstance().getAll()) {
			stations += line.getStations().length;
		}
		MetrobusStationsOverlay overlay = overlay(map, MetrobusStationsOverlay.class);
		assertEquals(stations, overlay.size());

		// Tapping the first station's own point opens its arrivals list and leaves its code in the
		// static FILTER_METROBUS_STATIONCODE.
		assertTrue(mapView(map).tap(overlay.getItem(0).getPoint()));
		assertOpens(MetrobusListActivity.class, next(map));
		assertNotNull(MapViewActivity.FILTER_METROBUS_STATIONCODE);
	}

	@Test
	public void reportMenuItemOpensTheAccountScreens() {
		MapViewActivity map = openMap();
		chooseMenuItem(map, R.id.menu_traffic_report);
		// Not registered yet, the report item leads to registration; once setRegistered(true) is
		// saved, the same item leads to login.
		assertOpens(RegisterTypeActivity.class, next(map));

		PersistenceService.setRegistered(true);
		chooseMenuItem(map, R.id.menu_traffic_report);
		assertOpens(LoginTypeActivity.class, next(map));
	}

	@Test
	public void headerButtonsZoomCentreOnTheUserAndOpenFlights() {
		MapViewActivity map = openMap();
		map.findViewById(R.id.activity_map_zoom_in).performClick();
		// One zoom-in click from the map's opening zoom leaves level 18.
		assertEquals(18, mapView(map).getZoomLevel());

		// CurrentLocation is a shared singleton; the fix is restored in finally so later tests
		// don't start from this position.
		Location before = CurrentLocation.getInstance().getUserLocation();
		try {
			// What the location manager hands the app's listener.
			LocationService.getInstance().onLocationChanged(fix(-34.5800, -58.4200));
			// Moves the map away first, so only the recentring by the button can put the centre
			// back on the fix.
			mapView(map).getController().animateTo(new GeoPoint(-34603535, -58381542));
			map.findViewById(R.id.header_user_location).performClick();
			// The expected point goes through the same getGeoPoint conversion as the map, so the
			// degrees-to-microdegrees rounding is the same on both sides.
			assertEquals(LocationService.getInstance().getGeoPoint(-34.58, -58.42), mapView(map).getMapCenter());
		} finally {
			CurrentLocation.getInstance().updateUserLocation(before);
		}

		map.findViewById(R.id.header_flight).performClick();
		assertOpens(InfovuelosActivity.class, next(map));
	}

	/** Keys of the given items, read by key. */
	private static <T> Set<Object> keys(List<T> items, Function<T, Object> key) {
		Set<Object> keys = new HashSet<Object>();
		for (T item : items) {
			keys.add(key.apply(item));
		}
		return keys;
	}

	/** Loads the filter again; with the backend unchanged (304) the registry keeps the same objects. */
	private void reloadKeeps(int filter, Supplier<List<?>> registry) {
		// An identity set: a reload that built equal but new objects would fail containsAll, which
		// a plain HashSet would let pass.
		Set<Object> before = Collections.newSetFromMap(new IdentityHashMap<Object, Boolean>());
		before.addAll(registry.get());
		polling.get().setCurrentFilter(filter);
		runLoads();
		// Same count and the very same objects: a 304 answer must leave the registry untouched.
		assertEquals(before.size(), registry.get().size());
		assertTrue(before.containsAll(registry.get()));
	}

	@Test
	public void pollingFillsEachFilterFromTheBackendAndKeepsItWhenUnchanged() {
		// Subway first, in place of the start's traffic load, with no answer stamped yet.
		polling.get().setCurrentFilter(MapViewActivity.FILTER_SUBWAY);
		RestApiServiceImpl.getInstance().setTrafficLastModified(null);
		runLoads();
		Function<SubwayLine, Object> code = SubwayLine::getLineCode;
		assertTrue(keys(SubwayLineRegistry.getInstance().getAll(), code).containsAll(Arrays.asList("A", "B", "C", "D", "E", "H", "P")));
		// Every line code in the registry is also a row of the database, so the load persisted
		// what it registered.
		assertTrue(keys(new SubwayLineDao(app).getAll(), code).containsAll(keys(SubwayLineRegistry.getInstance().getAll(), code)));
		reloadKeeps(MapViewActivity.FILTER_SUBWAY, () -> SubwayLineRegistry.getInstance().getAll());

		polling.get().setCurrentFilter(MapViewActivity.FILTER_TRAFFIC);
		runLoads();
		Function<Poi, Object> id = Poi::getId;
		assertTrue(keys(ReportRegistry.getInstance().getAll(), id).containsAll(Arrays.asList(1L, 2L, 3L)));
		assertTrue(keys(new ReportDao(app).getAll(), id).containsAll(keys(ReportRegistry.getInstance().getAll(), id)));
		reloadKeeps(MapViewActivity.FILTER_TRAFFIC, () -> ReportRegistry.getInstance().getAll());

		polling.get().setCurrentFilter(MapViewActivity.FILTER_BIKE);
		runLoads();
		Function<BicycleStation, Object> name = BicycleStation::getName;
		Function<BikePath, Object> path = BikePath::getCode;
		assertTrue(keys(BicycleStationRegistry.getInstance().getAll(), name).contains("Retiro"));
		assertTrue(keys(new BicycleStationDao(app).getAll(), name).containsAll(keys(BicycleStationRegistry.getInstance().getAll(), name)));
		// Exact equality here: the stored bike paths are exactly the registered ones, no more.
		assertEquals(keys(BikePathRegistry.getInstance().getAll(), path), keys(new BikePathDao(app).getAll(), path));
		assertTrue(keys(BikePathRegistry.getInstance().getAll(), path).containsAll(Arrays.asList("CV01", "CV02", "CV03")));
		reloadKeeps(MapViewActivity.FILTER_BIKE, () -> BicycleStationRegistry.getInstance().getAll());
		reloadKeeps(MapViewActivity.FILTER_BIKE, () -> BikePathRegistry.getInstance().getAll());

		polling.get().setCurrentFilter(MapViewActivity.FILTER_PARKING_LOT);
		runLoads();
		Function<ParkingLot, Object> lot = ParkingLot::getId;
		assertTrue(keys(ParkingLotRegistry.getInstance().getAll(), lot).containsAll(Arrays.asList(1L, 2L, 3L)));
		// Parking is only checked for its three ids in registry and database; it gets no
		// reloadKeeps check.
		assertTrue(keys(new ParkingLotDao(app).getAll(), lot).containsAll(Arrays.asList(1L, 2L, 3L)));

		polling.get().setCurrentFilter(MapViewActivity.FILTER_METROBUS);
		runLoads();
		Function<MetrobusLine, Object> line = MetrobusLine::getLineCode;
		// Five distinct line codes after the Metrobus load.
		assertEquals(5, keys(MetrobusRegistry.getInstance().getAll(), line).size());
		assertTrue(new MetrobusLineDao(app).exist("Metrobus Norte"));

		boolean dismissed = false;
		for (Intent broadcast : shadowOf(app).getBroadcastIntents()) {
			// Any one dismiss broadcast among all those the app sent is enough; |= keeps a true
			// once found.
			dismissed |= PollingService.DISMISS_DIALOG_INTENT.equals(broadcast.getAction());
		}
		assertTrue(dismissed);
	}

	/** G1: a closed map leaves none of its overlays registered with the registries they draw. */
	@Test
	public void closedMapLeavesNoOverlayInTheRegistries() throws Exception {
		List<DataSetObservable> registries = Arrays.asList(ReportRegistry.getInstance(), BicycleStationRegistry.getInstance(), BikePathRegistry.getInstance(),
				SubwayLineRegistry.getInstance(), MetrobusRegistry.getInstance(), ParkingLotRegistry.getInstance(), CurrentLocation.getInstance());
		// Reads Observable's private observer list by reflection, since the registries expose no
		// count of their observers.
		Field observers = android.database.Observable.class.getDeclaredField("mObservers");
		observers.setAccessible(true);
		List<Integer> before = new ArrayList<Integer>();
		for (DataSetObservable registry : registries) {
			before.add(((List<?>) observers.get(registry)).size());
		}
		// Runs the whole lifecycle from create to destroy; equal counts afterwards mean each
		// observer the map registered was unregistered on destroy.
		Robolectric.buildActivity(MapViewActivity.class).setup().destroy();
		for (int i = 0; i < registries.size(); i++) {
			assertEquals(before.get(i).intValue(), ((List<?>) observers.get(registries.get(i))).size());
		}
	}
}
