/*
 * Places a marker for every non-null station of every line held by MetrobusRegistry. On a tap it
 * stores the station code in MapViewActivity.FILTER_METROBUS_STATIONCODE and starts the metrobus
 * list. The constructor and each registry change call populateMap, which only posts a message.
 * handleMessage then clears mOverlays and stations, refills both from the registry, calls populate
 * and invalidates the map. onTap reads the tapped index from stations, and onDestroy unregisters
 * the observer added in the constructor.
 */
package com.pellerel.bamovil.overlay;

import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.ItemizedOverlay;
import com.google.android.maps.MapView;
import com.google.android.maps.OverlayItem;
import com.pellerel.bamovil.R;
import com.pellerel.bamovil.activity.MapViewActivity;
import com.pellerel.bamovil.registry.MetrobusRegistry;
import com.pellerel.bamovil.service.LocationService;

import java.util.ArrayList;
import java.util.List;

import model.MetrobusLine;
import model.MetrobusStation;

public class MetrobusStationsOverlay  extends ItemizedOverlay<OverlayItem> {
    private ArrayList<OverlayItem> mOverlays = new ArrayList<OverlayItem>();
	private final MapView mapView;
    private MapViewActivity mapViewActivity;
    
    private ArrayList<MetrobusStation> stations = new ArrayList<MetrobusStation>();
	
    private DataSetObserver observer;

    public MetrobusStationsOverlay(Drawable defaultMarker, MapView mapView, MapViewActivity context) {
		super(boundCenterBottom(defaultMarker));
		this.mapView = mapView;
		mapViewActivity = context;
		// The first populate runs on the still empty list, so the overlay starts with zero items
		// until the posted rebuild is handled.
		populate();
		populateMap();
		MetrobusRegistry.getInstance().registerObserver(observer = new DataSetObserver() {
			@Override
            public void onChanged() {
				populateMap();
				super.onChanged();
            }
		});
		
	}
   
    /**
     * Field initializers run before the constructor body, so this Handler exists when the
     * constructor posts to it, and it is bound to the Looper of the constructing thread.
     */
    private final Handler handler = new Handler() {
		@Override
        public void handleMessage(Message msg) {
			mOverlays.clear();
	    	stations.clear();
			List<MetrobusLine> all  = MetrobusRegistry.getInstance().getAll();
	    	for (MetrobusLine line : all) {
				for (MetrobusStation station : line.getStations()) {
					stations.add(station);
					addOverlay(station);
				}
			}
			
			// populate makes ItemizedOverlay read size and createItem again; without it the
			// rebuilt items would not be drawn or tapped.
			populate();
			mapView.invalidate();
		}
	};
	
	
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
		super.draw(canvas, mapView, false);
	}

    @Override
    public int size() {
        return mOverlays.size();
    }
    
    @Override
	protected synchronized boolean onTap(int index) {
    	// Any exception from setting the filter or starting the activity makes the tap return
    	// false, so it is not treated as handled.
    	MetrobusStation station = stations.get(index);
    	boolean onTapResult = false;
    	try {
    		MapViewActivity.FILTER_METROBUS_STATIONCODE = station.getStationCode();
    		mapViewActivity.startMetrobusListActivity();
    		onTapResult = true;
    	}
    	catch (Exception e) {
    		onTapResult = false;
		}
    	return onTapResult;
	}
    
    public synchronized void addOverlay(MetrobusStation station) {
    	if (station != null) {
    		GeoPoint geoPoint = LocationService.getInstance().getGeoPoint(station.getLatitude(), station.getLongitude());
			OverlayItem overlayItem = new OverlayItem(geoPoint, "", "");
			overlayItem.setMarker(boundCenterBottom(mapView.getContext().getResources().getDrawable(R.drawable.poi_metrobus)));
			mOverlays.add(overlayItem);
    	}
	}

    /** Unregisters from the registry, so a destroyed screen does not keep this overlay. */
    public void onDestroy() {
        MetrobusRegistry.getInstance().unregisterObserver(observer);
    }
}
