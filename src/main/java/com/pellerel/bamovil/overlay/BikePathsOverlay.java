package com.pellerel.bamovil.overlay;

import android.database.DataSetObserver;
import android.os.Handler;
import android.os.Message;

import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;
import com.google.android.maps.Projection;
import com.pellerel.bamovil.registry.BikePathRegistry;

import java.util.ArrayList;
import java.util.List;

import model.BikePath;
import model.Poi;

/**
 * Not an Overlay itself. It builds one line overlay per bike path and inserts those into the map
 * view.
 */
public class BikePathsOverlay {
	
	private List<Overlay> lines = new ArrayList<Overlay>();
	private Projection projection;
	private MapView mapView;
	private boolean shown;

	public BikePathsOverlay(MapView mapView) {
		this.mapView = mapView;
		projection = mapView.getProjection();
		updateLines();
		addLines();
		BikePathRegistry.getInstance().registerObserver(observer);
	}

	private void updateLines() {
		ArrayList<BikePath> paths = BikePathRegistry.getInstance().getAll();
		lines.clear();
		for (BikePath bikePath : paths) {
			Poi[] route = bikePath.getRoute();
			StationsLinesOverlay line = new StationsLinesOverlay(projection, route, null);
			lines.add(line);
		}
	}
	
	public void addLines(){
		shown = true;
        // Inserted at index 0 so the paths are drawn beneath markers and any other overlay already
        // on the map.
        mapView.getOverlays().addAll(0, lines);
        mapView.invalidate();
	}
	
	public void removeLines(){
		shown = false;
		mapView.getOverlays().removeAll(lines);
        mapView.invalidate();
	}

	private final Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// The old lines come off the map and, while the paths are shown, the rebuilt ones go on.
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
			// The rebuild is posted through the handler so it runs on the thread that created this
			// object, whatever thread the registry notifies on.
			Message message = handler.obtainMessage();
			handler.sendMessage(message);
		}
	};

	/** Unregisters from the registry, so a destroyed screen does not keep this overlay. */
	public void onDestroy() {
		BikePathRegistry.getInstance().unregisterObserver(observer);
	}
}
