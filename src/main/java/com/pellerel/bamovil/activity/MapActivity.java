/*
 * Shows a map whose layers depend on a static filter code: traffic routes and reports with
 * optional parking lots and service stations, bike stations, paths and racks, or metrobus and
 * subway lines. setCurrentFilter clears the map and calls the set*Markers methods, which redraw
 * the user's marker and ask the API controller for data; their callbacks store results in static
 * caches and pass them to update* methods, which draw only if CURRENT_FILTER still matches. Each
 * drawn marker is mapped to its model in a marker-keyed map, and click, share and info-window code
 * look models up there. The drawer menu and header buttons switch filters or open other screens, a
 * location listener keeps myLatLng current, and the bound polling service is told of every filter
 * change once it is connected.
 */
package com.pellerel.bamovil.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.graphics.Color;
import android.graphics.Point;
import android.location.Address;
import android.location.Criteria;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.DrawerLayout;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;
import com.pellerel.bamovil.GoogleCloudMessageRegister;
import com.pellerel.bamovil.R;
import com.pellerel.bamovil.callbacks.BicyclePathCallback;
import com.pellerel.bamovil.callbacks.BicyclePathsCodeCallback;
import com.pellerel.bamovil.callbacks.BicycleStationsCallback;
import com.pellerel.bamovil.callbacks.BikeRackCallback;
import com.pellerel.bamovil.callbacks.MetrobusLineCallback;
import com.pellerel.bamovil.callbacks.ParkingLotCallback;
import com.pellerel.bamovil.callbacks.StationServiceCallback;
import com.pellerel.bamovil.callbacks.SubwayStationsCallback;
import com.pellerel.bamovil.callbacks.TrafficReportCallback;
import com.pellerel.bamovil.comparator.SubwayLineComparator;
import com.pellerel.bamovil.drawer.DrawerItem;
import com.pellerel.bamovil.drawer.DrawerListAdapter;
import com.pellerel.bamovil.mapAdapters.BicycleMapInfoWindowAdapter;
import com.pellerel.bamovil.mapAdapters.ParkingLotMapInfoWindowAdapter;
import com.pellerel.bamovil.mapAdapters.ServiceStationMapInfoWindowAdapter;
import com.pellerel.bamovil.mapAdapters.SubwayMapInfoWindowAdapter;
import com.pellerel.bamovil.mapAdapters.TrafficMapInfoWindowAdapter;
import com.pellerel.bamovil.markers.BicycleStationMarker;
import com.pellerel.bamovil.markers.BikeRackMarker;
import com.pellerel.bamovil.markers.MetrobusMarker;
import com.pellerel.bamovil.markers.MyMarker;
import com.pellerel.bamovil.markers.ParkingMarker;
import com.pellerel.bamovil.markers.ServiceStationMarker;
import com.pellerel.bamovil.markers.SubwayMarker;
import com.pellerel.bamovil.markers.TrafficMarker;
import com.pellerel.bamovil.registry.ReportRegistry;
import com.pellerel.bamovil.service.PersistenceService;
import com.pellerel.bamovil.service.PollingBinder;
import com.pellerel.bamovil.service.PollingService;
import com.pellerel.bamovil.util.DistanceComparator;
import com.pellerel.bamovil.util.ToastUtils;
import com.pellerel.bamovil.util.UIUtils;
import com.sromku.simple.fb.SimpleFacebook;
import com.tjeannin.apprate.AppRate;
import com.urucas.utils.Utils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import model.BicycleStation;
import model.BikePath;
import model.BikeRack;
import model.MetrobusLine;
import model.MetrobusStation;
import model.ParkingLot;
import model.Poi;
import model.StationService;
import model.SubwayLine;
import model.SubwayStation;
import model.TrafficReport;
import model.User;
import model.UserReport;

/**
 * Registered with the LocationManager as its own listener, so onLocationChanged receives the
 * updates of each provider it requests.
 */
public class MapActivity extends FragmentActivity implements LocationListener {

	
	// Status
	public static int CURRENT_FILTER = 0;
	/**
	 * Codes 0 to 3 select a map layer in setCurrentFilter. CURRENT_FILTER is static, so the chosen
	 * layer outlives this instance and is what onResume and onActivityResult redraw.
	 */
	public static final int FILTER_TRAFFIC = 0;
	public static final int FILTER_PUBLIC_TRANSPORT = 1;
	public static final int FILTER_BIKE = 2;
	public static final int FILTER_PARKING_LOT = 3;
	/**
	 * selectedItemList never passes these codes to setCurrentFilter; it uses them to open other
	 * screens or the store listing.
	 */
	public static final int FILTER_NOTIFICATIONS = 10;
	public static final int FILTER_CALIFICANOS = 103;
	public static final int FILTER_ACERCA_DE = 104;
	public static final int FILTER_TERMINOS = 102;
	public static final int FILTER_FLIGHTS= 105;
	/**
	 * Shown and hidden by the two dialog receivers below.
	 */
	private ProgressDialog mProgressDialog = null;
	/**
	 * Set and cleared by pollingConnection; while it is null, filter changes are not forwarded to
	 * the service.
	 */
	private PollingService mPollingService;
	public static final String REDIRECT_TO_REPORT = "redirectToReportKey";
	public static final String CURRENT_FILTER_KEY = "currentFilterKey";
	/**
	 * Result code a child screen returns with the new filter stored under CURRENT_FILTER_KEY;
	 * onActivityResult then switches to that filter.
	 */
	public static final int RESULT_FILTER_CHANGED = 98765;
	/**
	 * Poi of the last traffic marker the user tapped; shareTraffic reads it instead of its marker
	 * argument.
	 */
	protected static Poi lockedPoi;
	/**
	 * Service station markers mapped to their models. Nothing here clears it, which makes
	 * setStationServiceMarkers fetch stations only while it is still empty.
	 */
	private HashMap<Marker, StationService> m_serviceStationMap = new HashMap<Marker, StationService>();
	/**
	 * Marker-to-model maps filled by the drawing code and read by the click, share and getter
	 * code; being static, they outlive this instance.
	 */
	public static HashMap<Marker, Poi> TrafficHashMap = new HashMap<Marker, Poi>();
	public static HashMap<Marker, ParkingLot> ParkingHashMap = new HashMap<Marker, ParkingLot>();
	public static HashMap<Marker, MetrobusStation> MetrobusHashMap = new HashMap<Marker, MetrobusStation>();
	public static HashMap<Marker, SubwayStation> SubwayHashMap = new HashMap<Marker, SubwayStation>();
	public static HashMap<Marker, BicycleStation> BicyclesHashMap = new HashMap<Marker, BicycleStation>();
	public static HashMap<Marker, SubwayLine> SubwayLineHashMap = new HashMap<Marker, SubwayLine>();
	public static HashMap<Marker, MetrobusLine> MetrobusLineHashMap = new HashMap<Marker, MetrobusLine>();
	/**
	 * Last lists the fetches returned; several set* methods draw them before fresh data arrives or
	 * when a fetch fails.
	 */
	public static ArrayList<Poi> tempPois = new ArrayList<Poi>();
	public static ArrayList<MetrobusLine> tempMetrobusLines = new ArrayList<MetrobusLine>();
	public static ArrayList<BicycleStation> tempBikeStations = new ArrayList<BicycleStation>();
	public static ArrayList<BikeRack> tempBikeRack = new ArrayList<BikeRack>();
	
	public static  HashMap<Marker, BikeRack> BikeRackHashMap =new HashMap<Marker, BikeRack>();
	public static ArrayList<ParkingLot> tempParkingLotPois = new ArrayList<ParkingLot>();
	public static List<StationService> tempStationService = new ArrayList<StationService>();
	/**
	 * Subway lines by line code, so a repeated code keeps the line stored last. Once it holds any
	 * line, setSubwayMarkers draws from it instead of fetching again.
	 */
	public static HashMap<String, SubwayLine> tempSubwayLines = new HashMap<String, SubwayLine>();
	/**
	 * Bike paths by code. It first holds the entries the codes call returns, each replaced when
	 * getBikePath brings that path's full data.
	 */
	private HashMap<String, BikePath> tempBikePaths = new HashMap<String, BikePath>();
	/**
	 * Set by a metrobus marker tap just before MetrobusListActivity is started.
	 */
	public static String FILTER_METROBUS_STATIONCODE = null;
	public static String FILTER_METROBUS_LINECODE = null;
	/**
	 * Marker of the last tapped traffic poi, whose info window the camera listener shows again; a
	 * tap that falls through to the click listener's last branch sets it to null.
	 */
	public static Marker lockedMarker;
	
	//Posicion
	public Marker myMarker;
	/**
	 * Position of the user's marker and of the first camera move; starts at fixed coordinates and
	 * is replaced by location updates and gotoMyPosition.
	 */
	private LatLng myLatLng = new LatLng(-34.603857, -58.381863);
	private GoogleMap googleMap;
	private ImageView myPosButton;
	private Location myLocation;
	private Criteria criteria;
	private Geocoder geocoder;
	private String provider;
	private String myAddress;
	private LocationManager locationManager;
	private TextView headerTitle ;
	private Marker marker ;
	private LatLngBounds.Builder builder ;
	private BicycleMapInfoWindowAdapter bikeAdapter ;
	private BicycleMapInfoWindowAdapter bikeRackAdapter ;
	private TrafficMapInfoWindowAdapter trafficAdapter ;
	private SubwayMapInfoWindowAdapter subwayAdapter ;
	private ParkingLotMapInfoWindowAdapter parkingLotAdapter;
	private ServiceStationMapInfoWindowAdapter stationServiceAdapter;
	private boolean showPois = false;
	private ListView drawerList ;
	private DrawerLayout drawerMenuLayout ;
	private ActionBarDrawerToggle drawerToggle ;
	private AppRate rate;
	private boolean updatingProfile;
	
	private MarkerOptions mOptions = null;
	/**
	 * True while the share dialog is open; onBackPressed reads it to let back leave the screen
	 * during a share.
	 */
	private volatile boolean mIsSharing = false;
	private volatile boolean mIsMarkerPopup = false;
	
	private SupportMapFragment mySupportMapFragment;
	private String myMarkerID;
	private ArrayList<String> shareOptions;
    /**
     * Camera target after the last camera move, set by the camera listener; the list button
     * prefers it over the device location.
     */
    public static LatLng mapLocation;
    /**
     * All four request codes hold the same value, 0.
     */
    private static final int RESULT_REGISTER = 0;
    private static final int RESULT_UPDATE_PROFILE = 0;
    private static final int RESULT_REPORT = 0;
    private static final int RESULT_USER_REPORT = 0;
    
    //Für Facebook
    private SimpleFacebook mSimpleFacebook;

    ImageView listpoi;
    ImageView reportImg;
    private static final int MENU_TRAFFIC_REPORT = 0;
	private static final int MENU_PARKING = 1;
	private static final int MENU_MORE = 2;
	private static final int MENU_BIKE_HOUR = 3;
	private static final int MENU_BIKE_SERVICE = 4;
	private static final int MENU_METROBUS_SERVICE = 5;
	private static final int MENU_METROBUS_INFO = 6;
	private static final int MENU_INFO = 7;
	private static final int MENU_SUBWAY_HOUR = 8;
	private static final int MENU_SUBWAY_PRICE= 9;
	public static final int FILTER_SUBWAY_PRICES = 5;
	public static final int FILTER_SUBWAY_TIMESHEET = 6;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Runs before the layout is set because it only needs the system location service; it
		// assigns locationManager, which onPause and onResume use later.
		inicializarBusquedaPosicion();
		setContentView(R.layout.map_layout);
		// Starts the cloud messaging registration with the base context.
		GoogleCloudMessageRegister gcmr = new GoogleCloudMessageRegister(getBaseContext());
		gcmr.initialize();
		// BIND_AUTO_CREATE creates the polling service if needed; the connection completes later
		// in pollingConnection, never before onCreate returns, so the first setCurrentFilter calls
		// do not reach the service.
		bindService(new Intent(this, PollingService.class), pollingConnection, Context.BIND_AUTO_CREATE);
	    
	    //-----------------CARGAR MENU / ONLOAD ----------------------
	 
	    drawerMenuLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
	    drawerList = (ListView) findViewById(R.id.left_drawer);
	     
	    // Each item carries the filter code that selectedItemList acts on when its row is tapped;
	    // the list order is the drawer order.
	    ArrayList<DrawerItem> drawerItems = new ArrayList<DrawerItem>();
	    drawerItems.add(new DrawerItem("Tránsito Vehicular", R.drawable.menu_tv,FILTER_TRAFFIC));    
	    drawerItems.add(new DrawerItem("Transporte Público", R.drawable.menu_tp,FILTER_PUBLIC_TRANSPORT));
	    drawerItems.add(new DrawerItem("Bicicletas", R.drawable.menu_bicicleta,FILTER_BIKE));
	    drawerItems.add(new DrawerItem("Vuelos Aeroparque", R.drawable.menu_vuelo,FILTER_FLIGHTS));
	    drawerItems.add(new DrawerItem("Notificaciones", R.drawable.menu_notificaciones,FILTER_NOTIFICATIONS));
	    drawerItems.add(new DrawerItem("Calificanos", R.drawable.menu_calificanos,FILTER_CALIFICANOS));
	    drawerItems.add(new DrawerItem("Acerca de", R.drawable.menu_acercade,FILTER_ACERCA_DE));
	    drawerItems.add(new DrawerItem("Términos", R.drawable.menu_terminos,FILTER_TERMINOS));
	    
	    drawerList.setAdapter(new DrawerListAdapter(this, drawerItems));
	    	    
	    drawerList.setOnItemClickListener(new DrawerItemClickListener());
		
	    ImageView btnMenu = (ImageView) findViewById(R.id.button_menu);
	    btnMenu.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
        	  drawerMenuLayout.openDrawer(Gravity.LEFT);
          }
        });
	    UIUtils.ampliarAreaTouch(btnMenu);      
         
		//--------------------------------------------------------------
		
		
		AlertDialog.Builder rateBuilder = new AlertDialog.Builder(this)
		.setTitle(R.string.rate_title)
		.setMessage(R.string.rate_text).setPositiveButton(R.string.rate_yes, null)
		.setNegativeButton(R.string.rate_no, null).setNeutralButton(R.string.rate_later, null);

		// Prompts for a rating only after at least 7 days and 10 launches, with the custom dialog
		// built above.
		rate = new AppRate(this);
		rate.setMinDaysUntilPrompt(7L).setMinLaunchesUntilPrompt(10L);
		rate.setCustomDialog(rateBuilder).init();
	
		// One info-window adapter per layer. A map holds one adapter at a time, so each update*
		// method sets its own before drawing, and the one that runs last decides how every info
		// window looks.
		bikeAdapter = new BicycleMapInfoWindowAdapter(this);
		trafficAdapter = new TrafficMapInfoWindowAdapter(this);
		subwayAdapter = new SubwayMapInfoWindowAdapter(this);
		parkingLotAdapter = new ParkingLotMapInfoWindowAdapter(this);
		stationServiceAdapter = new ServiceStationMapInfoWindowAdapter(this);
		bikeRackAdapter = new BicycleMapInfoWindowAdapter(this);
	
		// Filtro para el logout
		IntentFilter logoutIntentFilter = new IntentFilter();
		// onResume registers these same receivers again and onPause unregisters them.
		logoutIntentFilter.addAction("exitLogoutIntent");
		// vinculamos el filtro al receiver
		registerReceiver(logoutBroadcastReceiver, logoutIntentFilter);
	
		// Filtro para el login
		IntentFilter redirectToReportFilter = new IntentFilter();
		redirectToReportFilter.addAction(REDIRECT_TO_REPORT);
		registerReceiver(redirectReceiver, redirectToReportFilter);

		mySupportMapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
		// googleMap must be set before gotoMyPosition, initButtonSupportMap and putMyMarker run,
		// since all three use it.
		googleMap = mySupportMapFragment.getMap();
		googleMap.getUiSettings().setZoomControlsEnabled(false);
		
		try {
			
			// On failure myLatLng goes back to the fixed starting coordinates.
			gotoMyPosition();
		} catch (Exception e) {
			myLatLng = new LatLng(-34.603857, -58.381863);
			
		}
		// The map's own location layer and button are off; the user is shown by putMyMarker's
		// marker and recentered with myPosButton.
		googleMap.setMyLocationEnabled(false);
		googleMap.getUiSettings().setMyLocationButtonEnabled(false);
		googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);

		// Installs the marker click handler; setCurrentFilter and updateSubwayMarkers install it
		// again, replacing this one.
		setonclickpoi();

		// Runs on every camera move. Under the traffic filter, with traffic display set to "S", it
		// adds a marker for each cached poi inside the visible bounds that has none yet. Nothing
		// here removes markers; only googleMap.clear() in setCurrentFilter does.
		googleMap.setOnCameraChangeListener(new GoogleMap.OnCameraChangeListener() {

			// Shallow copy of TrafficHashMap, taken on each camera move.
			private HashMap<Marker, Poi> trafficMarkersCopy;

			@Override
			public void onCameraChange(CameraPosition position) {
				// Stored before the filter checks, so mapLocation follows the camera under every
				// filter.
				mapLocation = googleMap.getCameraPosition().target;
				if (CURRENT_FILTER == FILTER_TRAFFIC) {
					// Only a stored value of "S" for MUESTRA_TRANSITO adds markers here, the same
					// test setCurrentFilter uses.
					if(PersistenceService.pedirValor(PersistenceService.MUESTRA_TRANSITO).equals("S")){
						// Corrimiento de camara
						LatLngBounds bounds = googleMap.getProjection().getVisibleRegion().latLngBounds;
						ArrayList<Poi> all = tempPois;
						
						trafficMarkersCopy = (HashMap<Marker, Poi>) TrafficHashMap.clone();
						Iterator<Marker> it = trafficMarkersCopy.keySet().iterator();
						while (it.hasNext()) {
							Marker o = it.next();
							o.equals(lockedMarker);
						}
						
						try {
							// Shows the last tapped traffic marker's info window again after each
							// camera move; a failure is only logged.
							if (lockedMarker != null) {
								lockedMarker.showInfoWindow();
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
	
						for (Poi trafficPoi : all) {
							// A poi gets a marker when it lies in the visible bounds and no marker
							// maps to it yet. containsValue scans the whole map with Poi.equals,
							// so each move costs about pois times markers comparisons. Pois that
							// are neither TrafficReport nor UserReport get no marker.
							if (bounds.contains(new LatLng(trafficPoi.getLatitude(), trafficPoi.getLongitude())) && !TrafficHashMap.containsValue(trafficPoi)) {
	
								if (trafficPoi instanceof TrafficReport) {
									TrafficReport report = (TrafficReport) trafficPoi;
									if (report.getRoute().size() > 0) {
										// Reports with a route get a marker only at zoom 13 or
										// closer, while reports without one and user reports
										// appear at any zoom. Example: at zoom 12.5 a routed
										// report is skipped; after zooming to 13 the next camera
										// change adds it, since no marker maps to it yet.
										if (position.zoom >= 13) {
											MarkerOptions mOptions = TrafficMarker.getMarkerOptions(trafficPoi);
											Marker marker = googleMap.addMarker(mOptions);
											TrafficHashMap.put(marker, trafficPoi);
										}
	
									} else {
										MarkerOptions mOptions = TrafficMarker.getMarkerOptions(trafficPoi);
										Marker marker = googleMap.addMarker(mOptions);
										TrafficHashMap.put(marker, trafficPoi);
									}
								}
	
								if (trafficPoi instanceof UserReport) {
									MarkerOptions mOptions = TrafficMarker.getMarkerOptions(trafficPoi);
									Marker marker = googleMap.addMarker(mOptions);
									TrafficHashMap.put(marker, trafficPoi);
								}
	
							}
						}
					}
				}
			}
		});
		// Starts at zoom 16 on myLatLng: the fixed coordinates it starts with, or what
		// gotoMyPosition or a location update set.
		googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(myLatLng, 16));

		// Tapping an info window shares the poi behind it. Parking is tested first because parking
		// markers appear under the traffic filter, where the next branch would send them to
		// shareTraffic.
		googleMap.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {

			@Override
			public void onInfoWindowClick(Marker marker) {
				if (ParkingHashMap.get(marker) != null) {
					shareParking(marker);
				} else if (CURRENT_FILTER == FILTER_TRAFFIC) {
					shareTraffic(marker);
				} else if (CURRENT_FILTER == FILTER_BIKE) {
					shareBike(marker);
				} else if (CURRENT_FILTER == FILTER_PUBLIC_TRANSPORT) {
					shareSubway(marker);
				} else if (CURRENT_FILTER == FILTER_PARKING_LOT) {
					shareParking(marker);
				}
			}
		});

		builder = new LatLngBounds.Builder();

		// Must run after googleMap is set: it assigns listpoi and reportImg and then calls
		// setCurrentFilter, which clears the map and needs both buttons.
		initButtonSupportMap();
		
		myPosButton = (ImageView)findViewById(R.id.myPosButton);
		myPosButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				gotoMyPosition();
			}
		});
		
		myMarker = null;
		putMyMarker();
	}

	/**
	 * Marker click handler. It pans so the tapped marker ends a quarter of the map height below
	 * the center, leaving room for the info window above it, then acts by filter. Returning true
	 * stops the map's default click handling, so this code shows info windows itself.
	 */
	private void setonclickpoi() {
		googleMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
			@Override
			public boolean onMarkerClick(Marker marker) {
				Point mappoint = googleMap.getProjection().toScreenLocation(marker.getPosition());

				// Example: with an 800 px tall map and the marker at y = 500, the new center is
				// the point at y = 300, and after the pan the marker sits 200 px below the center.
				Point pointQuarterScreenAbove = new 
				Point(mappoint.x,mappoint.y - mySupportMapFragment.getView().getHeight()/4);

				googleMap.animateCamera(CameraUpdateFactory.newLatLng(googleMap.getProjection()
						.fromScreenLocation(pointQuarterScreenAbove)));

				// Under the traffic filter a tap on a traffic marker locks it for the camera
				// listener and shareTraffic.
				if (CURRENT_FILTER == FILTER_TRAFFIC && TrafficHashMap.get(marker) != null) {
					lockedPoi = TrafficHashMap.get(marker);
					lockedMarker = marker;
					marker.showInfoWindow();
				}else if (CURRENT_FILTER == FILTER_PUBLIC_TRANSPORT && MetrobusHashMap.get(marker) != null) {
					MetrobusStation station = getMetrobusStation(marker);
					MetrobusLine line = getMetrobusLine(marker);
					FILTER_METROBUS_STATIONCODE = station.getStationCode();
					FILTER_METROBUS_LINECODE = line.getLineCode();
					startMetrobusListActivity();
				}else {
					lockedMarker = null;
					marker.showInfoWindow();
				}

				return true;

			}
		});
	}

	/**
	 * Metodo para compartir texto
	 * 
	 * @param shareBody
	 */
	private void share(String shareBody) {
		// Set before the share dialog opens and cleared by its close callback; onBackPressed reads
		// it.
		mIsSharing = true;
		Utils.Share(MapActivity.this, shareBody,new Utils.ShareCloseDialogHandler() {

			@Override
			public void onShareDialogIsClosed() {
				mIsSharing = false;

			}
		});
	}

	/**
	 * metodo para compartir datos sobre un parking
	 * 
	 * @param marker
	 */
	private void shareParking(Marker marker) {
		// Only lots whose isEstacionamiento is false are shared; for others, or a marker with no
		// lot, nothing happens.
		ParkingLot pl = ParkingHashMap.get(marker);

		if (pl != null && pl.isEstacionamiento == false) {
			String shareBody = "";
			// The text depends on state: "noInfo" in any case says there is no data, a closed lot
			// says so, and otherwise the free-place count is given, with the hourly rate in
			// parentheses when it is above zero. Example: 12 places and a positive rate give "Hay
			// 12 lugares disponibles en el Estacionamiento de <street>($<rate> por hora) vía
			// #BAMovil".
			if (pl.getState().equalsIgnoreCase("noInfo")) {
				shareBody += "No hay información sobre el Estacionamiento de ";
				shareBody += pl.getStreetInfo();
				shareBody += " vía #BAMovil";
			} else {
				if (pl.isClosed()) {
					shareBody += "El Estacionamiento en ";
					shareBody += pl.getStreetInfo();
					shareBody += " esta cerrado";
					shareBody += " vía #BAMovil";
				} else {
					int availablePlaces = pl.getAvailablePlaces();
					if (availablePlaces > 0) {
						shareBody += "Hay ";
						shareBody += availablePlaces;
						shareBody += " lugares disponibles en el Estacionamiento de ";
						shareBody += pl.getStreetInfo();
						if (pl.getRatePerHour() > 0) {
							shareBody += "($";
							shareBody += pl.getRatePerHour() + " por hora)";
						}
						shareBody += " vía #BAMovil";
					} else {
						shareBody += "No hay lugares disponibles en el Estacionamiento de ";
						shareBody += pl.getStreetInfo();
						if (pl.getRatePerHour() > 0) {
							shareBody += "($";
							shareBody += pl.getRatePerHour() + " por hora)";
						}
						shareBody += " vía #BAMovil";
					}
				}
			}
			share(shareBody);
		}
	}

	/**
	 * metodo para compartir datos sobre una estacion de bici
	 * 
	 * @param marker
	 */

	private void shareBike(Marker marker) {
		// Closed stations are reported as closed whatever their bike count; open ones give the
		// count or a no-bikes text. Example: 3 bikes at a station named "Plaza" give "Hay 3 bicis
		// disponibles en la Estación plaza (<street>) vía #BAMovil".
		BicycleStation s = getBicycleStation(marker);
		if (s != null) {
			String shareBody = "";
			if (s.isClosed()) {
				shareBody += "La Estación de bicis ";
				shareBody += s.getName().toLowerCase();
				shareBody += " está cerrada (" + s.getStreetInfo();
				shareBody += ") vía #BAMovil";
			} else {
				int availableBikes = s.getBikesAvailables();
				if (availableBikes > 0) {
					shareBody += "Hay ";
					shareBody += availableBikes;
					shareBody += " bicis disponibles en la Estación ";
					shareBody += s.getName().toLowerCase();
					shareBody += " (" + s.getStreetInfo();
					shareBody += ") vía #BAMovil";
				} else {
					shareBody += "No hay bicis disponibles en la Estación ";
					shareBody += s.getName().toLowerCase();
					shareBody += " (" + s.getStreetInfo();
					shareBody += ") vía #BAMovil";
				}
			}

			share(shareBody);
		}
	}

	/**
	 * metodo para compartir datos sobre una estacion de subte
	 * 
	 * @param marker
	 */
	private void shareSubway(Marker marker) {
		// Needs both the station and its line, which updateSubwayMarkers maps to the same marker;
		// a marker missing from either map shares nothing.
		SubwayStation s = getSubwayStation(marker);
		SubwayLine sl = getSubwayLine(marker);

		if (s != null && sl != null) {
			String shareBody = "";
			// Dots are removed from the line state, so a state "Normal." yields "Normal en la
			// Estación ...".
			shareBody += sl.getLineState().replace(".", "");
			shareBody += " en la Estación " + s.getName();
			shareBody += " (Línea " + sl.getLineCode() + ") ";
			shareBody += getResources().getString(R.string.share_via);

			share(shareBody);
		}
	}

	/**
	 * metodo para compartir datos de trafico
	 * 
	 * @param marker
	 */
	private void shareTraffic(Marker marker) {
		// Reads lockedPoi, set by the last traffic marker tap, rather than the marker passed in.
		Poi poi = lockedPoi;
		if (poi != null) {
			String shareBody = "";
			// Anything that is not a UserReport is cast to TrafficReport. Its text is built from
			// state, street, incidence type and orientation; an unknown state reads as fluent, and
			// an unknown type or orientation adds nothing.
			if (!(poi instanceof UserReport)) {
				TrafficReport tr = (TrafficReport) poi;
				Log.i("st", tr.getIncidenceState());
				shareBody += getResources().getString(R.string.share_traffic) + " ";

				// Seteo el estado del tránsito
				if (tr.getIncidenceState().equalsIgnoreCase("congested")) {
					shareBody += getResources().getString(R.string.traffic_state_congested);
				} else if (tr.getIncidenceState().equalsIgnoreCase("delayed")) {
					shareBody += getResources().getString(R.string.traffic_state_delayed);
				} else {
					shareBody += getResources().getString(R.string.traffic_state_fluent);
				}
				shareBody += " " + getResources().getString(R.string.share_on);
				shareBody += " " + tr.getStreetInfo();

				// Agrego el tipo de incidente
				String incidenceType = tr.getIncidenceType();
				String incidenceTxt = "";
				if ("accident".equalsIgnoreCase(incidenceType)) {
					incidenceTxt = getResources().getString(R.string.user_report_accident);
				} else if ("construction".equalsIgnoreCase(incidenceType)) {
					incidenceTxt = getResources().getString(R.string.user_report_construction);
				} else if ("demonstration".equalsIgnoreCase(incidenceType)) {
					incidenceTxt = getResources().getString(R.string.user_report_demonstration);
				} else if ("other".equalsIgnoreCase(incidenceType)) {
					incidenceTxt = getResources().getString(R.string.user_report_others);
				} else if ("filming".equalsIgnoreCase(incidenceType)) {
					incidenceTxt = getResources().getString(R.string.user_report_filming);
				} else if ("cultural_event".equalsIgnoreCase(incidenceType)) {
					incidenceTxt = getResources().getString(R.string.user_report_cultural_event);
				} else if ("police_blockade".equalsIgnoreCase(incidenceType)) {
					incidenceTxt = getResources().getString(R.string.user_report_police_blockade);
				} else if ("semaphore".equalsIgnoreCase(incidenceType)) {
					incidenceTxt = getResources().getString(R.string.user_report_semaphore);
				} else if ("fire".equalsIgnoreCase(incidenceType)) {
					incidenceTxt = getResources().getString(R.string.user_report_fire);
				} else if ("sporting_event".equalsIgnoreCase(incidenceType)) {
					incidenceTxt = getResources().getString(R.string.user_report_sporting_event);
				}
				if (!incidenceTxt.equals("")) {
					shareBody += " " + getResources().getString(R.string.share_by);
					shareBody += " " + incidenceTxt;
				}

				// Agrego el sentido
				String orientation = tr.getOrientation();
				String orientationTxt = "";
				if ("east".equalsIgnoreCase(orientation)) {
					orientationTxt = getResources().getString(R.string.east);
				} else if ("north".equalsIgnoreCase(orientation)) {
					orientationTxt = getResources().getString(R.string.north);
				} else if ("northeast".equalsIgnoreCase(orientation)) {
					orientationTxt = getResources().getString(R.string.northeast);
				} else if ("northwest".equalsIgnoreCase(orientation)) {
					orientationTxt = getResources().getString(R.string.northwest);
				} else if ("south".equalsIgnoreCase(orientation)) {
					orientationTxt = getResources().getString(R.string.south);
				} else if ("southeast".equalsIgnoreCase(orientation)) {
					orientationTxt = getResources().getString(R.string.southeast);
				} else if ("southwest".equalsIgnoreCase(orientation)) {
					orientationTxt = getResources().getString(R.string.southwest);
				} else if ("west".equalsIgnoreCase(orientation)) {
					orientationTxt = getResources().getString(R.string.west);
				}
				if (!orientationTxt.equals("")) {
					shareBody += ", " + getResources().getString(R.string.share_sentido);
					shareBody += " " + orientationTxt;
				}

				shareBody += " " + getResources().getString(R.string.share_via);

			} else {
				UserReport ur = (UserReport) poi;
				// User reports give a partial or total blockage text; any block type other than
				// "partial", in any case, counts as total.
				shareBody += getResources().getString("partial".equalsIgnoreCase(ur.getBlockType()) ? R.string.user_report_partial : R.string.user_report_total);
				shareBody += " " + getResources().getString(R.string.share_on) + " " + ur.getStreetInfo();
				shareBody += " " + getResources().getString(R.string.share_via);
			}

			share(shareBody);
		}
	}

	/**
	 * Because myMarker is set to null first, each call adds a new user marker at myLatLng and
	 * records its id in myMarkerID.
	 */
	private void putMyMarker() {
		myMarker = null;
		if (myMarker == null) {
			mOptions = MyMarker.getMarkerOptions(myLatLng);
			myMarker = googleMap.addMarker(mOptions);
			myMarkerID = myMarker.getId();
		} else {
			myMarker.setPosition(myLatLng);
		}
	}

	/**
	 * Zero minimum time and distance ask for every update. Requesting a provider again for the
	 * same listener replaces the earlier request, so the repeated network request leaves a single
	 * one.
	 */
	private void inicializarBusquedaPosicion() {
		locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);

		locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, this);

		if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER))
			locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, this);

		if (locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER))
			locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, this);
	}

	/**
	 * Moves the camera to the last known location at the current zoom, or to fixed coordinates
	 * when there is none. Any exception is printed and leaves the camera where it was.
	 */
	private void gotoMyPosition() {
		try {
			locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
			criteria = new Criteria();
			provider = locationManager.getBestProvider(criteria, true);
			if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER))
				myLocation = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
			if (locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
				myLocation = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
			} else {
				myLocation = locationManager.getLastKnownLocation(provider);
			}

			myLocation = locationManager.getLastKnownLocation(provider);

			// A null location leads to fixed coordinates that differ slightly from the field's
			// starting value.
			if (myLocation != null) {

				myLatLng = new LatLng(myLocation.getLatitude(), myLocation.getLongitude());
			} else {
				myLatLng = new LatLng(-34.60372, -58.381546);
			}
			// Keeps the current zoom, so only the center changes.
			CameraPosition p = googleMap.getCameraPosition();
			float zoom = p.zoom;
			CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(myLatLng, zoom);
			googleMap.animateCamera(cameraUpdate);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	public GoogleMap getMap() {
		return googleMap;
	}

	/**
	 * Drawer tap handler. It always switches to the traffic layer first; map filters then switch
	 * again to their own layer, and the others open a screen over the traffic layer. Codes not
	 * tested here, such as FILTER_TERMINOS, open the terms screen.
	 */
	private void selectedItemList(int position) {
		 //-----CAMBIE FILTROS------
	     DrawerItem d = (DrawerItem) drawerList.getItemAtPosition(position);
	     setCurrentFilter(FILTER_TRAFFIC);
	     
	     if (d.getFilter()==FILTER_TRAFFIC || d.getFilter()== FILTER_PUBLIC_TRANSPORT || d.getFilter()== FILTER_BIKE){
	     setCurrentFilter(d.getFilter());
	     
	     }else if (d.getFilter()==FILTER_NOTIFICATIONS){
			
	    	Intent intent = new Intent(this, NotificatonActivity.class);
			startActivity(intent);
	    
	     }else if (d.getFilter()==FILTER_FLIGHTS){
	    	
	    	 Intent intent = new Intent(this, InfovuelosActivity.class);
	 		startActivity(intent);
	 }	
	 else if (d.getFilter()==FILTER_CALIFICANOS){
	    	 
	    
	         Intent intent;
	        
	         
	         // Opens the app's store listing through an ACTION_VIEW intent.
	         intent = new Intent(Intent.ACTION_VIEW);      
	      
	         intent.setData(Uri.parse("market://details?id=com.pellerel.bamovil"));
	         
	         startActivity(intent);
	         }
	
	    else if (d.getFilter()==FILTER_ACERCA_DE){
	    	Intent intent = new Intent(this, AcercaDeActivity.class);
	    	startActivity(intent);
	    
	     }else{
	    	Intent aboutBa = new Intent(this, StaticInfoActivity.class);
		    aboutBa.putExtra(StaticInfoActivity.INFO_SCREEN_KEY, StaticInfoActivity.INFO_TERMS_ANDS_CONDITIONS);
		    startActivity(aboutBa);
	    }
	    
	    // Marks the tapped row and closes the drawer for every item, including those that open
	    // another screen.
	    drawerList.setItemChecked(position, true);
	    drawerMenuLayout.closeDrawer(drawerList);
	}
	
	
	 /**
	  * Forwards drawer clicks, by row position, to selectedItemList.
	  */
	 private class DrawerItemClickListener implements ListView.OnItemClickListener {
		    @Override
		    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		    	selectedItemList(position);
		    }
		}
	
	/**
	 * Wires the header buttons and draws the initial traffic layer.
	 */
	private void initButtonSupportMap() {

		headerTitle = (TextView) findViewById(R.id.header_text);
		
		ImageView configurar = (ImageView) findViewById(R.id.btnConfigurePois);
		configurar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				 // Passes the current filter under the key "FILTER".
				 Intent intent = new Intent(MapActivity.this, ConfiguracionActivity.class);
		         Bundle extras = new Bundle();
		         extras.putInt("FILTER", CURRENT_FILTER);
		         intent.putExtras(extras);
		         startActivity(intent);
			}
		});
		
		// The list button opens the list that matches the current filter.
		listpoi = (ImageView) findViewById(R.id.listButton);
		listpoi.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				
				 double lat,lng;
				 try {
					lat =  myLocation.getLatitude();
					lng = myLocation.getLongitude();
				} catch (Exception e) {
					lat = -34.603857;
					lng = -58.381863;
				}
				if (mapLocation!=null){
					lat=mapLocation.latitude;
					lng=mapLocation.longitude;
				}
			
				// Public transport opens InformationMapView with only the filter, without the
				// coordinates computed above.
				if (CURRENT_FILTER == FILTER_PUBLIC_TRANSPORT) {
					Intent intent = new Intent(MapActivity.this, InformationMapView.class);
					Bundle extras = new Bundle();
					extras.putInt("FILTER", CURRENT_FILTER);
					intent.putExtras(extras);
					startActivity(intent);
				} else if (CURRENT_FILTER == FILTER_TRAFFIC) {
					
					 Intent intent = new Intent(MapActivity.this, TrafficListActivity.class);
					 intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
					 intent.putExtra("lat", lat);
					 intent.putExtra("lng", lng);
					 // The list opens with its reference point: the camera target when one is
					 // known, otherwise the device location. If neither exists yet, the
					 // exception falls back to fixed coordinates.
					 startActivityForResult(intent,1);
				} else if (CURRENT_FILTER == FILTER_BIKE){
					
					 Intent intent = new Intent(MapActivity.this, BikeListActivity.class);
					 intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
					 intent.putExtra("lat", lat);
					 intent.putExtra("lng", lng);
					 startActivityForResult(intent,1);
				}else{
					// Any other filter opens FilterListActivity with the filter as list type,
					// using request code 0.
					Intent intent = new Intent(MapActivity.this, FilterListActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
					intent.putExtra(FilterListActivity.LIST_TYPE_KEY, CURRENT_FILTER);
					startActivityForResult(intent,RESULT_UPDATE_PROFILE);
				}
			}
		});

		// Report button; setCurrentFilter hides it outside the traffic layer.
		reportImg = (ImageView) findViewById(R.id.reportButton);
		reportImg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				reportar();
			}
		});

		setCurrentFilter(FILTER_TRAFFIC);

	}

	/**
	 * The popup menu's report item of another screen brings the map back to run the report flow.
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		if (intent.getBooleanExtra(MenuItemRouter.REPORTAR, false)) {
			reportar();
		}
	}

	/**
	 * Routes the user: no email goes to login, a user who cannot report yet goes to the profile
	 * screen with a message, and only a user who can report reaches the report form.
	 */
	public void reportar() {
		

		User user = PersistenceService.getUser();
		if (user.getEmail() == null) {
			Intent loginIntent = new Intent(MapActivity.this, UserLoginActivity.class);
			startActivityForResult(loginIntent, RESULT_REGISTER);
		} else if (!user.canReport()) {
			Intent profileIntent = new Intent(MapActivity.this, UserProfileActivity.class);
			startActivityForResult(profileIntent, RESULT_UPDATE_PROFILE);
			ToastUtils.showToast(R.string.activity_user_profile_updating);
		} else {
			Intent reportIntent = new Intent(MapActivity.this, UserReportActivity.class);
			startActivityForResult(reportIntent, RESULT_REPORT);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Each return from a child screen redraws the current layer before the result is handled.
		super.onActivityResult(requestCode, resultCode, data);
		
		// Hands the result to the Facebook helper, which an earlier onResume assigned.
		mSimpleFacebook.onActivityResult(this, requestCode, resultCode, data);
		
		setCurrentFilter(CURRENT_FILTER);

		// A RESULT_OK under the report request code runs reportar again, which picks the next
		// screen from the user's current state.
		if (requestCode == RESULT_REPORT && resultCode == RESULT_OK) {
			reportar();
		} else {
			switch (resultCode) {
			case RESULT_FILTER_CHANGED:
				// A missing key reads as 0, which is FILTER_TRAFFIC.
				Bundle extras = data.getExtras();
				if (extras != null) {
					int filter = extras.getInt(CURRENT_FILTER_KEY);
					setCurrentFilter(filter);
				}
				break;
			// While a profile update is pending, checkProfileAndRedirect shows a message instead
			// of reopening the profile screen.
			case UserProfileActivity.RESULT_CODE_UPDATING_PROFILE:
				updatingProfile = true;
				break;
			// Result code 7865 clears that pending flag.
			case 7865:
				updatingProfile = false;
				break;
			}
		}
	}

	/**
	 * Switches the map layer. Each case draws only the parts whose stored setting is "S" and hides
	 * the report button outside the traffic layer; a code with no case, such as
	 * FILTER_PARKING_LOT, leaves the map cleared with nothing drawn.
	 */
	private void setCurrentFilter(int selectedFilter) {
		CURRENT_FILTER = selectedFilter;
		// Removes every marker and polyline, including the user's own marker. Each layer below
		// redraws it through putMyMarker. Of the marker-to-model maps only the traffic one is
		// emptied, so the camera listener draws its reports again.
		googleMap.clear();
		TrafficHashMap.clear();
		switch (selectedFilter) {
		case FILTER_TRAFFIC:
			 listpoi.setVisibility(View.VISIBLE);
		     reportImg.setVisibility(View.VISIBLE);
			
			
		    if(PersistenceService.pedirValor(PersistenceService.MUESTRA_TRANSITO).equals("S")) {

		    	setTrafficMarkers();
		    }
		    
		    if(PersistenceService.pedirValor(PersistenceService.MUESTRA_ESTACIONAMIENTO).equals("S")) {
		       setParkingLotMarkers();
			    
		    }
		    
		    if(PersistenceService.pedirValor(PersistenceService.MUESTRA_ESTACIONES_SERVICIOS).equals("S")) {
		    	setStationServiceMarkers();
		        
		    }

			break;
		case FILTER_BIKE:
			listpoi.setVisibility(View.VISIBLE);
		    reportImg.setVisibility(View.GONE);
		    if(PersistenceService.pedirValor(PersistenceService.MUESTRA_BICI).equals("S")) {

		    	 setBicycleMarkers();
		    	 setBicyclePaths();
		    	 // Reinstalls the marker click handler; in the bike case this happens only when
		    	 // stations are shown.
		    	 setonclickpoi();
		    }
		    if(PersistenceService.pedirValor(PersistenceService.MUESTRA_BICICLETEROS).equals("S")) {
		    	setBikeRacksMarkers();
		    }
			
			break;
		case FILTER_PUBLIC_TRANSPORT:
			listpoi.setVisibility(View.VISIBLE);
		    reportImg.setVisibility(View.GONE);
		    if(PersistenceService.pedirValor(PersistenceService.MUESTRA_METROBUS).equals("S")) {
		    	setMetrobusMarkers();
		    	
		    }

		    if(PersistenceService.pedirValor(PersistenceService.MUESTRA_SUBTE).equals("S")) {
		      setSubwayMarkers();

		    }
			
		    
		   setonclickpoi();
			break;
		}

		// Update pollingService current filter
		if (mPollingService != null)
			mPollingService.setCurrentFilter(selectedFilter);
	}

	/**
	 * Dibuja todas las ciclovías
	 */
	private void setBicyclePaths() {
		// Draws cached paths when any are cached; otherwise fetches the path codes, caches them
		// and fetches each path's route. Failures are ignored, so an empty cache triggers the
		// fetch again on the next bike redraw.
		if (tempBikePaths.size() > 0) {
			Iterator<String> it = tempBikePaths.keySet().iterator();
			while (it.hasNext()) {
				String key = it.next();
				BikePath bikePath = tempBikePaths.get(key);
				updateBicyclePath(bikePath);
			}
		} else {
			ExitApplication.getApiController().getBikePathsCodes(new BicyclePathsCodeCallback() {

				@Override
				public void onSuccess(ArrayList<BikePath> bikePathsCodes) {
					// Each code is cached before its route arrives, so later redraws use the cache
					// even if that route's fetch fails.
					for (BikePath bikePath : bikePathsCodes) {
						tempBikePaths.put(bikePath.getCode(), bikePath);
						getBikePath(bikePath);
					}
				}

				@Override
				public void onError(String error) {

				}
			});
		}
	}

	private void getBikePath(BikePath path) {
		ExitApplication.getApiController().getBikePath(path.getCode(), new BicyclePathCallback() {

			@Override
			public void onSuccess(BikePath bikePath) {
				// The fetched path replaces the codes-only entry under the same code and is drawn
				// at once if the bike layer is still current.
				tempBikePaths.remove(bikePath.getCode());
				tempBikePaths.put(bikePath.getCode(), bikePath);
				updateBicyclePath(bikePath);
			}

			@Override
			public void onError(String error) {

			}
		});
	}

	/**
	 * Draws cached stations first. The fetch runs only while m_serviceStationMap is empty; the
	 * first draw fills it and nothing here clears it, so later redraws reuse tempStationService.
	 */
	private void setStationServiceMarkers() {
		myMarker = null;
		putMyMarker();

		updateStationServiceMarkers(tempStationService);
		
		if(m_serviceStationMap.isEmpty()){
			ExitApplication.getApiController().getStationServices(new StationServiceCallback() {
	
				@Override
				public void onSuccess(List<StationService> stations) {
					// Drawn before caching; if the traffic layer is no longer current nothing is
					// drawn, but the list is still cached.
					updateStationServiceMarkers(stations);
					tempStationService = stations;
				}
	
				@Override
				public void onError(String error) {
					
				}
			});
		}
		
	}

	private void updateStationServiceMarkers(List<StationService> all) {
		// Traffic layer only, so a callback that arrives after a filter change adds nothing.
		if (CURRENT_FILTER == FILTER_TRAFFIC) {
			try {
				googleMap.setInfoWindowAdapter(stationServiceAdapter);
			} catch (Exception e) {
			}
			for (StationService station : all) {
				MarkerOptions mOptions = ServiceStationMarker.getMarkerOptions(station);
				Marker marker = googleMap.addMarker(mOptions);
				m_serviceStationMap.put(marker, station);
			}
		}
	}
	
	/**
	 * Crea los marcadores para todos los bikeRack actualmente disponibles
	 */

	private void setBikeRacksMarkers() {
		myMarker = null;
		putMyMarker();

		// Racks are fetched on every bike redraw; cached racks are not drawn first, so racks
		// appear only after a fetch succeeds.
		ExitApplication.getApiController().getBicycleRacks(new BikeRackCallback() {

			@Override
			public void onSuccess(ArrayList<BikeRack> bikeRacks) {
				
				tempBikeRack = bikeRacks;
				updateBikeRackMarkers(bikeRacks);
			}

			@Override
			public void onError(String error) {

			}
		});

	}
	/**
	 * Crea los marcadores para todos los bikeRack actualmente disponibles
	 */

	private void updateBikeRackMarkers(ArrayList<BikeRack> all) {
		if (CURRENT_FILTER == FILTER_BIKE) {
		    
		    try {
				// bikeRackAdapter is a BicycleMapInfoWindowAdapter like the stations' one;
				// whichever is set last serves all bike info windows.
				googleMap.setInfoWindowAdapter(bikeRackAdapter);
			} catch (Exception e) {
				
			}
		    
			for (BikeRack bikeRack : all) {
				MarkerOptions  mOptions = BikeRackMarker.getMarkerOptions(bikeRack);	
				Marker marker = googleMap.addMarker(mOptions);	
				BikeRackHashMap.put(marker, bikeRack);
	      }
		}
	}
	
	
	/**
	 * Crea los marcadores para todas las estaciones de bici actualmente
	 * disponibles
	 */
	private void setBicycleMarkers() {
		myMarker = null;
		putMyMarker();

		// Draws the cached stations right away, then the fetched ones when the request succeeds.
		updateBicycleMarkers(tempBikeStations);

		ExitApplication.getApiController().getBicycleStations(new BicycleStationsCallback() {

			@Override
			public void onSuccess(ArrayList<BicycleStation> bikeStationPois) {
				tempBikeStations = bikeStationPois;
				updateBicycleMarkers(bikeStationPois);
			}

			@Override
			public void onError(String error) {

			}
		});
	}

	private void updateBicyclePath(BikePath bikePath) {
		// Bike layer only. The polyline follows the path's route points in order, blue and 5 px
		// wide; any exception while building or drawing it is swallowed and that path is skipped.
		if (CURRENT_FILTER == FILTER_BIKE) {
			try {
				PolylineOptions pOptions = new PolylineOptions();
				for (Poi poi : bikePath.getRoute()) {
					pOptions.add(new LatLng(poi.getLatitude(), poi.getLongitude()));
				}
				pOptions.color(Color.parseColor("#0000ff"));
				pOptions.width(5);
				googleMap.addPolyline(pOptions);
			} catch (Exception e) {
			}
		}
	}

	private void updateBicycleMarkers(ArrayList<BicycleStation> all) {
		// Bike layer only; each new marker is mapped to its station for shareBike and
		// getBicycleStation.
		if (CURRENT_FILTER == FILTER_BIKE) {
			MarkerOptions mOptions;
			try {
				googleMap.setInfoWindowAdapter(bikeAdapter);
			} catch (Exception e) {
			}
			for (BicycleStation bicycle : all) {				
				mOptions = BicycleStationMarker.getMarkerOptions(bicycle);			
				Marker marker = googleMap.addMarker(mOptions);
				
				BicyclesHashMap.put(marker, bicycle);	
			}

		}
	}

	/**
	 * Crea los marcadores para todas las estaciones de metrobus actualmente
	 * disponibles
	 */
	private void setMetrobusMarkers() {
		myMarker = null;
		putMyMarker();

		// Dibujo primero las líneas guardadas
		updateMetrobusMarkers(tempMetrobusLines);

		// Cached lines were drawn above; fetched lines replace the cache and are drawn as well.
		ExitApplication.getApiController().getMetrobusLine(new MetrobusLineCallback() {

			@Override
			public void onSuccess(ArrayList<MetrobusLine> metrobusLines) {
				tempMetrobusLines = metrobusLines;
				updateMetrobusMarkers(metrobusLines);
			}

			@Override
			public void onError(String error) {

			}
		});

	}

	/**
	 * Crea los marcadores para todas las estaciones de metrobus actualmente
	 * disponibles
	 */
	private void updateMetrobusMarkers(ArrayList<MetrobusLine> all) {
		// Every station of a line gets a marker mapped both to the station and to its line, which
		// the click handler needs to open the metrobus list; then the line's route is drawn in the
		// line's own color.
		if (CURRENT_FILTER == FILTER_PUBLIC_TRANSPORT) {
			MarkerOptions mOptions;
			for (MetrobusLine metrobusLine : all) {
				for (MetrobusStation station : metrobusLine.getStations()) {
					mOptions = MetrobusMarker.getMarkerOptions(station);

					Marker marker = googleMap.addMarker(mOptions);

					MetrobusHashMap.put(marker, station);
					MetrobusLineHashMap.put(marker, metrobusLine);
				}
				// Dibujo las líneas de metrobus
				PolylineOptions pOptions = new PolylineOptions();
				for (Poi poi : metrobusLine.getRoute()) {
					pOptions.add(new LatLng(poi.getLatitude(), poi.getLongitude()));
				}
				pOptions.color(Color.parseColor(metrobusLine.getLineColor()));
				pOptions.width(5);
				googleMap.addPolyline(pOptions);
			}
		}
	}

	/**
	 * Crea los marcadores para todas las estaciones de subte actualmente
	 * disponibles
	 */
	private void setSubwayMarkers() {
		myMarker = null;
		putMyMarker();

		// Fetches lines only while the cache is empty; afterwards it draws the cached lines in
		// getSubwayLines order. Failures are ignored, so the next redraw fetches again.
		if (tempSubwayLines.size() == 0) {
			ExitApplication.getApiController().getSubwayStations(new SubwayStationsCallback() {

				@Override
				public void onSuccess(ArrayList<SubwayLine> subwayLines) {
					// Agregar las líneas al sistema
					for (SubwayLine line : subwayLines) {
						tempSubwayLines.put(line.getLineCode(), line);
					}
					updateSubwayMarkers(subwayLines);
				}

				@Override
				public void onError(String error) {

				}
			});
		} else {
			updateSubwayMarkers(getSubwayLines());
		}
	}

	/**
	 * Copies the cached lines into a new list sorted by SubwayLineComparator, since the map itself
	 * keeps no order.
	 */
	public static ArrayList<SubwayLine> getSubwayLines() {
		ArrayList<SubwayLine> lines = new ArrayList<SubwayLine>();
		for (String key : tempSubwayLines.keySet()) {
			lines.add(tempSubwayLines.get(key));
		}
		Collections.sort(lines,new SubwayLineComparator());
		return lines;
	}

	/**
	 * Actualiza los estados de las estaciones de subte actualmente disponibles
	 */
	private void getSubwayStatuses() {
		// Refreshes interruption and state on the cached lines in place. These cached objects are
		// the ones the subway markers map to, so new states reach later info windows and shares
		// without a redraw. A line code missing from the cache throws inside the loop and that
		// line is skipped.
		ExitApplication.getApiController().getSubwayState(new SubwayStationsCallback() {

			@Override
			public void onSuccess(ArrayList<SubwayLine> subwayLines) {
				for (SubwayLine line : subwayLines) {
					try {
						SubwayLine l = tempSubwayLines.get(line.getLineCode());
						l.setInterrupted(line.isInterrupted());
						l.setLineState(line.getLineState());
						tempSubwayLines.put(l.getLineCode(), l);
					} catch (Exception e) {

					}
				}
			}

			@Override
			public void onError(String error) {

			}
		});
	}

	private void updateSubwayMarkers(ArrayList<SubwayLine> all) {
		// The status refresh finishes asynchronously; drawing below does not wait for it.
		getSubwayStatuses();
		if (CURRENT_FILTER == FILTER_PUBLIC_TRANSPORT) {
			try {
				googleMap.setInfoWindowAdapter(subwayAdapter);
			} catch (Exception e) {
				e.printStackTrace();
			}

			for (SubwayLine subwayLine : all) {
				MarkerOptions mOptions;
				for (SubwayStation station : subwayLine.getStations()) {
					mOptions = SubwayMarker.getMarkerOptions(station);

					Marker marker = googleMap.addMarker(mOptions);

					SubwayHashMap.put(marker, station);
					SubwayLineHashMap.put(marker, subwayLine);
				}
				// Dibujo las líneas de subte
				PolylineOptions pOptions = new PolylineOptions();
				for (Poi poi : subwayLine.getRoute()) {
					pOptions.add(new LatLng(poi.getLatitude(), poi.getLongitude()));
				}
				// Line color by code, case-insensitive; unknown codes stay #000000. Example: "p1"
				// matches the P test and gets #c49800.
				String color = "#000000";
				String lineCode = subwayLine.getLineCode();

				// Nueva paleta de colores
				if (lineCode.equalsIgnoreCase("A")) {
					color = "#208cb2";
				}
				if (lineCode.equalsIgnoreCase("B")) {
					color = "#c6001d";
				}
				if (lineCode.equalsIgnoreCase("C")) {
					color = "#00499d";
				}
				if (lineCode.equalsIgnoreCase("D")) {
					color = "#32862f";
				}
				if (lineCode.equalsIgnoreCase("E")) {
					color = "#8d388a";
				}
				if (lineCode.equalsIgnoreCase("H")) {
					color = "#f3bb00";
				}
				if (lineCode.equalsIgnoreCase("P") || lineCode.equalsIgnoreCase("P1")) {
					color = "#c49800";
				}
				pOptions.color(Color.parseColor(color));
				pOptions.width(5);
				googleMap.addPolyline(pOptions);
			}
			// Reinstalls the marker click handler after drawing.
			setonclickpoi();
		}
	}

	private void setParkingLotMarkers() {
		myMarker = null;
		putMyMarker();

		// Parking lots are fetched on every traffic redraw that shows them.
		ExitApplication.getApiController().getParkingLots(new ParkingLotCallback() {

			@Override
			public void onSuccess(ArrayList<ParkingLot> parkingLotPois) {
				// Check cache service if there's no results for current search
		        // An empty response or a failed request keeps showing the cached lots. Only a
		        // non-empty response replaces the cache.
		        if (parkingLotPois.size() > 0) {
		          updateParkingLotsMarkers(parkingLotPois);
		          tempParkingLotPois = parkingLotPois;
		        } else {
		          updateParkingLotsMarkers(tempParkingLotPois);
		        }
			}

			@Override
			public void onError(String error) {
			  updateParkingLotsMarkers(tempParkingLotPois);
			}
		});
	}

	public void updateParkingLotsMarkers(ArrayList<ParkingLot> all) {
		// Tests both the layer and the parking setting again, since the fetch may finish after
		// either changed.
		if (CURRENT_FILTER == FILTER_TRAFFIC && PersistenceService.pedirValor(PersistenceService.MUESTRA_ESTACIONAMIENTO).equals("S")) {
			MarkerOptions mOptions;
			try {
				googleMap.setInfoWindowAdapter(parkingLotAdapter);
			} catch (Exception e) {
				e.printStackTrace();
			}

			for (ParkingLot parkingPoi : all) {

				mOptions = ParkingMarker.getMarkerOptions(parkingPoi);
				Marker marker = googleMap.addMarker(mOptions);
				ParkingHashMap.put(marker, parkingPoi);
			}
		}
	}

	/**
	 * Obtiene los reportes de tránsito, los ordena por distancia y dibuja
	 * su estado en el mapa
	 */
	private void setTrafficMarkers() {
		myMarker = null;
		putMyMarker();

		// Reports are fetched on every traffic redraw. Only routed reports are drawn here, as
		// polylines; markers for all reports come from the camera listener, which reads tempPois.
		ExitApplication.getApiController().getTrafficReport(new TrafficReportCallback() {

			@Override
			public void onSuccess(ArrayList<Poi> trafficReports) {
				// Sorted with a DistanceComparator built from myLocation before drawing and
				// caching, so the camera listener walks tempPois in this order.
				DistanceComparator c = new DistanceComparator(myLocation);
				Collections.sort(trafficReports, c);

				updateTrafficState(trafficReports);
				// Cached only after drawing; camera moves before this point still walk the older
				// list.
				tempPois = trafficReports;
			}

			@Override
			public void onError(String error) {
				// On error the cached reports are drawn again.
				updateTrafficState(tempPois);
			}
		});
	}

	/**
	 * Draws each TrafficReport route as a polyline whose color comes from its incidence state;
	 * unknown states get #000000.
	 */
	public void updateTrafficState(List<Poi> all) {
		if (CURRENT_FILTER == FILTER_TRAFFIC) {
			Poi trafficPoi;
			String state;
			System.gc();
			try {
				googleMap.setInfoWindowAdapter(trafficAdapter);
			} catch (Exception e) {
				e.printStackTrace();
			}
			for (Iterator<Poi> iterator = all.iterator(); iterator.hasNext();) {
				try {
					trafficPoi = iterator.next();
					// A UserReport in the list fails this cast; the catch skips it, as it does any
					// other failure, so one bad entry never stops the loop.
					TrafficReport report = (TrafficReport) trafficPoi;
					ArrayList<Poi> pois = report.getRoute();
					// Reports with an empty route draw nothing here.
					if (pois.size() > 0) {
						state = report.getIncidenceState();
						String color = "#000000";
						if ("congested".equalsIgnoreCase(state)) {
							color = "#ef482d";
						} else if ("delayed".equalsIgnoreCase(state)) {
							color = "#ffd300";
						} else if ("fluent".equalsIgnoreCase(state)) {
							color = "#80c254";
						}
						PolylineOptions pOptions = new PolylineOptions();
						for (Poi poi : pois) {
							pOptions.add(new LatLng(poi.getLatitude(), poi.getLongitude()));
							pOptions.color(Color.parseColor(color));
							pOptions.width(5);
						}
						googleMap.addPolyline(pOptions);
					}
				} catch (Exception e) {
				}
			}
		}

	}

	/**
	 * metodos para devolver un poi de transito
	 * 
	 * @param marker
	 * @return trafico o ninguno
	 */
	public Poi getTrafficPoi(Marker marker) {
		// Returns null for a marker that belongs to another layer; the getters below behave the
		// same way for their own maps.
		return TrafficHashMap.get(marker);
	}

	/**
	 * metodos para devolver un poi de parking
	 * 
	 * @param marker
	 * @return parking o ninguno
	 */
	public ParkingLot getParkingLot(Marker marker) {
		return ParkingHashMap.get(marker);
	}

	/**
	 * metodos para devolver una estacion de servicios
	 * 
	 * @param marker
	 * @return estacion de servicios o ninguno
	 */
	public StationService getServiceStation(Marker marker) {
		return m_serviceStationMap.get(marker);
	}

	public BicycleStation getBicycleStation(Marker marker) {
		// Used by shareBike; null means the marker is not a bike station.
		return BicyclesHashMap.get(marker);
	}

	/**
	 * metodos para devolver un poi de bici rack
	 * 
	 * @param marker
	 * @return bicicletero o ninguno
	 */
	public BikeRack getBikeRack(Marker marker) {
		return BikeRackHashMap.get(marker);
	}

	/**
	 * metodos para devolver una estación de subte
	 * 
	 * @param marker
	 * @return estación de subte o ninguna
	 */
	public SubwayStation getSubwayStation(Marker marker) {
		return SubwayHashMap.get(marker);
	}

	/**
	 * metodos para devolver un objeto linea de subte
	 * 
	 * @param marker
	 * @return línea de subte o ninguno
	 */
	public SubwayLine getSubwayLine(Marker marker) {
		return SubwayLineHashMap.get(marker);
	}

	/**
	 * metodos para devolver una estación de metrobus
	 * 
	 * @param marker
	 * @return estación de metrobus o ninguna
	 */
	public MetrobusStation getMetrobusStation(Marker marker) {
		return MetrobusHashMap.get(marker);
	}

	/**
	 * metodos para devolver un objeto linea de metrobus
	 * 
	 * @param marker
	 * @return línea de metrobus o ninguno
	 */
	public MetrobusLine getMetrobusLine(Marker marker) {
		return MetrobusLineHashMap.get(marker);
	}

	public void startMetrobusListActivity() {
		Intent intent = new Intent(this, MetrobusListActivity.class);
		// FLAG_ACTIVITY_REORDER_TO_FRONT brings an existing list instance forward instead of
		// creating another; its return redraws the map through onActivityResult.
		intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		intent.putExtra(FilterListActivity.LIST_TYPE_KEY, FilterListActivity.TYPE_METROBUS);
		intent.putExtra(FILTER_METROBUS_STATIONCODE, FILTER_METROBUS_STATIONCODE);
		startActivityForResult(intent,1);
	}

	public View getMyMarkerView(Marker marker) {
		// Builds the balloon for the user's marker and fills in the street address of myLatLng.
		// The geocoder call is synchronous and runs on the calling thread.
		View v = getLayoutInflater().inflate(R.layout.map_balloon_mymarker, null);

		// Obtengo la dirección a partir de las coordenadas
		TextView myaddr = (TextView) v.findViewById(R.id.mymarkerAddr);
		geocoder = new Geocoder(this, Locale.getDefault());
		try {
			// Asks the geocoder for at most one result. An IOException or no result hides the
			// address line instead of failing.
			List<Address> addresses = geocoder.getFromLocation(myLatLng.latitude, myLatLng.longitude, 1);
			myAddress = addresses.get(0).getAddressLine(0);
			myaddr.setText(myAddress);
			myaddr.setVisibility(View.VISIBLE);
		} catch (IOException | IndexOutOfBoundsException e) {
			myaddr.setVisibility(View.INVISIBLE);
		}

		return v;
	}
	
	public void checkProfileAndRedirect() {
		// Called after registration: opens the report form when the user can report, the profile
		// screen when no profile update is pending, and otherwise just shows the updating message.
		User user = PersistenceService.getUser();
		if (user.canReport()) {
			Intent intent = new Intent(MapActivity.this, UserReportActivity.class);
			startActivityForResult(intent, RESULT_USER_REPORT);
		} else if (!updatingProfile) {
			Intent intent = new Intent(MapActivity.this, UserProfileActivity.class);
			startActivityForResult(intent, RESULT_UPDATE_PROFILE);
		} else {
			// Show message
			ToastUtils.showToast(R.string.activity_user_profile_updating);
		}
	}

	// Establecemos la conexion con el servicio
	private ServiceConnection pollingConnection = new ServiceConnection() {

		@Override
		public void onServiceDisconnected(ComponentName name) {
			// With the service gone, setCurrentFilter skips the polling update until a new
			// connection.
			mPollingService = null;
		}

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			// The binder is cast to PollingBinder to reach the service instance that later filter
			// changes go to.
			mPollingService = ((PollingBinder) service).getService();
		}
	};

	// Receiver para mostrar el ProgressDialog
	private BroadcastReceiver showDialogReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			try {
				// A failure to show is logged instead of thrown.
				mProgressDialog.show();
			} catch (Exception e) {
				Log.e("MapViewActivity", "Can't show the progress dialog!");
			}

		}
	};

	// Receiver para ocultar el ProgressDialog
	private BroadcastReceiver dismissDialogReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			mProgressDialog.dismiss();
		}
	};

	// Receiver para destruir la activity en caso de logout
	BroadcastReceiver logoutBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Logout: unbinds, stops the polling service and closes the map screen.
			unbindService(pollingConnection);
			stopService(new Intent(MapActivity.this, PollingService.class));
			MapActivity.this.finish();
		}
	};

	// Receiver para actualizar el perfil en caso de error
	BroadcastReceiver errorUpdatingProfileReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Lets checkProfileAndRedirect open the profile screen again after a failed update.
			updatingProfile = false;
		}
	};

	// Receiver para redirigir al reporte una vez registrado el usuario
	BroadcastReceiver redirectReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Records registration, then routes by the user's profile state.
			PersistenceService.setRegistered(true);
			checkProfileAndRedirect();
		}
	};
	
	// Receiver para agregar un reporte
	BroadcastReceiver reportReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Builds a UserReport from the broadcast extras and adds it to the ReportRegistry
			// singleton; missing numeric extras read as 0 and missing strings as null.
			Bundle extras = intent.getExtras();
			if(extras != null){
				long id = extras.getLong("reportId");
				double latitude = extras.getDouble("reportLatitude");
				double longitude = extras.getDouble("reportLongitude");
				String streetName = extras.getString("reportStreetName");
				String userName = extras.getString("reportUserName");
				String incidence = extras.getString("reportIncidence");
				String blockType = extras.getString("reportBlockType");
				
				UserReport userReport = new UserReport(latitude, longitude, blockType, incidence);
				userReport.setUserName(userName);
				userReport.setStreetInfo(streetName);
				userReport.setId(id);
				ReportRegistry.getInstance().addReport(userReport);
			}			
		}
	};

	@Override
	public void onPause() {
		super.onPause();
		
		try {
			// Stops all location updates for this listener while paused; failures are ignored.
			locationManager.removeUpdates(this);
		} catch (Exception e) {
		}
		
		try {
			// Both calls share one try, so if the first throws, the second receiver stays
			// registered.
			unregisterReceiver(logoutBroadcastReceiver);
			unregisterReceiver(redirectReceiver);
		} catch (Exception e) {
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		
		try {
			// Only network updates are requested again, with a 500 ms minimum interval; the GPS
			// request made in onCreate is not renewed after a pause.
			locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 500, 0, this);
			
		} catch (Exception e) {
		}
		
		try {
			IntentFilter logoutIntentFilter = new IntentFilter();
			logoutIntentFilter.addAction("exitLogoutIntent");
			// vinculamos el filtro al receiver
			registerReceiver(logoutBroadcastReceiver, logoutIntentFilter);

		} catch (Exception e) {
		}
		
		try {
			// Filtro para el login
			IntentFilter redirectToReportFilter = new IntentFilter();
			redirectToReportFilter.addAction(REDIRECT_TO_REPORT);
			registerReceiver(redirectReceiver, redirectToReportFilter);
		} catch (Exception e) {
		}
		
		try {
			// Fetched on each resume; onActivityResult hands results to it.
			mSimpleFacebook = SimpleFacebook.getInstance(this);
		} catch (Exception e) {
		}
		

		// Redraws the current layer each time the screen comes back, which fetches its data again.
		setCurrentFilter(CURRENT_FILTER);
	}

	@Override
	public void onLocationChanged(Location location) {
		// Only stores the position; the marker and camera move on the next putMyMarker or
		// gotoMyPosition call.
		myLatLng = new LatLng(location.getLatitude(), location.getLongitude());
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
	}

	@Override
	public void onProviderEnabled(String provider) {
	}

	@Override
	public void onProviderDisabled(String provider) {
	}

	@Override
	public void onBackPressed() {
		// Back leaves the screen during a share or on the traffic layer; on any other layer it
		// first returns to traffic.
		if (mIsSharing || CURRENT_FILTER == FILTER_TRAFFIC) {
			super.onBackPressed();
		} else {
			CURRENT_FILTER = FILTER_TRAFFIC;
			setCurrentFilter(CURRENT_FILTER);
		}
	}

}
