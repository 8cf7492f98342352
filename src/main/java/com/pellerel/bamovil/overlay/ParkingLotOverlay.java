/*
 * Shows each lot from ParkingLotRegistry as a pin whose image follows its state, and on a tap
 * opens a balloon view with street, capacity and price. Registry changes post a message, and
 * handleMessage rebuilds the parallel lists mOverlays and parkingLots. It then removes all cached
 * balloons from the map and reopens the balloon of the lot whose id equals openBalloonId. Balloons
 * are child views of the MapView, cached by item index. resetBalloonState makes onTap ignore one
 * tap within about a second.
 */
package com.pellerel.bamovil.overlay;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.ItemizedOverlay;
import com.google.android.maps.MapView;
import com.google.android.maps.OverlayItem;
import com.pellerel.bamovil.R;
import com.pellerel.bamovil.activity.ExitApplication;
import com.pellerel.bamovil.registry.ParkingLotRegistry;
import com.pellerel.bamovil.service.LocationService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import model.ParkingLot;

public class ParkingLotOverlay extends ItemizedOverlay<OverlayItem> {
    private ArrayList<OverlayItem> mOverlays = new ArrayList<OverlayItem>();
	private final MapView mapView;
    private ArrayList<ParkingLot> parkingLots = new ArrayList<ParkingLot>();
    /**
     * When true, the next onTap shows nothing, returns false and clears the flag;
     * resetBalloonState sets it and clears it again after 1000 ms.
     */
    private boolean currentBalloonClosed;
    private boolean balloonTouched;
    /**
     * Keyed by item index, so the cache is cleared on every rebuild, when an index may point at
     * another lot.
     */
    private Map<Integer, View> balloons =  new HashMap<Integer, View>();
    /**
     * Id of the lot whose balloon is open, 0 meaning none; it survives rebuilds so the balloon can
     * be reopened, and it is set only once the balloon has been laid out.
     */
    private long openBalloonId = 0;
	
    private DataSetObserver observer;

    public ParkingLotOverlay(Drawable defaultMarker, MapView mapView) {
		super(boundCenterBottom(defaultMarker));
		this.mapView = mapView;
		populate();
		populateMap();
		ParkingLotRegistry.getInstance().registerObserver(observer = new DataSetObserver() {
			@Override
            public void onChanged() {
				populateMap();
				super.onChanged();
            }
		});
	}
    
    private synchronized void populateMap() {
        Message message = handler.obtainMessage();
    	handler.sendMessage(message);
    }
	
	@Override
    protected OverlayItem createItem(int i) {
        return mOverlays.get(i);
    }
    
    @Override
	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
		super.draw(canvas, mapView, false);
	}

    @Override
    public int size() {
        return mOverlays.size();
    }
    
    /**
     * Declared after the constructor but, like every field initializer, created before the
     * constructor body runs, so populateMap at construction can post to it.
     */
    private final Handler handler = new Handler() {
		@Override
        public void handleMessage(Message msg) {
			
			mOverlays.clear();
	    	parkingLots.clear();
			List<ParkingLot> all  = ParkingLotRegistry.getInstance().getAll();
			for (Iterator<ParkingLot> iterator = all.iterator(); iterator.hasNext();) {
				ParkingLot parkingLot = iterator.next();
				addOverlay(parkingLot);
			}
			
			populate();
			
			// Every cached balloon leaves the map, since after the rebuild an index may name a
			// different lot.
			for (View view : balloons.values()) {
				mapView.removeView(view);
			}
			balloons.clear();
			Integer balloonIndex = null;
			// The open balloon is found again by id, not by index, since indexes can change on a
			// rebuild.
			for (ParkingLot poi : parkingLots) {
				if (poi!= null && poi.getId() == openBalloonId) {
					balloonIndex = parkingLots.indexOf(poi);
				}
			}
			// The balloon is reopened only while this overlay is still on the map; otherwise
			// openBalloonId keeps its value.
			if (balloonIndex != null && mapView.getOverlays().contains(ParkingLotOverlay.this)) {
				showBalloon(balloonIndex);
			}
			if (balloonIndex == null) {
				openBalloonId = 0;
			}
			
			mapView.invalidate();
		}
	};
    
    @Override
	protected synchronized boolean onTap(int index) {
    	boolean onTapResult = false;
    	// A tap right after resetBalloonState is consumed here once and returns false, so it
    	// neither opens a balloon nor counts as handled.
    	if (currentBalloonClosed) {
    		currentBalloonClosed = false;
		}
    	else {
    		showBalloon(index);
    		onTapResult = true;
		}
    	return onTapResult;
	}
    
    private void showBalloon(int index) {
    	final ParkingLot parkingLot = parkingLots.get(index);
    	final OverlayItem overlayItem = mOverlays.get(index);
    	View balloon = balloons.get(index);
    	if (balloon == null) {
    		balloon = createParkingBalloon(parkingLot, overlayItem);
    		balloons.put(index, balloon);
		}
    	final View finalBalloon = balloon;
    	int indexOfChild = mapView.indexOfChild(finalBalloon);
		// Removing every child keeps at most one balloon on the map; it also removes any other
		// child view of the MapView.
		mapView.removeAllViews();
    	// If the balloon was already showing, the tap closes it: it stays removed and
    	// openBalloonId returns to 0.
    	if (indexOfChild >= 0) { //máscara para el caso que el globo ya esté abierto
    		openBalloonId = 0;
		}
    	else {
			MapView.LayoutParams mapParams = new MapView.LayoutParams(
                MapView.LayoutParams.WRAP_CONTENT,
                MapView.LayoutParams.WRAP_CONTENT,
                overlayItem.getPoint(), 
                0, 0,
                MapView.LayoutParams.BOTTOM_CENTER);
    		mapParams.mode = MapView.LayoutParams.MODE_MAP;
			mapView.addView(finalBalloon, mapParams);
			
			// Reopening the balloon of the lot already marked open, as after a rebuild, skips
			// re-centring the map.
			if (openBalloonId != parkingLot.getId()) {
				finalBalloon.getViewTreeObserver().addOnGlobalLayoutListener (new ViewTreeObserver.OnGlobalLayoutListener() {
					
					// The flag limits the move to the first layout, after which the listener
					// removes itself.
					boolean showBalloon = true;
					
					@Override
					public void onGlobalLayout() {
						if (showBalloon) {
							GeoPoint geoPoint = overlayItem.getPoint();
							Point poiPoint = new Point ();
							mapView.getProjection().toPixels(geoPoint, poiPoint);
							// The target is lifted by half the balloon height so the balloon
							// itself is centred: a pin at pixel y 400 with a 200 px tall balloon
							// gives y 300, the middle of a balloon spanning 200 to 400.
							poiPoint.set(poiPoint.x, poiPoint.y - finalBalloon.getHeight() / 2);
							GeoPoint point = mapView.getProjection().fromPixels(poiPoint.x, poiPoint.y);
							mapView.getController().animateTo(point);
							openBalloonId = parkingLot.getId();
							currentBalloonClosed = false;
							showBalloon = false;
							finalBalloon.getViewTreeObserver().removeGlobalOnLayoutListener(this);
						}
					}
				});
			}
			
			View imageView = finalBalloon.findViewById(R.id.map_balloon_img);
			setOnTouchBalloon(imageView);
    	}
	}
    
    private void setOnTouchBalloon(View view) {
    	view.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					balloonTouched = true;
					break;

				}
				// Returning false leaves the touch unconsumed, so it still reaches the other
				// handlers; only ACTION_DOWN is recorded.
				return false;
			}
		});
    }
    
    public boolean isBalloonTouched() {
    	return balloonTouched;
    }
    
    /**
     * new Handler() binds to the calling thread's Looper, so this must run on a thread that has
     * one, such as the main thread.
     */
    public void resetBalloonState() {
    	currentBalloonClosed = true;
    	balloonTouched = false;
    	openBalloonId = 0;
    	new Handler().postDelayed(new Runnable() {
			
			@Override
			public void run() {
				currentBalloonClosed = false;
			}
		}, 1000);
    }
    
    /**
     * inflate with a root attaches the layout to the new LinearLayout and returns that root, so
     * the returned wrapper holds every view looked up below.
     */
    private View createParkingBalloon(ParkingLot parkingLot, OverlayItem item) {
    	LinearLayout layout = new LinearLayout(mapView.getContext());
		layout.setVisibility(View.VISIBLE);
		
		LayoutInflater inflater = (LayoutInflater)mapView.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    	View view = inflater.inflate(R.layout.map_balloon_parking_lot, layout);

		TextView streetInfo = (TextView) view.findViewById(R.id.map_balloon_parking_lot_street_info);
		ImageView capacityImg = (ImageView) view.findViewById(R.id.map_balloon_parking_lot_capacity_img);
		TextView capacityTxtView = (TextView) view.findViewById(R.id.map_balloon_capacity);
		TextView price = (TextView) view.findViewById(R.id.map_balloon_price);
		TextView carsText = (TextView) view.findViewById(R.id.map_balloon_parking_lot_cars_text);
    	View priceContainer = view.findViewById(R.id.map_balloon_parking_price_container);
    	
    	carsText.setVisibility(View.VISIBLE);
    	String tmpStreetInfo = parkingLot.getStreetInfo();
    	if (parkingLot.getCorner()!= null) {
    		tmpStreetInfo = ExitApplication.get().getString(R.string.street_and_corner, parkingLot.getStreetInfo(), parkingLot.getCorner());
		}
    	streetInfo.setText(tmpStreetInfo);
    	capacityImg.setImageDrawable(getCapacityDrawable(parkingLot.getState(), false));
    	
    	StringBuffer capacityBuffer = new StringBuffer();
    	// These state checks are case-sensitive: noInfo hides the price block and closed shows a
    	// closed text; any other state shows the available places, as in "12 " followed by the
    	// places string.
    	if (parkingLot.getState().equals("noInfo")) {
    		priceContainer.setVisibility(View.GONE);
    		capacityBuffer.append(ExitApplication.get().getString(R.string.parking_lot_amount_no_info));
		}
    	else if(parkingLot.getState().equals("closed")) {
    		capacityBuffer.append(ExitApplication.get().getString(R.string.parking_lot_closed));
		}
    	else {
    		capacityBuffer.append(parkingLot.getAvailablePlaces());
	    	capacityBuffer.append(" ");
	    	capacityBuffer.append(ExitApplication.get().getString(R.string.parking_lot_text_places));
    	}
		capacityTxtView.setText(capacityBuffer.toString());
		
		StringBuffer priceBuffer = new StringBuffer("");
		// A rate of 0 stands for no price information and also hides the cars text; otherwise the
		// text is " $", the rate as String.valueOf renders it, a space and the per-hour string.
		if (parkingLot.getRatePerHour() == 0) {
			priceBuffer.append(ExitApplication.get().getString(R.string.parking_lot_no_info));
			carsText.setVisibility(View.GONE);
		}
		else {
			priceBuffer.append(" $");
			priceBuffer.append(String.valueOf(parkingLot.getRatePerHour()));
			priceBuffer.append(" ");
			priceBuffer.append(ExitApplication.get().getString(R.string.parking_lot_per_hour));
		}
		price.setText(priceBuffer.toString());

		return layout;
	}
    
    /**
     * Each lot and its item are appended together, keeping the same index in both lists for onTap
     * and showBalloon.
     */
    public synchronized void addOverlay(ParkingLot parkingLot) {
		GeoPoint geoPoint = LocationService.getInstance().getGeoPoint(parkingLot.getLatitude(), parkingLot.getLongitude());
		OverlayItem overlayItem = new OverlayItem(geoPoint, "", "");
		overlayItem.setMarker(boundCenterBottom(getCapacityDrawable(parkingLot.getState(), true)));
		parkingLots.add(parkingLot);
		mOverlays.add(overlayItem);
	}
    
    /**
     * Matches the state ignoring case and picks the pin image for markers or the circle image for
     * the balloon; any other value, null included, falls to the closed images.
     */
    private Drawable getCapacityDrawable(String state, boolean forPin) {
    	int drawableId = -1; 
    	if ("lowCapacity".equalsIgnoreCase(state)) {
    		if (forPin) {
    			drawableId = R.drawable.parking_lot_pin_low_capacity;
    		}
    		else {
    			drawableId = R.drawable.parking_lot_circle_low_capacity;
    		}
		}
    	else if ("middleCapacity".equalsIgnoreCase(state)) {
    		if (forPin) {
    			drawableId = R.drawable.parking_lot_pin_middle_capacity; 
    		}
    		else {
    			drawableId = R.drawable.parking_lot_circle_middle_capacity; 
    		}
    	}
    	else if ("highCapacity".equalsIgnoreCase(state)) {
    		if (forPin) {
    			drawableId = R.drawable.parking_lot_pin_high_capacity; 
    		}
    		else {
    			drawableId = R.drawable.parking_lot_circle_high_capacity; 
    		}
    	}
    	else if ("noInfo".equalsIgnoreCase(state)) {
    		if (forPin) {
    			drawableId = R.drawable.parking_lot_pin_no_info;
    		}
    		else {
    			drawableId = R.drawable.parking_lot_circle_no_info;
    		}
    	}
    	else {
    		if (forPin) {
    			drawableId = R.drawable.parking_lot_pin_closed;
    		}
    		else {
    			drawableId = R.drawable.parking_lot_circle_closed;
    		}
    	}
    	
    	return mapView.getContext().getResources().getDrawable(drawableId);
    }

    /** Unregisters from the registry, so a destroyed screen does not keep this overlay. */
    public void onDestroy() {
        ParkingLotRegistry.getInstance().unregisterObserver(observer);
    }
}
