package com.pellerel.bamovil.overlay;

import android.database.DataSetObserver;
import android.os.Handler;
import android.os.Message;

import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;
import com.google.android.maps.Projection;
import com.pellerel.bamovil.registry.SubwayLineRegistry;

import java.util.ArrayList;
import java.util.List;

import model.Poi;
import model.SubwayLine;

/**
 * Keeps one StationsLinesOverlay per SubwayLine in the registry and puts them into the map's
 * overlay list, where they draw the routes.
 */
public class SubwayPathOverlay {
	
	private List<Overlay> lines = new ArrayList<Overlay>();
	
	private MapView mapView;
	private Projection projection;
	private boolean shown;
	
	/**
	 * The Handler is bound to the thread that built this object. Its rebuild and invalidate run
	 * there, whatever thread notifies the observer.
	 */
	private final Handler handler = new Handler() {
		@Override
        public void handleMessage(Message msg) {
			// The old lines come off the map and, while the routes are shown, the rebuilt ones go on.
			mapView.getOverlays().removeAll(lines);
			updateLines();
			if (shown) {
				addLines();
			}
			mapView.invalidate();
		}
	};
	
	private DataSetObserver observer = new DataSetObserver() {
		@Override
        public void onChanged() {
			Message message = handler.obtainMessage();
        	handler.sendMessage(message);
        }
	};

	
	public SubwayPathOverlay(MapView mapView) {
		this.mapView = mapView;
		projection = mapView.getProjection();
		updateLines();
		addLines();
		// Registered after the first build, so the constructor's own updateLines is not followed
		// by an observer call.
		SubwayLineRegistry.getInstance().registerObserver(observer);
	}
	
	private void updateLines() {
		ArrayList<SubwayLine> paths = SubwayLineRegistry.getInstance().getAll();
		
		lines.clear();
		
		for (SubwayLine subwayLine : paths) {
			Poi[] route = subwayLine.getRoute();
			StationsLinesOverlay stationsLinesOverlay = new StationsLinesOverlay(projection, route, subwayLine.getColor());
			lines.add(stationsLinesOverlay);
		}
		
	}
	
	public void addLines() {
		shown = true;
		// Index 0 places the route lines under every overlay already on the map, so markers added
		// earlier draw above them.
		mapView.getOverlays().addAll(0, lines);
		mapView.invalidate();
	}
	
	public void removeLines() {
		shown = false;
		mapView.getOverlays().removeAll(lines);
		mapView.invalidate();
	}

	/** Unregisters from the registry, so a destroyed screen does not keep this overlay. */
	public void onDestroy() {
		SubwayLineRegistry.getInstance().unregisterObserver(observer);
	}
}
