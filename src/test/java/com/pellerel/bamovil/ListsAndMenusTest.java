/*
 * Reaches each list, menu and information screen through Robolectric the way a user does,
 * following chains of next() and open() from one screen to the next. Rows are read back through
 * the base class's text(), which joins each visible non-empty TextView's text with a trailing "|".
 * Many tests begin with map(), which resets MapActivity's static lists, starts the map, picks a
 * drawer filter and waits until background calls to the backend have filled those lists. Those
 * static lists are shared by every screen and every test, so the tests that replace them put them
 * back. The private helpers at the end turn adapters into strings and check distance order.
 */
package com.pellerel.bamovil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.os.Handler;
import android.os.Looper;
import android.text.Html;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.android.gms.maps.model.Marker;
import com.pellerel.bamovil.activity.AcercaDeActivity;
import com.pellerel.bamovil.activity.ExitApplication;
import com.pellerel.bamovil.activity.FAQActivity;
import com.pellerel.bamovil.activity.FilterListActivity;
import com.pellerel.bamovil.activity.InformationMapView;
import com.pellerel.bamovil.activity.InfovuelosActivity;
import com.pellerel.bamovil.activity.InfovuelosActivityDetail;
import com.pellerel.bamovil.activity.MapActivity;
import com.pellerel.bamovil.activity.MenuActivity;
import com.pellerel.bamovil.activity.MenuItemRouter;
import com.pellerel.bamovil.activity.MetrobusListActivity;
import com.pellerel.bamovil.activity.NotificatonActivity;
import com.pellerel.bamovil.activity.ParkingListActivity;
import com.pellerel.bamovil.activity.SocialActivity;
import com.pellerel.bamovil.activity.StaticInfoActivity;
import com.pellerel.bamovil.activity.SubwayListActivity;
import com.pellerel.bamovil.activity.TrafficListActivity;
import com.pellerel.bamovil.activity.UserLoginActivity;
import com.pellerel.bamovil.adapter.MetrobusExpandableLine;
import com.pellerel.bamovil.adapter.MetrobusListAdapter;
import com.pellerel.bamovil.adapter.TrafficItemListAdapter;
import com.pellerel.bamovil.registry.ReportRegistry;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import model.BicycleStation;
import model.MetrobusLine;
import model.MetrobusStation;
import model.ParkingLot;
import model.Poi;
import model.SubwayLine;
import model.TrafficReport;
import model.UserReport;

/**
 * The list, menu and information screens (jobs D1-D11), each opened the way the app opens it: from
 * the map's list button, drawer or markers, a header, the popup menu or "More".
 */
public class ListsAndMenusTest extends AppTestCase {

	/**
	 * Controller of the map the last map() call started, kept so that a test can deliver a new
	 * intent to that same map afterwards.
	 */
	private ActivityController<MapActivity> mapController;

	@Test
	public void subwayListFromTheMapShowsEachLinesEndsAndState() {
		MapActivity map = map(MapActivity.FILTER_PUBLIC_TRANSPORT);
		map.findViewById(R.id.listButton).performClick();
		// The list button opens the information screen; its option row 1 leads to the subway list,
		// while row 0 leads to the metrobus list (see metrobusFromInformation).
		InformationMapView info = open(next(map));
		ListView options = info.findViewById(R.id.listViewPrefs);
		options.performItemClick(null, 1, 1);
		SubwayListActivity subway = open(next(info));

		ExpandableListView lines = subway.findViewById(R.id.SubwayLvl);
		List<String> groups = groups(lines);
		// Seven groups, the same count of subway lines that map() waits for. A group's two ends
		// sit in one TextView, joined by "\n".
		assertEquals(7, groups.size());
		assertEquals("Plaza de Mayo\nSan Pedrito|", groups.get(0));
		assertEquals("Retiro\nPlaza de los Virreyes|", groups.get(4));
		// Child 0 of group 4 is the state text of the line that runs from Retiro to Plaza de los
		// Virreyes.
		assertEquals("Servicio interrumpido entre Jujuy y Plaza de los Virreyes por obras.|", child(lines, 4));
	}

	@Test
	public void metrobusListShowsArrivalsRefreshesThemEveryMinuteAndSharesThem() {
		MapActivity map = map(MapActivity.FILTER_PUBLIC_TRANSPORT);
		final ExpandableListView lines = metrobusFromInformation(map);
		MetrobusExpandableLine adapter = (MetrobusExpandableLine) lines.getExpandableListAdapter();
		final int line = groups(lines).indexOf("Metrobus Juan B. Justo|");
		// Arrivals arrive in the background after the list opens, so the test waits until the
		// first station of the line has its two arrival rows.
		waitUntil(() -> arrivals(lines, line, 0) == 2);

		// A station row is itself an ExpandableListView. Its group view is the station with its
		// two directions, and its children are the arrival rows.
		ExpandableListView honduras = station(lines, line, 0);
		ExpandableListAdapter times = honduras.getExpandableListAdapter();
		assertEquals("Honduras|A Pacífico|A Liniers|", text(times.getGroupView(0, true, null, honduras)));
		// Compared as sets, so the test does not depend on which arrival row comes first.
		assertEquals(new HashSet<String>(Arrays.asList("4 min|7 min|", "Arribando|")),
				new HashSet<String>(Arrays.asList(text(times.getChildView(0, 0, false, null, honduras)), text(times.getChildView(0, 1, false, null, honduras)))));

		// The share button of an arrival row starts a chooser; shared() reads the text it carries
		// and checks it names the station and the line.
		times.getChildView(0, 0, false, null, honduras).findViewById(R.id.shareButton).performClick();
		assertTrue(shared((Activity) lines.getContext()).contains("en la estación Honduras del Metrobus  Juan B. Justo"));

		// Forgotten arrivals come back from the backend at the next minute.
		adapter.setStations(new ArrayList<MetrobusStation>());
		// With the adapter's stations emptied, the station row shows no arrivals until the next
		// refresh.
		assertEquals(0, arrivals(lines, line, 0));
		// Moving the main looper 60 seconds ahead runs the delayed refresh, which fetches the
		// arrivals again.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
		waitUntil(() -> arrivals(lines, line, 0) == 2);
	}

	@Test
	public void metrobusListStopsRefreshingOnceClosed() throws Exception {
		ActivityController<MetrobusListActivity> list = Robolectric.buildActivity(MetrobusListActivity.class).setup();
		// Pressing the header's back button and then destroying the activity must cancel the
		// periodic refresh.
		list.get().findViewById(R.id.back_h_2015).performClick();
		list.pause().stop().destroy();
		// The refresh handler is private, so it is read by reflection. A message still queued
		// after destroy would keep polling for a closed screen.
		Field refresh = MetrobusListActivity.class.getDeclaredField("handler");
		refresh.setAccessible(true);
		// a posted runnable is a message with what 0
		assertFalse(((Handler) refresh.get(list.get())).hasMessages(0));
	}

	@Test
	public void metrobusStationTappedOnTheMapNarrowsTheListToIt() {
		MapActivity map = map(MapActivity.FILTER_PUBLIC_TRANSPORT);
		// Tapping the marker of station JBJ02 makes the map open the metrobus list narrowed to
		// that station's line and to that one station.
		map.getMap().clickMarker(metrobusMarker(map, "JBJ02"));
		MetrobusListActivity narrowed = open(next(map));
		final ExpandableListView lines = narrowed.findViewById(R.id.MetrobusLineLvl);
		assertEquals(Arrays.asList("Metrobus Juan B. Justo|"), groups(lines));
		assertEquals(1, lines.getExpandableListAdapter().getChildrenCount(0));
		waitUntil(() -> arrivals(lines, 0, 0) == 2);
		ExpandableListView corrientes = station(lines, 0, 0);
		assertTrue(text(corrientes.getExpandableListAdapter().getGroupView(0, false, null, corrientes)).startsWith("Av. Corrientes|"));
		// Its only arrivals are towards Liniers: none shows under "A Pacífico".
		String shown = "";
		// Two arrival rows, one per direction. Neither fills its first time, and the only time (9
		// min) must show up somewhere in them.
		for (int i = 0; i < 2; i++) {
			View row = corrientes.getExpandableListAdapter().getChildView(0, i, false, null, corrientes);
			assertEquals("", ((TextView) row.findViewById(R.id.metrobusStation_time1)).getText().toString());
			shown += text(row);
		}
		// The joined text is the failure message, so a miss shows what the rows held.
		assertTrue(shown, shown.contains("9 min|"));

		// Opened from the map's information list afterwards, it shows every line again.
		assertEquals(5, metrobusFromInformation(map).getExpandableListAdapter().getGroupCount());
	}

	@Test
	public void trafficListFromTheMapIsSortedByDistanceFromTheGivenPoint() {
		MapActivity map = map(MapActivity.FILTER_TRAFFIC);
		// In the traffic filter the list button is shown, and pressing it sends the map's point as
		// "lat" and "lng".
		assertEquals(View.VISIBLE, map.findViewById(R.id.listButton).getVisibility());
		map.findViewById(R.id.listButton).performClick();
		Intent opened = next(map);
		ExpandableListView rows = ((TrafficListActivity) open(opened)).findViewById(R.id.TrafficLvl1);
		int corrientes = groups(rows).indexOf("Av. Corrientes 3500|");
		assertTrue(child(rows, corrientes).contains("Choque entre dos vehículos."));
		// Rows must be ordered by distance from the point the map sent, not from a fixed place.
		assertSortedFrom(rows, opened.getDoubleExtra("lat", 0), opened.getDoubleExtra("lng", 0));

		// Opened directly with a point in the north of the city, the nearest report comes first.
		TrafficListActivity north = open(new Intent(map, TrafficListActivity.class).putExtra("lat", -34.545).putExtra("lng", -58.45));
		rows = north.findViewById(R.id.TrafficLvl1);
		assertEquals("Av. Pres. Figueroa Alcorta 7500|", groups(rows).get(0));
		// The state icon of that row is checked by the drawable resource it was made from.
		assertEquals(R.drawable.traffic_delay_congested, icon(rows.getExpandableListAdapter().getGroupView(0, false, null, rows).findViewById(R.id.traffic_state)));
		assertSortedFrom(rows, -34.545, -58.45);
	}

	@Test
	public void trafficFilterListRowReusedForATrafficReportShowsItsOwnIcons() {
		// A certified user report for row 0, so that its row turns on the marks a traffic report
		// must not inherit.
		UserReport certified = new UserReport(-34.6, -58.4, null, "flood");
		certified.setUserName("ana@example.com");
		certified.setCertified(true);
		TrafficReport accident = new TrafficReport(2, -34.6, -58.41, "total");
		accident.setIncidenceType("accident");
		accident.setSource("@batransito");
		// The filter list reads the map's static tempPois, so the two reports are placed there
		// directly.
		MapActivity.tempPois = new ArrayList<Poi>(Arrays.asList(certified, accident));
		ListView list = ((FilterListActivity) open(filterList(FilterListActivity.TYPE_TRAFFIC))).getListView();
		// Row 0's view is passed as the recycled view for row 1. The traffic report must set the
		// incidence, block and checked icons itself instead of keeping row 0's state.
		View row = list.getAdapter().getView(1, list.getAdapter().getView(0, null, list), list);
		assertEquals(View.VISIBLE, row.findViewById(R.id.traffic_list_item_incidence).getVisibility());
		assertEquals(View.VISIBLE, row.findViewById(R.id.traffic_list_item_block).getVisibility());
		assertEquals(View.INVISIBLE, row.findViewById(R.id.traffic_list_item_checked).getVisibility());
	}

	@Test
	public void olderTrafficListFollowsTheReportRegistryAndDrawsAReportWithoutName() {
		// The registry starts empty, so the single report added below is the adapter's only row.
		ReportRegistry.getInstance().addAllFromDb(new ArrayList<Poi>());
		// The adapter is built before the report is added. It must pick up registry changes, not
		// only the data present when it was made.
		TrafficItemListAdapter adapter = new TrafficItemListAdapter(ExitApplication.get());
		// As the map's report receiver adds a report whose broadcast carries no user name.
		UserReport unnamed = new UserReport(-34.6, -58.4, "partial", "accident");
		unnamed.setStreetInfo("Lavalle 900");
		ReportRegistry.getInstance().addReport(unnamed);
		// Runs what the registry change posted to the main thread before the count is read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, adapter.getCount());
		assertTrue(text(adapter.getView(0, null, null)).contains("Lavalle 900"));
		// onDestroy is called once the checks are done.
		adapter.onDestroy();
	}

	@Test
	public void metrobusStationListShowsTheStationsItWasMadeWith() {
		// The first adapter is built and dropped. The second must show only the station it was
		// given, not the first adapter's Honduras.
		new MetrobusListAdapter(ExitApplication.get(), new ArrayList<MetrobusStation>(Arrays.asList(new MetrobusStation("Honduras", "JBJ01"))));
		MetrobusListAdapter adapter = new MetrobusListAdapter(ExitApplication.get(), new ArrayList<MetrobusStation>(Arrays.asList(new MetrobusStation("Av. Corrientes", "JBJ02"))));
		assertEquals("Av. Corrientes|", text(adapter.getView(0, null, null)));
	}

	@Test
	public void parkingListFromThePopupMenuShowsTheLotsNearestFirst() {
		// The traffic filter fills tempParkingLotPois. That list is opened from the popup menu of
		// the traffic filter list, not from the map.
		map(MapActivity.FILTER_TRAFFIC);
		Intent opened = menuItem(open(filterList(FilterListActivity.TYPE_TRAFFIC)), R.id.menu_parking_lot);
		ParkingListActivity parking = open(opened);
		assertEquals("Estacionamientos", ((TextView) parking.findViewById(R.id.header_text)).getText().toString());
		ExpandableListView lots = parking.findViewById(R.id.ParkingLineLvl);
		List<String> groups = groups(lots);
		// Three lots, checked for distance order from the point the menu's intent carries.
		assertEquals(3, groups.size());
		assertSortedFrom(lots, opened.getDoubleExtra("lat", 0), opened.getDoubleExtra("lng", 0));
		for (int i = 0; i < groups.size(); i++) {
			// Only the Av. Corrientes 1200 lot's detail row is checked. The other lots' rows are
			// not.
			if (groups.get(i).startsWith("Av. Corrientes 1200")) {
				assertEquals("30 disponibles - Autos: $20.5 por hora|", child(lots, i));
			}
		}
	}

	@Test
	public void filterListShowsTheMapsDataForEachListType() {
		MapActivity map = map(MapActivity.FILTER_TRAFFIC);
		// Switching the drawer filter fetches that filter's data. The test waits for each list
		// before the filter lists read them.
		drawer(map, MapActivity.FILTER_PUBLIC_TRANSPORT);
		waitUntil(() -> MapActivity.tempSubwayLines.size() == 7);
		drawer(map, MapActivity.FILTER_BIKE);
		waitUntil(() -> MapActivity.tempBikeStations.size() > 0);

		// Each list's rows are joined into one string, so contains() can match one row's text, "|"
		// marks included.
		String traffic = String.join("", filterRows(FilterListActivity.TYPE_TRAFFIC, R.string.header_traffic_title));
		assertTrue(traffic.contains("Av. Corrientes 3500|Choque entre dos vehículos.|"));
		String subway = String.join("", filterRows(FilterListActivity.TYPE_SUBWAY, R.string.header_subway_title));
		assertTrue(subway.contains("Hospitales\nFacultad de Derecho|Servicio con demoras.|"));
		String bikes = String.join("", filterRows(FilterListActivity.TYPE_BICYCLE_STATION, R.string.header_bikepath_title));
		assertTrue(bikes.contains("Plaza Italia|Av. Santa Fe 4000|12 bicicletas disponibles|"));
		assertTrue(bikes.contains("Retiro|Av. Dr. José María Ramos Mejía 1300|Cerrada|"));
		String lots = String.join("", filterRows(FilterListActivity.TYPE_PARKING_LOT, R.string.header_parking_lot_title));
		assertTrue(lots.contains("Talcahuano|30 lugares libres|Autos:|$20.5 por hora|"));
		// Six rows in the prices list. Row 1 is the first fare, with its price.
		List<String> prices = filterRows(FilterListActivity.TYPE_SUBWAY_PRICES, R.string.header_subway_prices);
		assertEquals(6, prices.size());
		assertEquals("Viaje con SUBE (1 a 20 viajes en el mes)|$4,50|", prices.get(1));
		List<String> timesheet = filterRows(FilterListActivity.TYPE_SUBWAY_TIMESHEET, R.string.header_subway_timesheet);
		assertEquals(8, timesheet.size());
		assertTrue(timesheet.get(1).contains("Plaza de Mayo") && timesheet.get(1).contains("5:00 a 22:28"));
	}

	@Test
	public void filterListsShowTheListsTheMapHoldsWhenTheyOpen() {
		// The map replaces its lists on every refresh; each list opened afterwards shows the new one.
		MapActivity.tempBikeStations = new ArrayList<BicycleStation>();
		// Both lists are replaced rather than cleared, as a map refresh does. Each list opened
		// afterwards must read the current field, not a copy taken earlier.
		MapActivity.tempParkingLotPois = new ArrayList<ParkingLot>();
		MapActivity.tempSubwayLines.clear();
		// The finally block clears the subway lines, so the test line "Z" cannot reach later
		// tests, where map() waits for exactly seven lines.
		try {
			assertEquals(0, filterRows(FilterListActivity.TYPE_BICYCLE_STATION, R.string.header_bikepath_title).size());
			assertEquals(0, filterRows(FilterListActivity.TYPE_PARKING_LOT, R.string.header_parking_lot_title).size());
			assertEquals(0, filterRows(FilterListActivity.TYPE_SUBWAY, R.string.header_subway_title).size());

			MapActivity.tempBikeStations = new ArrayList<BicycleStation>(Arrays.asList(new BicycleStation(-34.6, -58.4, "Estación nueva", 4)));
			// The row below reads "12 lugares libres", taken from the 12 passed here, with the
			// street info set just after.
			ParkingLot lot = new ParkingLot(9001, -34.6, -58.38, 30, 12, 200, 40);
			lot.setStreetInfo("Lavalle 900");
			MapActivity.tempParkingLotPois = new ArrayList<ParkingLot>(Arrays.asList(lot));
			SubwayLine line = new SubwayLine("Z");
			line.setLineState("Línea de prueba");
			MapActivity.tempSubwayLines.put("Z", line);
			assertTrue(filterRows(FilterListActivity.TYPE_BICYCLE_STATION, R.string.header_bikepath_title).get(0).startsWith("Estación nueva|"));
			assertTrue(filterRows(FilterListActivity.TYPE_PARKING_LOT, R.string.header_parking_lot_title).get(0).startsWith("Lavalle 900|12 lugares libres|"));
			assertEquals("Línea de prueba|", filterRows(FilterListActivity.TYPE_SUBWAY, R.string.header_subway_title).get(0));
		} finally {
			MapActivity.tempSubwayLines.clear();
		}
	}

	@Test
	public void headerOpensFlightsAndItsFilterButtonsSwitchTheMap() {
		FilterListActivity list = open(filterList(FilterListActivity.TYPE_SUBWAY_PRICES));
		// The header's flight button opens the flights screen without closing the list.
		list.findViewById(R.id.header_flight).performClick();
		assertOpens(InfovuelosActivity.class, next(list));
		// The header's filter buttons close the list and return RESULT_FILTER_CHANGED with the
		// chosen filter under CURRENT_FILTER_KEY.
		list.findViewById(R.id.header_bike).performClick();
		assertTrue(list.isFinishing());
		assertEquals(MapActivity.RESULT_FILTER_CHANGED, shadowOf(list).getResultCode());
		Intent result = shadowOf(list).getResultIntent();
		assertEquals(MapActivity.FILTER_BIKE, result.getIntExtra(MapActivity.CURRENT_FILTER_KEY, -1));

		ParkingListActivity parking = open(menuItem(open(filterList(FilterListActivity.TYPE_TRAFFIC)), R.id.menu_parking_lot));
		parking.findViewById(R.id.header_flight).performClick();
		assertOpens(InfovuelosActivity.class, next(parking));
		parking.findViewById(R.id.header_metrobus).performClick();
		assertEquals(MapActivity.RESULT_FILTER_CHANGED, shadowOf(parking).getResultCode());
		assertEquals(MapActivity.FILTER_PUBLIC_TRANSPORT, shadowOf(parking).getResultIntent().getIntExtra(MapActivity.CURRENT_FILTER_KEY, -1));

		// The map takes that result from a screen it opened and switches to the filter.
		MapActivity map = map(MapActivity.FILTER_TRAFFIC);
		map.findViewById(R.id.listButton).performClick();
		// The bike result taken from the first list is delivered to a map that started a screen
		// itself, as it would get it back from that screen.
		shadowOf(map).receiveResult(next(map), MapActivity.RESULT_FILTER_CHANGED, result);
		// CURRENT_FILTER is static on MapActivity, so the switch is read there and not from the
		// map instance.
		assertEquals(MapActivity.FILTER_BIKE, MapActivity.CURRENT_FILTER);
		assertEquals(View.VISIBLE, map.findViewById(R.id.listButton).getVisibility());
	}

	@Test
	public void popupMenuItemsOpenTheirScreens() {
		FilterListActivity traffic = open(filterList(FilterListActivity.TYPE_TRAFFIC));
		// menuItem() both checks that the popup opened and closes it. The same screen can take
		// several menu taps in a row.
		assertOpens(MenuActivity.class, menuItem(traffic, R.id.menu_more));
		Intent report = menuItem(traffic, R.id.menu_traffic);
		assertOpens(MapActivity.class, report);
		// The report item reopens the map with REPORTAR set, instead of starting a report screen
		// itself.
		assertTrue(report.getBooleanExtra(MenuItemRouter.REPORTAR, false));
		map(MapActivity.FILTER_TRAFFIC);
		// The report intent is delivered to the running map as a new intent. Here that leads to
		// the login screen.
		mapController.newIntent(report);
		assertOpens(UserLoginActivity.class, next(mapController.get()));

		FilterListActivity subway = open(filterList(FilterListActivity.TYPE_SUBWAY_PRICES));
		assertEquals(FilterListActivity.TYPE_SUBWAY_TIMESHEET, menuItem(subway, R.id.menu_subway_timesheep).getIntExtra(FilterListActivity.LIST_TYPE_KEY, -1));
		assertEquals(FilterListActivity.TYPE_SUBWAY_PRICES, menuItem(subway, R.id.menu_subway_prices).getIntExtra(FilterListActivity.LIST_TYPE_KEY, -1));
		// The subway list's popup menu has no parking item: the latest popup is the subway list's,
		// which was opened last.
		assertNull(shadowOf(ExitApplication.get()).getLatestPopupWindow().getContentView().findViewById(R.id.menu_parking_lot));

		FilterListActivity bikes = open(filterList(FilterListActivity.TYPE_BICYCLE_STATION));
		Intent timesheet = menuItem(bikes, R.id.menu_bicycle_timesheep);
		assertOpens(StaticInfoActivity.class, timesheet);
		assertEquals(StaticInfoActivity.INFO_BICYCLE_TIMESHEET, timesheet.getIntExtra(StaticInfoActivity.INFO_SCREEN_KEY, -1));
		assertEquals(StaticInfoActivity.INFO_BICYCLE_SERVICE, menuItem(bikes, R.id.menu_bicycle_service).getIntExtra(StaticInfoActivity.INFO_SCREEN_KEY, -1));

		// BaseActivity's menu, on the social screen that "More" opens.
		MenuActivity more = open(menuItem(traffic, R.id.menu_more));
		// The social screen opened from "More" uses the shared base menu, whose parking item opens
		// the parking list.
		SocialActivity social = open(click(more, R.id.activity_menu_button_socials));
		assertOpens(ParkingListActivity.class, menuItem(social, R.id.menu_parking_lot));
	}

	@Test
	public void moreScreenOffersAboutSocialTermsAndQuestions() {
		MenuActivity more = open(menuItem(open(filterList(FilterListActivity.TYPE_TRAFFIC)), R.id.menu_more));
		// getParentView() must return the menu's scroll view.
		assertSame(more.findViewById(R.id.menu_scrollView), more.getParentView());
		// The profile and logout buttons are hidden on the "More" screen here.
		assertEquals(View.GONE, more.findViewById(R.id.activity_menu_button_profile).getVisibility());
		assertEquals(View.GONE, more.findViewById(R.id.activity_menu_logout).getVisibility());
		assertEquals(StaticInfoActivity.INFO_ABOUT_BA, click(more, R.id.activity_menu_button_about_ba).getIntExtra(StaticInfoActivity.INFO_SCREEN_KEY, -1));
		assertEquals(StaticInfoActivity.INFO_TERMS_ANDS_CONDITIONS, click(more, R.id.activity_menu_button_terms_and_conditions).getIntExtra(StaticInfoActivity.INFO_SCREEN_KEY, -1));
		assertOpens(FAQActivity.class, click(more, R.id.activity_menu_button_frequently_asked_questions));
		assertOpens(SocialActivity.class, click(more, R.id.activity_menu_button_socials));
	}

	@Test
	public void faqRowOpensItsAnswerPage() {
		MenuActivity more = open(menuItem(open(filterList(FilterListActivity.TYPE_TRAFFIC)), R.id.menu_more));
		FAQActivity faq = open(click(more, R.id.activity_menu_button_frequently_asked_questions));
		// The privacy row opens a static page under the FAQ header, with that row's question and
		// its answer rendered from HTML.
		StaticInfoActivity page = open(click(faq, R.id.activity_faq_privacy));
		assertEquals(faq.getString(R.string.header_faq), title(page));
		assertEquals(faq.getString(R.string.activity_faq_question_privacy), ((TextView) page.findViewById(R.id.question)).getText().toString());
		assertEquals(Html.fromHtml(faq.getString(R.string.activity_faq_answer_privacy)).toString(), ((TextView) page.findViewById(R.id.answer)).getText().toString());
	}

	@Test
	public void staticPagesShowThePageOfTheirKeyAndAboutShowsTheVersion() {
		MapActivity map = map(MapActivity.FILTER_TRAFFIC);
		// Drawer row 7 opens the terms page and row 6 opens the about screen.
		drawer(map, 7);
		StaticInfoActivity terms = open(next(map));
		assertEquals(terms.getString(R.string.header_terms_and_conditions), title(terms));
		assertTrue(text(terms.findViewById(R.id.content)).startsWith(Html.fromHtml(terms.getString(R.string.info_terms_and_conditions)).toString()));
		drawer(map, 6);
		AcercaDeActivity about = open(next(map));
		assertEquals("Versión 1.0", ((TextView) about.findViewById(R.id.aboutVersion)).getText().toString());

		// Expected header title for each page key, indexed by key. The loop skips the FAQ key, so
		// whatever sits at that index is not read.
		int[] titles = {R.string.header_subway_timesheet, R.string.header_service, R.string.header_about_ba, R.string.header_terms_and_conditions, 0,
				R.string.header_terms_and_conditions, R.string.header_service, R.string.header_info};
		HashSet<String> pages = new HashSet<String>();
		for (int key = 0; key < titles.length; key++) {
			if (key != StaticInfoActivity.INFO_TYPE_FAQ) {
				StaticInfoActivity page = open(new Intent(map, StaticInfoActivity.class).putExtra(StaticInfoActivity.INFO_SCREEN_KEY, key));
				assertEquals(page.getString(titles[key]), title(page));
				pages.add(text(page.findViewById(R.id.content)));
			}
		}
		// A set of seven texts means no two of the pages opened share content.
		assertEquals(7, pages.size());
	}

	@Test
	public void notificationsFromTheDrawerShowTheLastFive() {
		MapActivity map = map(MapActivity.FILTER_TRAFFIC);
		// Drawer row 4 opens the notifications screen.
		drawer(map, 4);
		NotificatonActivity notifications = open(next(map));
		final ListView list = notifications.findViewById(R.id.listViewNotif);
		// The adapter is only set once the notifications have arrived from the backend.
		waitUntil(() -> list.getAdapter() != null);
		List<String> rows = rows(list);
		// Five rows are shown. The first carries its title, a short date and its detail.
		assertEquals(5, rows.size());
		assertTrue(rows.get(0).startsWith("Corte en Av. 9 de Julio|15/03/24|Obras en el carril central|"));
	}

	@Test
	public void flightsShowTheChosenTabByTimeAndAFlightsAirline() {
		MapActivity map = map(MapActivity.FILTER_TRAFFIC);
		// Drawer row 3 opens the flights screen. Its rows are filled into a LinearLayout once the
		// backend answers.
		drawer(map, 3);
		InfovuelosActivity flights = open(next(map));
		final LinearLayout rows = flights.findViewById(R.id.layoutMainContent);
		waitUntil(() -> rows.getChildCount() > 0);
		assertEquals(Arrays.asList("AR1501", "FO5211", "AR1675"), column(rows, R.id.textFlight));
		assertEquals(Arrays.asList("ATERRIZADO", "DEMORADO", "EN HORARIO"), column(rows, R.id.textFlightStatus));

		// The departures tab replaces the rows. The test waits until the arrivals' first flight is
		// gone before reading the new column.
		flights.findViewById(R.id.tabPartidas).performClick();
		waitUntil(() -> !column(rows, R.id.textFlight).contains("AR1501"));
		assertEquals(Arrays.asList("AR1456", "LA8023", "FO5120"), column(rows, R.id.textFlight));

		// Tapping row 1 (LA8023) opens that flight's detail, which then loads its airline's name
		// and logo.
		rows.getChildAt(1).performClick();
		InfovuelosActivityDetail detail = open(next(flights));
		final TextView airline = detail.findViewById(R.id.textAerolineaNombre);
		final ImageView logo = detail.findViewById(R.id.imgAerolineaLogo);
		// Name and logo arrive separately, so the test waits for both before reading them; the
		// logo is 64 pixels wide.
		waitUntil(() -> airline.getText().length() > 0 && ((BitmapDrawable) logo.getDrawable()).getBitmap() != null);
		assertEquals("LATAM", airline.getText().toString());
		assertEquals("www.latam.com", ((TextView) detail.findViewById(R.id.textAerolineaWeb)).getText().toString());
		assertEquals(64, ((BitmapDrawable) logo.getDrawable()).getBitmap().getWidth());
		assertEquals("LA8023", ((TextView) detail.findViewById(R.id.textSelectedFlight)).getText().toString());

		// A flight without an airline has no detail.
		InfovuelosActivityDetail none = open(new Intent(detail.getIntent()).putExtra("idaerolinea", " "));
		// An airline id of a single space makes the detail screen finish as soon as it opens.
		assertTrue(none.isFinishing());
	}

	/** Starts the map after the first run, picks the drawer's filter and waits for the data it fills. */
	private MapActivity map(int filter) {
		// Fresh lists before each start, so the waits below see only data fetched by this map.
		MapActivity.tempPois = new ArrayList<Poi>();
		MapActivity.tempParkingLotPois = new ArrayList<ParkingLot>();
		MapActivity.tempBikeStations = new ArrayList<BicycleStation>();
		MapActivity.tempMetrobusLines = new ArrayList<MetrobusLine>();
		MapActivity.tempSubwayLines.clear();
		// startMap() marks the welcome screen as seen before it builds the map.
		mapController = startMap();
		MapActivity map = mapController.get();
		// The drawer row at the filter's index selects that filter.
		drawer(map, filter);
		if (filter == MapActivity.FILTER_TRAFFIC) {
			waitUntil(() -> MapActivity.tempPois.size() > 0 && MapActivity.tempParkingLotPois.size() > 0);
		} else {
			waitUntil(() -> MapActivity.tempSubwayLines.size() == 7 && MapActivity.tempMetrobusLines.size() == 5);
		}
		// next() takes one started intent per call, so the loop empties the queue. A later
		// next(map) then returns only what the test itself caused.
		while (next(map) != null) {
			// what the map opened on its own start
		}
		return map;
	}

	/** The metrobus list as the map's list button and its information screen open it. */
	private static ExpandableListView metrobusFromInformation(MapActivity map) {
		map.findViewById(R.id.listButton).performClick();
		InformationMapView info = open(next(map));
		((ListView) info.findViewById(R.id.listViewPrefs)).performItemClick(null, 0, 0);
		return ((MetrobusListActivity) open(next(info))).findViewById(R.id.MetrobusLineLvl);
	}

	private static Marker metrobusMarker(MapActivity map, String stationCode) {
		// getMetrobusStation gives null for markers that are not metrobus stations; those are
		// passed over.
		for (Marker marker : map.getMap().getMarkers()) {
			MetrobusStation station = map.getMetrobusStation(marker);
			if (station != null && stationCode.equals(station.getStationCode())) {
				return marker;
			}
		}
		throw new AssertionError("no marker for " + stationCode);
	}

	/** A station row of a metrobus line: a list of its own, whose rows are the arrivals. */
	private static ExpandableListView station(ExpandableListView lines, int line, int station) {
		return (ExpandableListView) lines.getExpandableListAdapter().getChildView(line, station, false, null, lines);
	}

	private static int arrivals(ExpandableListView lines, int line, int station) {
		// Arrival rows are the children of group 0 of the station's own list.
		return station(lines, line, station).getExpandableListAdapter().getChildrenCount(0);
	}

	private static Intent filterList(int type) {
		return new Intent(ExitApplication.get(), FilterListActivity.class).putExtra(FilterListActivity.LIST_TYPE_KEY, type);
	}

	/** Opens the generic list with the type the map's list button sends and answers its rows. */
	private static List<String> filterRows(int type, int title) {
		FilterListActivity list = open(filterList(type));
		// Checks the header title of the list type before reading its rows.
		assertEquals(list.getString(title), ((TextView) list.findViewById(R.id.header_text)).getText().toString());
		return rows(list.getListView());
	}

	/** Presses the menu key, taps the item in the popup menu and answers the intent it sent. */
	private static Intent menuItem(Activity screen, int item) {
		// The menu key opens the popup. It is looked up as the latest popup window of the
		// application.
		screen.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
		PopupWindow popup = shadowOf(ExitApplication.get()).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		popup.getContentView().findViewById(item).performClick();
		// A tap must close the popup, so the next menuItem() call on the same screen opens a fresh
		// one.
		assertFalse(popup.isShowing());
		return next(screen);
	}

	private static Intent click(Activity screen, int button) {
		screen.findViewById(button).performClick();
		return next(screen);
	}

	private static void assertSortedFrom(ExpandableListView rows, double lat, double lng) {
		// distanceBetween writes the distance in meters to distance[0]. Each group's distance must
		// be at least the last: 120, 450, 450 passes, while 450 then 120 fails.
		float[] distance = new float[1];
		float last = 0;
		for (int i = 0; i < rows.getExpandableListAdapter().getGroupCount(); i++) {
			Poi poi = (Poi) rows.getExpandableListAdapter().getGroup(i);
			Location.distanceBetween(lat, lng, poi.getLatitude(), poi.getLongitude(), distance);
			assertTrue(distance[0] >= last);
			last = distance[0];
		}
	}

	private static String title(Activity page) {
		return ((TextView) page.findViewById(R.id.title_header_2015)).getText().toString();
	}

	private static List<String> rows(ListView list) {
		ListAdapter adapter = list.getAdapter();
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < adapter.getCount(); i++) {
			// A null recycled view builds each row anew, so no row's state carries into the next.
			rows.add(text(adapter.getView(i, null, list)));
		}
		return rows;
	}

	private static List<String> groups(ExpandableListView list) {
		List<String> groups = new ArrayList<String>();
		for (int i = 0; i < list.getExpandableListAdapter().getGroupCount(); i++) {
			// Group views are taken collapsed.
			groups.add(text(list.getExpandableListAdapter().getGroupView(i, false, null, list)));
		}
		return groups;
	}

	private static String child(ExpandableListView list, int group) {
		// Only the first child row of the group is read.
		return text(list.getExpandableListAdapter().getChildView(group, 0, false, null, list));
	}

	private static List<String> column(ViewGroup rows, int id) {
		List<String> column = new ArrayList<String>();
		for (int i = 0; i < rows.getChildCount(); i++) {
			// The text of the view with this id in each child row, top to bottom.
			column.add(((TextView) rows.getChildAt(i).findViewById(id)).getText().toString());
		}
		return column;
	}
}
