/*
 * Shows bicycle stations from the registry as capacity-coloured pins and opens at most one info
 * balloon above a tapped pin. Construction and every registry change post a message to the
 * handler, which rebuilds the parallel station and item lists, calls populate(), drops the cached
 * balloons and reopens the balloon that was open, matched by station name. Taps go through onTap
 * to showBalloon, which builds or reuses a balloon view, toggles it, and pans the map after
 * layout.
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
import com.pellerel.bamovil.registry.BicycleStationRegistry;
import com.pellerel.bamovil.service.LocationService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import model.BicycleStation;

public class BicycleStationsOverlay extends ItemizedOverlay<OverlayItem> {
	
    /**
     * Items and stations are parallel lists: the item at index i is the pin for the station at
     * index i, and createItem, showBalloon and the handler rely on that pairing.
     */
    private ArrayList<OverlayItem> mOverlays = new ArrayList<OverlayItem>();
    private ArrayList<BicycleStation> stations = new ArrayList<BicycleStation>();
    /**
     * Cache of built balloon views keyed by item index. It is emptied on every refresh, since the
     * same index may then belong to another station.
     */
    private Map<Integer, View> balloons = new HashMap<Integer, View>();
    /**
     * Name of the station whose balloon is open. The handler uses it to reopen that balloon after
     * a refresh, and showBalloon skips the pan when the name already matches.
     */
    private String openBalloonName;

    private final MapView mapView;
    /**
     * While true, onTap swallows the next tap instead of opening a balloon. resetBalloonState sets
     * it, and that tap or a timer one second later clears it.
     */
    private boolean currentBalloonClosed;
    private boolean balloonTouched;
    
    private DataSetObserver observer;

    public BicycleStationsOverlay(Drawable defaultMarker, MapView mapView) {
        super(boundCenterBottom(defaultMarker));
        this.mapView = mapView;
        // Both lists are still empty here, so the overlay starts with no items; the real ones
        // arrive when the posted message is handled. The handler field is already set because
        // field initializers run before the constructor body.
        this.populate();
        populateMap();

        BicycleStationRegistry.getInstance().registerObserver(observer = new DataSetObserver() {

            @Override
            public void onChanged() {
                // The rebuild is posted rather than run here, so it happens on the handler's
                // thread whatever thread the registry notifies on.
                populateMap();
                super.onChanged();
            }
        });
    }

    private void populateMap() {
        Message message = handler.obtainMessage();
        handler.sendMessage(message);
    }

    @Override
    protected OverlayItem createItem(int i) {
        return mOverlays.get(i);
    }

    @Override
    public void draw(Canvas canvas, MapView mapView, boolean shadow) {
        // Passes false for shadow in every pass, so the superclass never draws marker shadows.
        super.draw(canvas, mapView, false);
    }

    @Override
    public int size() {
        return mOverlays.size();
    }

    @Override
    protected synchronized boolean onTap(int index) {
        boolean result = false;
        if (currentBalloonClosed) {
            currentBalloonClosed = false;
        } else {
            showBalloon(index);
            result = true;
        }
        return result;
    }

    private void showBalloon(int index) {
        if (mOverlays.size() > index) {
            final BicycleStation station = stations.get(index);
            final OverlayItem overlayItem = mOverlays.get(index);
            View balloon = balloons.get(index);
            if (balloon == null) {
                balloon = createStationBalloon(station, overlayItem);
                balloons.put(index, balloon);
            }
            /*
             Remove any previous balloon that may be in the map view
             Verify that the balloon to be showed is already in the map view or not.
             */
            int existingBalloonIndex = mapView.indexOfChild(balloon);
            // Removes every child view of the map, so at most one balloon is shown. A balloon that
            // was already there counts as tapped again and stays closed.
            mapView.removeAllViews();
            if (existingBalloonIndex >= 0) {
                openBalloonName = null;
            } else {
                //The current balloon is not in the map view. Add it to the current view.

            	final View finalBalloon = balloon;
                
                MapView.LayoutParams params = new MapView.LayoutParams(MapView.LayoutParams.WRAP_CONTENT,
                        MapView.LayoutParams.WRAP_CONTENT, overlayItem.getPoint(),
                        0, 0, MapView.LayoutParams.BOTTOM_CENTER);
                // MODE_MAP ties the balloon to the item's geographic point, with its bottom centre
                // on that point, so the balloon moves with the map.
                params.mode = MapView.LayoutParams.MODE_MAP;
                mapView.addView(finalBalloon, params);

                if (openBalloonName == null || !openBalloonName.equals(station.getName())) {
                    // The balloon height is known only after layout, so the pan waits for the
                    // first global layout. The flag makes the pan run once, and the listener then
                    // removes itself.
                    finalBalloon.getViewTreeObserver().addOnGlobalLayoutListener(
                        new ViewTreeObserver.OnGlobalLayoutListener() {
                            boolean showBalloon = true;
                            @SuppressWarnings("deprecation")
							@Override
                            public void onGlobalLayout() {
                                if (showBalloon) {
                                    GeoPoint geopoint = overlayItem.getPoint();
                                    Point point = new Point();
                                    mapView.getProjection().toPixels(geopoint, point);
                                    
                                    // Moving the target up by half the balloon height centres the
                                    // balloon instead of the pin. Example: a pin at y=400 and a
                                    // balloon height of 200 give a target of y=300, the balloon's
                                    // middle, since the balloon spans 200 to 400 above the pin.
                                    point.set(point.x, point.y-(finalBalloon.getHeight()/2));
                                    geopoint = mapView.getProjection().fromPixels(point.x, point.y);
                                    mapView.getController().animateTo(geopoint);
                                    openBalloonName = station.getName();

                                    currentBalloonClosed = false;
                                    showBalloon = false;
                                    finalBalloon.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                                }
                            }
                        });
                }

                // The touch listener is attached only when the balloon is added to the map.
                setOnTouchBalloon(balloon.findViewById(R.id.map_balloon_img));
            }
        }
    }
    
    private void setOnTouchBalloon(View balloon){
    	balloon.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
            	// Only the press is recorded, and returning false lets the touch still reach the
            	// map and other listeners.
            	if (motionEvent.getAction() == MotionEvent.ACTION_DOWN){
            		balloonTouched = true;
            	}
            	return false;
            }
        });
    }
    
    public boolean isBalloonTouched(){
    	return this.balloonTouched;
    }
    
    public void resetBalloonState() {
        currentBalloonClosed = true;
        balloonTouched = false;
        openBalloonName = null;
        // Handler() binds to the calling thread's looper, so the flag is cleared there after 1000
        // ms even if no tap consumed it.
        new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				currentBalloonClosed = false;
			}
		}, 1000);
    }

    private View createStationBalloon(BicycleStation station, OverlayItem overlayItem) {
        LinearLayout layout = new LinearLayout(mapView.getContext());
        layout.setVisibility(View.VISIBLE);

        LayoutInflater layoutInflater = (LayoutInflater)
            mapView.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // With a non-null root, inflate attaches the layout to that root and returns the root, so
        // the returned balloon is the wrapping LinearLayout.
        View balloon = layoutInflater.inflate(R.layout.map_balloon_bicycle_station, layout);

        ImageView capacityImg = (ImageView) balloon.findViewById(R.id.map_balloon_bicycle_station_capacity_img);
        TextView capacityTxtView = (TextView) balloon.findViewById(R.id.map_balloon_bicycle_station_capacity_text);
        TextView stationTxtView = (TextView) balloon.findViewById(R.id.map_balloon_bicycle_station_name_text);
        TextView streetInfo = (TextView) balloon.findViewById(R.id.map_balloon_bicycle_station_street_info);
        TextView source = (TextView) balloon.findViewById(R.id.map_balloon_bicycle_station_source);

        
        String capacityText;
        // Only the exact, case-sensitive state "closed" shows the closed text. Every other state
        // shows the bike count; for example, 5 bikes give "5 " followed by the availability
        // string.
        if ("closed".equals(station.getState())) {
            capacityText = ExitApplication.get().getString(R.string.bike_station_closed);
        } else {
            StringBuffer capacityBuilder = new StringBuffer();
            capacityBuilder.append(station.getBikesAvailables());
            capacityBuilder.append(" ");
            capacityBuilder.append(ExitApplication.get().getString(R.string.bike_station_item_availables));
            capacityText = capacityBuilder.toString();
        }
        capacityTxtView.setText(capacityText);
        streetInfo.setText(station.getStreetInfo());
        StringBuffer nameToShowBuilder = new StringBuffer();
        nameToShowBuilder.append(station.getName());
        stationTxtView.setText(nameToShowBuilder.toString());
        
        Drawable capacityDrawable = getCapacityDrawable(station.getState(), false);
        capacityImg.setImageDrawable(capacityDrawable);

        source.setText(ExitApplication.get().getResources().getString(R.string.source_gcba));
        return balloon;
    }

    /**
     * Appends one item without calling populate(). The map sees new items only after populate(),
     * which the handler calls once after adding every station.
     */
    public synchronized void addOverlay(BicycleStation station) {
        GeoPoint point = LocationService.getInstance().getGeoPoint(station.getLatitude(), station.getLongitude());
        OverlayItem overlay = new OverlayItem(point, "", "");
        overlay.setMarker(boundCenterBottom(getCapacityDrawable(station.getState(), true)));
        stations.add(station);
        mOverlays.add(overlay);
    }

    /**
     * States are matched ignoring case, and an unknown or null state gets the closed variant.
     * Example: "lowCapacity" with isForPins false gives the low-capacity circle.
     */
    private Drawable getCapacityDrawable(String itemState, boolean isForPins) {
        int icon_resource;
        if ("noCapacity".equalsIgnoreCase(itemState)) {
            icon_resource = isForPins ? R.drawable.bike_station_pin_no_capacity : R.drawable.bike_station_circle_no_capacity;
        } else if ("lowCapacity".equalsIgnoreCase(itemState)) {
            icon_resource = isForPins ? R.drawable.bike_station_pin_low_capacity : R.drawable.bike_station_circle_low_capacity;
        } else if ("middleCapacity".equalsIgnoreCase(itemState)) {
            icon_resource = isForPins ? R.drawable.bike_station_pin_middle_capacity : R.drawable.bike_station_circle_middle_capacity;
        } else if ("highCapacity".equalsIgnoreCase(itemState)) {
            icon_resource = isForPins ? R.drawable.bike_station_pin_high_capacity : R.drawable.bike_station_circle_high_capacity;
        } else {
            icon_resource = isForPins ? R.drawable.bike_station_pin_closed: R.drawable.bike_station_circle_closed;
        }
        return mapView.getContext().getResources().getDrawable(icon_resource);
    }

    
    /**
     * A no-argument Handler binds to the looper of the thread that creates the overlay, so every
     * rebuild runs on that thread.
     */
    private final Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            mOverlays.clear();
            stations.clear();
            List<BicycleStation> allStations = BicycleStationRegistry.getInstance().getAll();
            for (BicycleStation station: allStations) {
                addOverlay(station);
            }
            // populate() must follow the list changes so that the superclass rereads size() and
            // fetches the new items through createItem.
            populate();
            
            // Cached balloons show old data at old indexes, so they are taken off the map and
            // dropped.
            for (View balloon: balloons.values()) {
                mapView.removeView(balloon);
            }
            balloons.clear();

            Integer openBalloonIndex = null;
            // A null openBalloonName matches no station, because equals(null) is false.
            for (BicycleStation station: stations) {
                if (station.getName().equals(openBalloonName)) {
                    openBalloonIndex = stations.indexOf(station);
                }
            }
            
            // The balloon is reopened only while this overlay is still attached to the map.
            if ((openBalloonIndex != null) && mapView.getOverlays().contains(BicycleStationsOverlay.this)) {
                showBalloon(openBalloonIndex);
            }
            
            // Forgets the name when no station in the new data carries it, so a later refresh does
            // not try to reopen it.
            if(openBalloonIndex==null) openBalloonName=null;
            
            mapView.invalidate();
        }
    };

    /** Unregisters from the registry, so a destroyed screen does not keep this overlay. */
    public void onDestroy() {
        BicycleStationRegistry.getInstance().unregisterObserver(observer);
    }
}
