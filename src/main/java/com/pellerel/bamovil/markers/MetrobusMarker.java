package com.pellerel.bamovil.markers;

import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.pellerel.bamovil.R;

import model.MetrobusStation;

/**
 * Marker for a metrobus station. Every station gets the same metrobus pin, whatever its line.
 */
public abstract class MetrobusMarker {
	public static MarkerOptions getMarkerOptions(MetrobusStation station) {
    	MarkerOptions options = new MarkerOptions();
    	options.position(new LatLng(station.getLatitude(), station.getLongitude()));
    	BitmapDescriptor marker_icon = BitmapDescriptorFactory.fromResource(R.drawable.poi_metrobus);
    	options.icon(marker_icon);
		return options;
	}
}
