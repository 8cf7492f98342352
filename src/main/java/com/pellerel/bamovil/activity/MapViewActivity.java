/*
 * Shows a Google map of Buenos Aires with one transport layer at a time (traffic reports, subway,
 * bike, parking lots or metrobus), chosen from header buttons or a custom popup menu.
 * setCurrentFilter is the hub: it rebuilds the map's overlay list, path lines, header state,
 * list-button target and menu items, and tells the bound PollingService the filter. Broadcast
 * receivers registered in onCreate drive the loading dialog, logout, report redirection and
 * incoming reports, and onDestroy unregisters them. User location comes from the shared
 * CurrentLocation registry, and each finished map gesture writes the map centre back to it. Report
 * creation first checks login, registration and profile state.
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
import android.content.res.Configuration;
import android.database.DataSetObserver;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.provider.Settings;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapActivity;
import com.google.android.maps.MapController;
import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;
import com.pellerel.bamovil.R;
import com.pellerel.bamovil.adapter.CustomMenu;
import com.pellerel.bamovil.adapter.CustomMenuItem;
import com.pellerel.bamovil.overlay.BicycleStationsOverlay;
import com.pellerel.bamovil.overlay.BikePathsOverlay;
import com.pellerel.bamovil.overlay.MetrobusPathOverlay;
import com.pellerel.bamovil.overlay.MetrobusStationsOverlay;
import com.pellerel.bamovil.overlay.ParkingLotOverlay;
import com.pellerel.bamovil.overlay.SubwayPathOverlay;
import com.pellerel.bamovil.overlay.SubwayStationsOverlay;
import com.pellerel.bamovil.overlay.TrafficItemOverlay;
import com.pellerel.bamovil.overlay.UserLocationOverlay;
import com.pellerel.bamovil.registry.CurrentLocation;
import com.pellerel.bamovil.registry.ReportRegistry;
import com.pellerel.bamovil.service.LocationService;
import com.pellerel.bamovil.service.PersistenceService;
import com.pellerel.bamovil.service.PollingBinder;
import com.pellerel.bamovil.service.PollingService;
import com.pellerel.bamovil.util.ToastUtils;
import com.pellerel.bamovil.util.UIUtils;

import java.util.ArrayList;
import java.util.List;

import model.User;
import model.UserReport;

public class MapViewActivity extends MapActivity {
	
	
	
	/**
	 * Shared across the class. Selecting the metrobus filter resets it to null, and
	 * startMetrobusListActivity passes it as an extra.
	 */
	public static String FILTER_METROBUS_STATIONCODE = null;
	public static final int MENU_ITEM_1 = 1;
	public static final int MENU_ITEM_2 = 2;
	public static final int MENU_ITEM_3 = 3;
	public static final int MENU_ITEM_4 = 4;
	/**
	 * Broadcast action handled by redirectReceiver, which opens the report flow.
	 */
	public static final String REDIRECT_TO_REPORT = "redirectToReportKey";
	/**
	 * Extra key that onActivityResult reads from a RESULT_FILTER_CHANGED result to pick the filter
	 * to apply.
	 */
	public static final String CURRENT_FILTER_KEY = "currentFilterKey";
	/**
	 * Result code that makes onActivityResult switch to the filter carried in the returned extras.
	 */
	public static final int RESULT_FILTER_CHANGED = 98765;
		
	public static final String TAG = "MapViewActivity";
	
	/**
	 * Filter ids used by currentFilter, setCurrentFilter, loadMenuItems and the list button. Ids 0
	 * to 4 each have a case in setCurrentFilter.
	 */
	public static final int FILTER_TRAFFIC = 0;
	public static final int FILTER_SUBWAY = 1;
	public static final int FILTER_BIKE = 2;
	public static final int FILTER_PARKING_LOT = 3;
	public static final int FILTER_METROBUS = 4;
	
		
	public static final int FILTER_NOTIFICATIONS = 10;

	/**
	 * Kept through every filter change: setCurrentFilter clears the overlay list but re-adds this
	 * overlay when it is present.
	 */
	private UserLocationOverlay myLocationOverlay;

	/**
	 * The MapView's own overlay list, so adding to it or clearing it changes what the map draws.
	 */
	private List<Overlay> mapOverlays;
	private MapView mapView;
	private MapController mapController;

	private ImageButton listButton;
	private Button trafficButton;
	private Button subwayButton;
	private Button bikeButton;
	private Button userLocationButton;
	private Button metrobusButton;
	private Button flightButton;
		
	public static final int ZOOM_LEVEL_LARGE = 13;
	public static final int ZOOM_LEVEL_MEDIUM = 15;
	
	/**
	 * Set and cleared only by serviceConnection. It is null until the asynchronous bind completes,
	 * so callers check it first.
	 */
	private PollingService pollingService;
	private TrafficItemOverlay trafficOverlay;
	private SubwayStationsOverlay subwayStationsOverlay;
	private ParkingLotOverlay parkingLotOverlay;
	private BicycleStationsOverlay bicycleStationsOverlay;
	private MetrobusStationsOverlay metrobusStationOverlay;
	private BikePathsOverlay bikePathsOverlay;
	private MetrobusPathOverlay metrobusPathOverlay;
	
	private SubwayPathOverlay subwayPathOverlay;
	
	
	/**
	 * Starts at 0, the traffic filter. onStart and onActivityResult re-apply it to rebuild the
	 * map.
	 */
	private int currentFilter = 0;
	private TextView headerTitle;

	private ProgressDialog progressDialog;
	private CustomMenu mMenu;
	/**
	 * True while a profile update is in progress. onActivityResult sets it on
	 * UserProfileActivity.RESULT_CODE_UPDATING_PROFILE, and it is cleared by result code 7865 or
	 * by errorUpdatingProfileReceiver. While it is true, checkProfileAndRedirect shows a toast
	 * instead of reopening the profile screen.
	 */
	private boolean updatingProfile;
	private Handler mHandler = new Handler();
	private DataSetObserver locationObserver;
	

	private Button firstMenuButton;

	private Button secondMenuButton;

	private Button thirdMenuButton;

	private Button fourthMenuButton;
	

	/**
	 * Tracks the PollingService bound in onCreate so filter changes can reach it.
	 */
	private ServiceConnection serviceConnection = new ServiceConnection() {				
		public void onServiceDisconnected(ComponentName className) {
			pollingService = null;
		}
		
		public void onServiceConnected(ComponentName className,
				IBinder binder) {
			pollingService = ((PollingBinder) binder).getService();
		}
	};

	/**
	 * Handles "showLoadingPOIsDialog". show() can throw when the activity window is no longer
	 * valid, so the failure is logged and ignored.
	 */
	private BroadcastReceiver showDialogReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			
			try{
				progressDialog.show();
			}catch(Exception e){
				Log.e(TAG, "Can't show the progress dialog!");
			}

		}
	};
	
	/**
	 * Handles "dismissLoadingPOIsDialog" by hiding the shared progress dialog created in
	 * initDialogBroadcast.
	 */
	private BroadcastReceiver dismissDialogReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			progressDialog.dismiss();
		}
	};
	
	
	/**
	 * On "exitLogoutIntent" it unbinds, stops PollingService and finishes. onDestroy wraps its own
	 * unbind in a try because this receiver may already have unbound.
	 */
	BroadcastReceiver logoutBroadcastReceiver = new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			unbindService(serviceConnection);
			stopService(new Intent(MapViewActivity.this, PollingService.class));
			finish();
		}
		
	};
	
	
	BroadcastReceiver errorUpdatingProfileReceiver = new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			MapViewActivity.this.updatingProfile	= false;
		}
		
	};

	/**
	 * The report flow this opens needs a registered user, so the registered flag is set before
	 * checkProfileAndRedirect runs.
	 */
	BroadcastReceiver redirectReceiver = new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			//Redirect to report
			PersistenceService.setRegistered(true);
			checkProfileAndRedirect();
		}
		
	};
	
	
	
	/**
	 * Handles "showReport" broadcasts. Bundle getters return 0, 0.0 or null for missing keys, so a
	 * report with absent extras still gets added, with id 0 and coordinates 0,0.
	 */
	BroadcastReceiver reportReceiver = new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			//Add the received report to the registry
			Bundle bundle = intent.getExtras();
			if(bundle != null){
				long reportId = bundle.getLong("reportId");
				
				double latitude = bundle.getDouble("reportLatitude");
				double longitude = bundle.getDouble("reportLongitude");
				String streetName = bundle.getString("reportStreetName");
				String userName = bundle.getString("reportUserName");
				String reasonText = bundle.getString("reportIncidence");
				String type = bundle.getString("reportBlockType");
				
				//WARNING: here we construct the UserReport from the extras
				UserReport report = new UserReport(latitude, longitude, type, reasonText);
				report.setUserName(userName);
				report.setStreetInfo(streetName);
				report.setId(reportId);
				
				// Stores the report in the shared ReportRegistry; it is not placed on the map
				// here.
				ReportRegistry.getInstance().addReport(report);
			}
		}
		
	};
	

	
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		
		if(trafficOverlay != null){
			trafficOverlay.updateBalloonInfo();
			mapView.invalidate();
		}
		
		refreshMenu();
		
	}

	
	@Override
	protected void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		setContentView(R.layout.activity_map_view);

		mapView = (MapView) findViewById(R.id.mapview);
		initHeader();

		Intent intent = new Intent(this, PollingService.class);
		// BIND_AUTO_CREATE starts PollingService if needed. The binding finishes asynchronously in
		// serviceConnection.
		bindService(intent, this.serviceConnection, Context.BIND_AUTO_CREATE);

		setOnMoveListener();

		initDialogBroadcast();

		Drawable defaultPOI = getResources().getDrawable(
				R.drawable.user_location_poi);
		myLocationOverlay = new UserLocationOverlay(defaultPOI, mapView);

		mapOverlays = mapView.getOverlays();

		
		mapController = mapView.getController();
		// Zoom 17 is a street-level close-up.
		mapController.setZoom(17); // Zoom 1 is world view

		Location userLocation = CurrentLocation.getInstance().getUserLocation();
		if(userLocation != null){
			// Centres on the last known fix when there is one, otherwise on fixed Buenos Aires
			// coordinates.
			mapController.animateTo(LocationService.getInstance().getGeoPoint(userLocation.getLatitude(), userLocation.getLongitude()));
			
		}else{
			//Center in Buenos Aires
			mapController.animateTo(
					LocationService.getInstance().getGeoPoint(-34.603535,-58.381542));			
		}
		
		// After each button zoom, the subway overlay is given the new level so it can adapt its
		// station markers.
		findViewById(R.id.activity_map_zoom_in)
		.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mapController.zoomIn();
				if(subwayStationsOverlay != null)
					subwayStationsOverlay.changeZoomLevel(mapView.getZoomLevel());
			}
		});

findViewById(R.id.activity_map_zoom_out)
.setOnClickListener(new View.OnClickListener() {
	@Override
	public void onClick(View v) {
		mapController.zoomOut();
		if(subwayStationsOverlay != null)
			subwayStationsOverlay.changeZoomLevel(mapView.getZoomLevel());		
	}
});
		
		
		
		
		// Creates all overlays up front. Only the one for the current filter is in the map list at
		// any time.
		initOverlays();
		// add current user location

		mapOverlays.add(myLocationOverlay);

		setCurrentFilter(FILTER_TRAFFIC);
		
		// The logout, redirect, profile-error and report receivers are registered here, and the
		// dialog receivers in initDialogBroadcast. onDestroy unregisters all six.
		IntentFilter filter = new IntentFilter();
		filter.addAction("exitLogoutIntent");
		this.registerReceiver(logoutBroadcastReceiver, filter);
		
		IntentFilter redirectFilter = new IntentFilter();
		redirectFilter.addAction(REDIRECT_TO_REPORT);
		this.registerReceiver(redirectReceiver, redirectFilter);
		
		IntentFilter errorFilter = new IntentFilter();
		errorFilter.addAction("exitErrorUpdatingProfile");
		this.registerReceiver(errorUpdatingProfileReceiver, errorFilter);
		
		
		IntentFilter showReportFilter = new IntentFilter();
		showReportFilter.addAction("showReport");
		this.registerReceiver(reportReceiver, showReportFilter);
		
		// Hides the "waiting for location" toast, which onStart shows, as soon as the registry has
		// a user GeoPoint.
		locationObserver = new DataSetObserver() {		
			@Override
			public void onChanged() {
				super.onChanged();
				CurrentLocation currentLocation = CurrentLocation.getInstance();
				GeoPoint userPoint = currentLocation.getUserGeoPoint();			
				if(userPoint != null){
					findViewById(R.id.activity_map_waiting_location_toast).setVisibility(View.GONE);
				}
			}
		};
		CurrentLocation.getInstance().registerObserver(locationObserver);

	}


	@Override
	protected void onDestroy() {

		unregisterReceiver(logoutBroadcastReceiver);
		unregisterReceiver(dismissDialogReceiver);
		unregisterReceiver(showDialogReceiver);
		unregisterReceiver(redirectReceiver);
		unregisterReceiver(errorUpdatingProfileReceiver);
		unregisterReceiver(reportReceiver);
		CurrentLocation.getInstance().unregisterObserver(locationObserver);
		myLocationOverlay.onDestroy();
		trafficOverlay.onDestroy();
		bicycleStationsOverlay.onDestroy();
		bikePathsOverlay.onDestroy();
		subwayPathOverlay.onDestroy();
		metrobusPathOverlay.onDestroy();
		parkingLotOverlay.onDestroy();
		subwayStationsOverlay.onDestroy();
		metrobusStationOverlay.onDestroy();
		
		try {
			// Throws if the binding is already gone, for example after logoutBroadcastReceiver has
			// unbound. The error is only logged.
			unbindService(serviceConnection);
		} catch (Exception e) {
			Log.e(TAG, "Service not registered");
		}
		
		
		super.onDestroy();
	}

	/**
	 * Assigns the header views and the popup menu that setCurrentFilter, setListButtonClick and
	 * doMenu use. The filter buttons switch the map's filter; the parking filter is chosen from
	 * the menu, and back leaves it for traffic.
	 */
	private void initHeader() {
		headerTitle = (TextView) findViewById(R.id.header_text);
		trafficButton = (Button) findViewById(R.id.header_traffic);
		subwayButton = (Button) findViewById(R.id.header_subway);
		bikeButton = (Button) findViewById(R.id.header_bike);
		metrobusButton = (Button) findViewById(R.id.header_metrobus);
		flightButton = (Button) findViewById(R.id.header_flight);
		listButton = (ImageButton) findViewById(R.id.header_list);
		userLocationButton = (Button) findViewById(R.id.header_user_location);

		setFilterClick(trafficButton, FILTER_TRAFFIC);
		setFilterClick(subwayButton, FILTER_SUBWAY);
		setFilterClick(bikeButton, FILTER_BIKE);
		setFilterClick(metrobusButton, FILTER_METROBUS);
		flightButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(MapViewActivity.this, InfovuelosActivity.class));
			}
		});
		userLocationButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showUserLocation();
			}
		});

		// Menu ids not handled here fall through to MenuItemRouter. Only report, location and
		// parking are handled by this activity.
		final MenuItemRouter router = new MenuItemRouter(this);
		mMenu = new CustomMenu(this, new CustomMenu.OnMenuItemSelectedListener() {
			@Override
			public void MenuItemSelectedEvent(CustomMenuItem selection) {
				int id = selection.getId();
				if (id == R.id.menu_traffic_report) {
					createReport();
				} else if (id == R.id.menu_location) {
					showUserLocation();
				} else if (id == R.id.menu_parking_lot) {
					setCurrentFilter(FILTER_PARKING_LOT);
				} else {
					router.MenuItemSelectedEvent(selection);
				}
			}
		}, getLayoutInflater());
	}

	/**
	 * Gives a header button a click that switches to the given filter. The selected button is made
	 * unclickable by setCurrentFilter, so pressing it again does nothing.
	 */
	private void setFilterClick(Button button, final int filter) {
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setCurrentFilter(filter);
			}
		});
	}

	/**
	 * Centres the map on the user's last fix, if there is one.
	 */
	private void showUserLocation() {
		GeoPoint userPoint = CurrentLocation.getInstance().getUserGeoPoint();
		if (userPoint != null) {
			mapController.animateTo(userPoint);
			// Also stores the new centre in CurrentLocation as the view location.
			updateViewCenter();
		}
	}
	
	/**
	 * Treats a finished touch as a map move: it refreshes the subway zoom level, records the map
	 * centre and closes open balloons on a short tap. It returns false, so the MapView still gets
	 * every event and pans and zooms normally.
	 */
	private void setOnMoveListener() {
		
		mapView.setOnTouchListener(new View.OnTouchListener() {
			private float oldX, oldY, newX, newY;

			@Override
			public boolean onTouch(View v, MotionEvent event) {				
				int action = event.getAction();

				if (action == MotionEvent.ACTION_DOWN) {
					oldX = event.getX();
					oldY = event.getY();
				}
				if (action == MotionEvent.ACTION_UP) {
					/* behavior on map move */
					if(subwayStationsOverlay != null)
						subwayStationsOverlay.changeZoomLevel(mapView.getZoomLevel());
				   
					newX = event.getX();
				    newY = event.getY();



		            // Straight-line distance in pixels between the down and up points. For
		            // example, down at (100,100) and up at (110,110) gives about 14.1.
		            float dist = (float) Math.sqrt((newX - oldX) * (newX - oldX) + (newY - oldY) * (newY - oldY));

					// Records the centre now, and again one second later to pick up any movement
					// that continues after the finger lifts.
					updateViewCenter();
					
					new Handler().postDelayed(new Runnable() {
						
						@Override
						public void run() {
							//Update the view center again
							updateViewCenter();
							
						}
					}, 1000);
					
										
					// A move of at most 17 pixels counts as a tap. A tap while any of the four
					// balloon overlays has a touched balloon removes all balloon views from the
					// map and resets each of those overlays.
					if(dist <= 17 && (trafficOverlay.isBalloonTouched() || subwayStationsOverlay.isBalloonTouched() 
							|| parkingLotOverlay.isBalloonTouched() || bicycleStationsOverlay.isBalloonTouched())){					
						//Close balloons
						mapView.removeAllViews();
						subwayStationsOverlay.resetBalloonState();
						parkingLotOverlay.resetBalloonState();
						bicycleStationsOverlay.resetBalloonState();						
						trafficOverlay.resetBalloonState();
					}
					 
				}
				return false;
			}
		});
	}
	
	/**
	 * Every saved state is marked, so any later restore goes through the restart path in
	 * onRestoreInstanceState.
	 */
	protected void onSaveInstanceState(Bundle outState) {
		outState.putBoolean("EXIT_RESTORE_APP", true);
		super.onSaveInstanceState(outState);
	};
	
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		boolean restore = savedInstanceState.getBoolean("EXIT_RESTORE_APP");
		// On restore, broadcasts the logout action, which this activity also receives, and brings
		// RedirectActivity to the front, so the app restarts through it instead of resuming this
		// map.
		if(restore){
			Intent i = new Intent();
			i.setAction("exitLogoutIntent");
			sendBroadcast(i);
			Intent intent = new Intent(this, RedirectActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			startActivity(intent);
		}
		super.onRestoreInstanceState(savedInstanceState);
	};

	/**
	 * Converts the map centre from microdegrees to degrees. For example, -34603535 / 1E6 =
	 * -34.603535. The result is stored in CurrentLocation as the view location, separate from the
	 * user's own location.
	 */
	private void updateViewCenter() {
		
		//Update View point
		GeoPoint center = mapView.getMapCenter();
		CurrentLocation currentLocation = CurrentLocation.getInstance();
		Location location = new Location("");
        location.setLatitude(center.getLatitudeE6()/1E6);
        location.setLongitude(center.getLongitudeE6()/1E6);
        currentLocation.updateViewLocation(location);
		
		
		
		
	}

	/**
	 * Builds the single indeterminate loading dialog and registers the two receivers that show and
	 * hide it.
	 */
	private void initDialogBroadcast() {
		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage(getString(R.string.generic_loading_message));
		progressDialog.setIndeterminate(true);
		progressDialog.setCancelable(true);

		IntentFilter dismissDialogFilter = new IntentFilter();
		dismissDialogFilter.addAction("dismissLoadingPOIsDialog");
		this.registerReceiver(dismissDialogReceiver, dismissDialogFilter);

		IntentFilter showDialogFilter = new IntentFilter();
		showDialogFilter.addAction("showLoadingPOIsDialog");
		this.registerReceiver(showDialogReceiver, showDialogFilter);
	}

	/**
	 * Builds every overlay once. The marker overlays get a default drawable and the MapView, and
	 * the path overlays get only the MapView.
	 */
	private void initOverlays() {
		Drawable userReportPOI = getResources().getDrawable(
				R.drawable.user_report_map_icon);
		trafficOverlay = new TrafficItemOverlay(userReportPOI, mapView);

		
		
			
		Drawable bikeStationPOI = getResources().getDrawable(
				R.drawable.bike_station_pin_closed);
		bicycleStationsOverlay = new BicycleStationsOverlay(bikeStationPOI, mapView);
		
		bikePathsOverlay = new BikePathsOverlay(mapView);
		
		subwayPathOverlay = new SubwayPathOverlay(mapView);
		
		metrobusPathOverlay = new MetrobusPathOverlay(mapView);
		

		
						
		Drawable parkingLotIcon = getResources().getDrawable(R.drawable.parking_lot_pin_closed);
		parkingLotOverlay = new ParkingLotOverlay(parkingLotIcon, mapView);

		Drawable subwayPOI = getResources().getDrawable(
				R.drawable.parking_lot_pin_closed);
		subwayStationsOverlay = new SubwayStationsOverlay(subwayPOI, mapView);
		
		Drawable metrobusPOI = getResources().getDrawable(R.drawable.poi_metrobus);
		metrobusStationOverlay = new MetrobusStationsOverlay(metrobusPOI, mapView,this);
	}

	@Override
	protected void onStart() {
		
		super.onStart();
		
		findViewById(R.id.activity_map_waiting_location_toast).setVisibility(View.GONE);
		
		boolean startProvider = LocationService.getInstance().startProviders();
		if(!startProvider){
			//If no location provider could be started, send user to the OS location settings
			UIUtils.showSimpleCustomDialog(this, getString(R.string.activity_mapview_share_location),
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
			    			startActivityForResult(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), 0);									
						}
					});
		}else{
			Location userLocation = CurrentLocation.getInstance().getUserLocation();
			if(userLocation == null){
				findViewById(R.id.activity_map_waiting_location_toast).setVisibility(View.VISIBLE);
			}
		}

		// Starts the analytics session, which onStop ends.
		FlurryAgent.onStartSession(this, ExitApplication.getFlurryAPIKey());
		
		// Re-applies the filter so overlays, menu and service filter are rebuilt, for example once
		// pollingService has connected after the first call.
		setCurrentFilter(currentFilter);
				
	}

	protected void onResume() {
		mapView.invalidate();
		super.onResume();
	}
	
	@Override
	protected void onStop() {
		
		// Stops location updates while the activity is not visible; onStart starts the providers
		// again.
		LocationService.getInstance().stopCurrentProvider();
	
		super.onStop();
		
		FlurryAgent.onEndSession(this);
	}

	@Override
	protected boolean isRouteDisplayed() {
		// Required by MapActivity. No route is shown on this map.
		return false;
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = true;
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			
			if(currentFilter == FILTER_PARKING_LOT){
				setCurrentFilter(FILTER_TRAFFIC);
			}else{
				LocationService.getInstance().stopCurrentProvider();
				moveTaskToBack(true);								
			}
		} else if (keyCode == KeyEvent.KEYCODE_MENU) {
			doMenu();
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}	


	/**
	 * Applies a filter. It first resets all four header buttons to unselected and clickable,
	 * empties the overlay list except for the user location overlay, and removes all path lines
	 * and balloon views. Then the case for the filter adds that filter's overlay, lines, title and
	 * list-button target. Parking has no header button, so none is highlighted. Any id without a
	 * case, such as FILTER_NOTIFICATIONS, leaves only the user location on the map.
	 */
	private void setCurrentFilter(int filter) {
		trafficButton.setBackgroundResource(R.drawable.traffic_button_background);
		trafficButton.setClickable(true);
		
		subwayButton.setBackgroundResource(R.drawable.subway_button_background);
		subwayButton.setClickable(true);
		
		bikeButton.setBackgroundResource(R.drawable.bike_button_background);
		bikeButton.setClickable(true);
		
		metrobusButton.setBackgroundResource(R.drawable.header_metrobus_off);
		metrobusButton.setClickable(true);
		currentFilter = filter;
		
		// Runs after currentFilter is updated, because loadMenuItems picks its items from
		// getCurrentFilter.
		loadMenuItems();
		
		if (mapOverlays.contains(myLocationOverlay)) {

			int index = mapOverlays.indexOf(myLocationOverlay);

			Overlay overlayUserLocation = mapOverlays.get(index);
			mapOverlays.clear();
			mapOverlays.add(overlayUserLocation);

		} else {
			mapOverlays.clear();
		}
		
		
		//Remove all path lines; the selected filter adds its own below
		bikePathsOverlay.removeLines();
		subwayPathOverlay.removeLines();
		metrobusPathOverlay.removeLines();

		
		//indico el filtro que esta aplicado al servicio que genera las notificaciones
		if(pollingService != null){
			pollingService.setCurrentFilter(filter);
		}
		
		// Removes open balloon views so none from the previous filter stays on screen.
		mapView.removeAllViews();
		mapView.invalidate();
		
		
		closeOptionsMenu();
		
		switch (filter) {
		case FILTER_TRAFFIC:
			trafficButton.setBackgroundResource(R.drawable.traffic_button_selected);
			trafficButton.setClickable(false);
			
			headerTitle.setText(R.string.header_traffic_title);
			setListButtonClick(FILTER_TRAFFIC);
			
			mapOverlays.add(trafficOverlay);
			
			
			break;
		case FILTER_SUBWAY:
			subwayButton.setBackgroundResource(R.drawable.subway_button_selected);
			subwayButton.setClickable(false);
			
			headerTitle.setText(R.string.header_subway_title);
			setListButtonClick(FILTER_SUBWAY);			
								
			 			
			mapOverlays.add(subwayStationsOverlay);			
			subwayPathOverlay.addLines();
			
			break;
		case FILTER_BIKE:
			
			bikeButton.setBackgroundResource(R.drawable.bike_button_selected);
			bikeButton.setClickable(false);
			
			headerTitle.setText(R.string.header_bikepath_title);			
			setListButtonClick(FILTER_BIKE);
			
			mapOverlays.add(bicycleStationsOverlay);
			
			
			
			bikePathsOverlay.addLines();
			break;				
		case FILTER_PARKING_LOT:
			headerTitle.setText(R.string.header_parking_lot_title);
			setListButtonClick(FILTER_PARKING_LOT);
			
						
			mapOverlays.add(parkingLotOverlay);
			
			break;

		case FILTER_METROBUS:
			metrobusButton.setBackgroundResource(R.drawable.header_metrobus_on);
			metrobusButton.setClickable(false);
			
			headerTitle.setText(R.string.header_metrobus_title);
			// Clears any station code left from an earlier selection each time the metrobus filter
			// is chosen.
			MapViewActivity.FILTER_METROBUS_STATIONCODE = null;
			setListButtonClick(FILTER_METROBUS);
			
			mapOverlays.add(metrobusStationOverlay);			
			metrobusPathOverlay.addLines();			
			break;

		
		
		
		default:
			break;
		}


		
	}
	
	/**
	 * Rebinds the list button for the given filter. Metrobus opens MetrobusListActivity with
	 * request code 1, and the other filters open FilterListActivity with request code 0. Both pass
	 * the filter id as the list type.
	 */
	protected void setListButtonClick( final int filterType ){
		listButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
								
				if(filterType == FILTER_METROBUS) {
					
					final Intent intent = new Intent(MapViewActivity.this, MetrobusListActivity.class);
			        
					intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
					intent.putExtra(FilterListActivity.LIST_TYPE_KEY, filterType);
					startActivityForResult(intent, 1);
				} else {
					final Intent intent = new Intent(MapViewActivity.this, FilterListActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
					intent.putExtra(FilterListActivity.LIST_TYPE_KEY, filterType);
					startActivityForResult(intent, 0);
				}		
			}
		});	
	}
	
	/**
	 * Opens the metrobus list the same way as the list button's metrobus branch, but with
	 * FilterListActivity.TYPE_METROBUS as the list type.
	 */
	public void startMetrobusListActivity() {
		final Intent intent = new Intent(MapViewActivity.this, MetrobusListActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		intent.putExtra(FilterListActivity.LIST_TYPE_KEY, FilterListActivity.TYPE_METROBUS);
		intent.putExtra(FILTER_METROBUS_STATIONCODE, FILTER_METROBUS_STATIONCODE);
		startActivityForResult(intent, 1);
		
	}
	
	
	/**
	 * Entry point from the report menu item. A logged-in user goes straight to the profile check.
	 * Otherwise the user is sent to login if already registered, or to registration if not.
	 */
	private void createReport(){
		boolean logged = PersistenceService.isLogged();
		if(logged){
			checkProfileAndRedirect();
		}else{
			Intent intent = new Intent();
			if(PersistenceService.isRegistered()){
				intent.setClass(this, LoginTypeActivity.class);
			}else{
				intent.setClass(this, RegisterTypeActivity.class);
			}			
			startActivity(intent);
		}
	}
	
	/**
	 * Decides where a report starts. A user who can report picks a location first when there is no
	 * fix, or goes to UserReportActivity with the current point in degrees. A user who cannot
	 * report is sent to the profile screen, unless a profile update is already in progress, in
	 * which case a toast is shown.
	 */
	public void checkProfileAndRedirect(){
		
		User user = PersistenceService.getUser();				
		if(user.canReport()){
			Intent intent ;
			if(CurrentLocation.getInstance().getUserLocation() == null){
				intent = new Intent(MapViewActivity.this, SelectLocationActivity.class);
				intent.putExtra("setActivityResult", false);
			}else{
				intent = new Intent(MapViewActivity.this,UserReportActivity.class);
				GeoPoint userGeoPoint = CurrentLocation.getInstance().getUserGeoPoint();
				if(userGeoPoint != null){
					LocationService locationService = LocationService.getInstance();
					intent.putExtra("reportLatitude",locationService.toDegrees(userGeoPoint.getLatitudeE6()));
					intent.putExtra("reportLongitude",locationService.toDegrees(userGeoPoint.getLongitudeE6()));
				}
			}			
			startActivityForResult(intent, 0);					
		}else if(!updatingProfile){
			Intent intent = new Intent(this, UserProfileActivity.class);
			startActivityForResult(intent, 0);
		}else {
			ToastUtils.showToast(R.string.activity_user_profile_updating);
		}		
		
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Every result first rebuilds the current filter, because overlays and balloons may have
		// changed while the other screen was open.
		setCurrentFilter(currentFilter);
		
		switch (resultCode) {
		case UserProfileActivity.RESULT_CODE_UPDATING_PROFILE:
			updatingProfile = true;
			break;
		case 7865:
			updatingProfile = false;
			break;
		case RESULT_FILTER_CHANGED:
			
			Bundle extras = data.getExtras();
			if(extras != null){
				// getInt returns 0, the traffic filter, when the key is missing.
				int filter = extras.getInt(CURRENT_FILTER_KEY);
				setCurrentFilter(filter);
			}			
			
			
			break;

		default:
			break;
		}
		
	    					    		
    }
	
	public int getCurrentFilter() {
		return currentFilter;
	}

	
	/**
	 * Builds the popup items for the current filter. Traffic and parking get report and parking,
	 * bike and subway get timetable plus service or prices, and metrobus gets services. Every
	 * filter also gets location and more, giving four items, or three for metrobus. Items are
	 * replaced only while the menu is hidden, and a failure is shown in an alert with the
	 * exception message.
	 */
	private void loadMenuItems() {
		final ArrayList<CustomMenuItem> menuItems = new ArrayList<CustomMenuItem>();

		
		if( getCurrentFilter() == FILTER_TRAFFIC || getCurrentFilter() == FILTER_PARKING_LOT) {
			CustomMenuItem cmi = new CustomMenuItem();
			cmi.setCaption(getString(R.string.menu_traffic_user_report));			
			cmi.setImageResourceId(R.drawable.nmenu_user_report_off);
			cmi.setImageResourceIdFocus(R.drawable.nmenu_user_repor);
			cmi.setId(R.id.menu_traffic_report);
			menuItems.add(cmi);
			
			CustomMenuItem cmi1 = new CustomMenuItem();
			cmi1.setCaption(getString(R.string.menu_parking_lot));
			cmi1.setImageResourceId(R.drawable.nmenu_parking_lot_off);
			cmi1.setImageResourceIdFocus(R.drawable.nmenu_parking_lot);
			cmi1.setId(R.id.menu_parking_lot);
			menuItems.add(cmi1);
		}
		
		if( getCurrentFilter() == FILTER_BIKE ) {			
			
			CustomMenuItem cmi = new CustomMenuItem();
			cmi.setCaption(getString(R.string.menu_timesheet));
			cmi.setImageResourceId(R.drawable.nmenu_hour_off);
			cmi.setImageResourceIdFocus(R.drawable.nmenu_hour);
			cmi.setId(R.id.menu_bicycle_timesheep);
			menuItems.add(cmi);
			
			CustomMenuItem cmi1 = new CustomMenuItem();
			cmi1.setCaption(getString(R.string.menu_service));			
			cmi1.setImageResourceId(R.drawable.nmenu_service_off);
			cmi1.setImageResourceIdFocus(R.drawable.nmenu_service);
			cmi1.setId(R.id.menu_bicycle_service);
			menuItems.add(cmi1);
		}
		
		if( getCurrentFilter() == FILTER_SUBWAY ){			
						
			CustomMenuItem cmi = new CustomMenuItem();
			cmi.setCaption(getString(R.string.menu_timesheet));
			cmi.setImageResourceId(R.drawable.nmenu_hour_off);
			cmi.setImageResourceIdFocus(R.drawable.nmenu_hour);
			cmi.setId(R.id.menu_subway_timesheep);
			menuItems.add(cmi);
			
			CustomMenuItem cmi1 = new CustomMenuItem();
			cmi1.setCaption(getString(R.string.menu_subway_prices));
			cmi1.setImageResourceId(R.drawable.nmenu_price_off);
			cmi1.setImageResourceIdFocus(R.drawable.nmenu_price);
			cmi1.setId(R.id.menu_subway_prices);
			menuItems.add(cmi1);
		}
		
		if( getCurrentFilter() == FILTER_METROBUS ){			
						
			CustomMenuItem cmi = new CustomMenuItem();
			cmi.setCaption(getString(R.string.metrobus_servicios));			
			cmi.setImageResourceId(R.drawable.nmenu_service_off);
			cmi.setImageResourceIdFocus(R.drawable.nmenu_service);
			cmi.setId(R.id.menu_metrobus_service);
			menuItems.add(cmi);						
		}
		
		
		CustomMenuItem cmi = new CustomMenuItem();
		cmi.setCaption(getString(R.string.header_location_title));
		cmi.setImageResourceId(R.drawable.nmenu_position_off);
		cmi.setImageResourceIdFocus(R.drawable.nmenu_position);
		cmi.setId(R.id.menu_location);
		menuItems.add(cmi);
		
		CustomMenuItem cmi1 = new CustomMenuItem();
		cmi1.setCaption(getString(R.string.header_more_title));
		cmi1.setImageResourceId(R.drawable.nmenu_more_off);
		cmi1.setImageResourceIdFocus(R.drawable.nmenu_more);
		cmi1.setId(R.id.menu_more);
		menuItems.add(cmi1);

		
		if (!mMenu.isShowing()) {
			try{
				mMenu.setMenuItems(menuItems);
			}catch(Exception e){
				AlertDialog.Builder alert = new AlertDialog.Builder(this );
				alert.setTitle("Hubo un problema al generar el menu!");
				alert.setMessage(e.getMessage());
				alert.show();
			}
		}
	}	
	
	/**
	 * Toggles the custom popup, anchored to the header view.
	 */
	private void doMenu() {
		if (mMenu.isShowing()) {
			mMenu.hide();
		} else {
			mMenu.show(findViewById(R.id.activity_map_view_header));
		}
	}
	
	/**
	 * Reloads the menu items and, if the popup is open, hides and shows it again so it is
	 * positioned against the header in the new configuration.
	 */
	private void refreshMenu(){
		loadMenuItems();
		if (mMenu.isShowing()) {
			mMenu.hide();
			mMenu.show(findViewById(R.id.activity_map_view_header));
		}
	}

	
}
