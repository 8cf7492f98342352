package com.pellerel.bamovil.markers;

import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.pellerel.bamovil.R;

import model.StationService;

/**
 * Marker for a service station. Every station gets the same round icon, whatever its fuel type.
 */
public abstract class ServiceStationMarker {
	public static MarkerOptions getMarkerOptions(StationService station) {
    	MarkerOptions options = new MarkerOptions();
    	options.position(new LatLng(station.getLatitude(), station.getLongitude()));
    	BitmapDescriptor marker_icon = BitmapDescriptorFactory.fromResource(R.drawable.redondo_estacionesserv);
    	options.icon(marker_icon);
		return options;
	}
}
