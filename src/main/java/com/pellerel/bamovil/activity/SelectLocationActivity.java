/*
 * Shows a map on which the user long-presses to choose a location, whose coordinates are then
 * returned as an activity result or passed on to open UserReportActivity. A touch listener records
 * the pressed map point on ACTION_DOWN, and the gesture overlay's long-press handler reads that
 * shared currentPoint to build the intent. Optional extras preset the mode and place a marker at
 * an existing report position.
 */
package com.pellerel.bamovil.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapController;
import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;
import com.pellerel.bamovil.R;
import com.pellerel.bamovil.overlay.MapGestureDetectorOverlay;
import com.pellerel.bamovil.overlay.ReportOverlay;
import com.pellerel.bamovil.service.LocationService;
import com.pellerel.bamovil.util.UIUtils;

import java.util.List;

/**
 * 
 * 
 * This Activity has been implemented because is necessary to open the 
 * Register/Report activity when we need the user to select an address
 * 
 */
public class SelectLocationActivity extends com.google.android.maps.MapActivity{

	private MapController mapController;

	private LocationService locationService;

	private MapView mapView;
	
	private GeoPoint currentPoint;
	
	public static final String SET_ACTIVITY_RESULT = "setActivityResult";

	public static final String STREET_NAME = "streetName";
	public static final String REPORT_LATITUDE = "reportLatitude";
	public static final String REPORT_LONGITUDE = "reportLongitude";

	//this attribute is used to know which screen opened this activity
	private boolean setActivityResult = true;
	
	private TextView headerTitle;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_location);

		//init header
		headerTitle = (TextView)findViewById(R.id.header_text);
		headerTitle.setText(R.string.header_report_title);
		
		mapView = (MapView)findViewById(R.id.mapview);
		mapController = mapView.getController();
		locationService = LocationService.getInstance();

		List<Overlay> overlays = mapView.getOverlays();

		Bundle extras = getIntent().getExtras();
		if (extras != null){
			// Missing extras keep the defaults: result mode on and coordinates 0. With latitude 0
			// and longitude 0 no marker is added and the map is not moved; any nonzero value in
			// either one shows the marker.
			setActivityResult = extras.getBoolean(SET_ACTIVITY_RESULT, true);
			double latitude = extras.getDouble(REPORT_LATITUDE, 0);
			double longitude = extras.getDouble(REPORT_LONGITUDE, 0);
			if (0 != latitude || 0 != longitude){
				GeoPoint geoPoint = locationService.getGeoPoint(latitude, longitude);
				overlays.add(new ReportOverlay(geoPoint));
				mapController.animateTo(geoPoint);
			}
		}


		overlays.add(new MapGestureDetectorOverlay(gestureListener));


		// Returning false leaves the event unconsumed so the map still pans and the gesture
		// overlay still sees it; ACTION_DOWN arrives before the long-press fires, so currentPoint
		// is set by the time onLongPress reads it.
		mapView.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				if(event.getAction() == MotionEvent.ACTION_DOWN) {	 
					currentPoint = mapView.getProjection().fromPixels((int) event.getX(), (int) event.getY());
				}
				return false;
			}
		});
		
		//click listener for ZOOM IN button 
		findViewById(R.id.activity_map_zoom_in).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				mapController.zoomIn();
			}
		});

		//click listener for ZOOM OUT button 
		findViewById(R.id.activity_map_zoom_out).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				mapController.zoomOut();
			}
		});
	}
	
	

	@Override
	protected void onStart() {
		super.onStart();
		// Shown on every onStart, so the instructions reappear each time the screen becomes
		// visible again.
		UIUtils.showSimpleDialog(this, getString(R.string.activity_select_location), true);
	}


	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {

		boolean result = true;
		// The menu key re-shows the instructions and the event is reported as handled; other keys
		// get the default handling.
		if (keyCode == KeyEvent.KEYCODE_MENU) {
			UIUtils.showSimpleDialog(this, getString(R.string.activity_select_location), true);
		}else{
			result = super.onKeyUp(keyCode, event);
		}

		return result;
	}

	/**
	 * custom implementation of onLongPress() from GestureDetector
	 */
	private GestureDetector.OnGestureListener gestureListener = new GestureDetector.OnGestureListener() {

		// The point's E6 latitude and longitude are passed through locationService.toDegrees and
		// stored under the REPORT_LATITUDE and REPORT_LONGITUDE keys, the same keys read from the
		// extras in onCreate.
		public void onLongPress(MotionEvent e) {
			//when the user selects a location an Intent is created, used either as the activity result or to open the UserReportActivity
			Intent intent = new Intent();
			intent.putExtra(REPORT_LATITUDE, locationService.toDegrees(currentPoint.getLatitudeE6()));
			intent.putExtra(REPORT_LONGITUDE, locationService.toDegrees(currentPoint.getLongitudeE6()));

			
			//the intent is used to setResult (used for reports)
			if (setActivityResult){
				// The result code is 0; in result mode the screen finishes, while in the other
				// mode it stays open beneath UserReportActivity.
				setResult(0, intent);
				finish();
			}else{
				intent.setClass(SelectLocationActivity.this, UserReportActivity.class);
				startActivity(intent);
			}
			
		}

		public boolean onDown(MotionEvent arg0) {
			return false;
		}

		public boolean onFling(MotionEvent arg0, MotionEvent arg1, float arg2,float arg3) {
			return false;
		}

		public boolean onScroll(MotionEvent arg0, MotionEvent arg1, float arg2,float arg3) {
			return false;
		}

		public void onShowPress(MotionEvent arg0) {
		}

		public boolean onSingleTapUp(MotionEvent arg0) {
			return false;
		}

	};



	/**
	 * Required by the maps MapActivity base class; this screen never shows a route.
	 */
	@Override
	protected boolean isRouteDisplayed() {
		return false;
	}
	
}
