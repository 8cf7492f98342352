/*
 * Builds the Google Maps MarkerOptions for one bike rack from its latitude and longitude and a
 * fixed drawable. Only position and icon are set, so every other marker property keeps the
 * MarkerOptions default.
 */
package com.pellerel.bamovil.markers;

import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.pellerel.bamovil.R;

import model.BikeRack;

/**
 * Marker for a bike rack (bicicletero). Every rack gets the same round icon.
 */
public abstract class BikeRackMarker {
	public static MarkerOptions getMarkerOptions(BikeRack bikeRack) {
    	MarkerOptions options = new MarkerOptions();
    	options.position(new LatLng(bikeRack.getLatitude(), bikeRack.getLongitude()));
    	BitmapDescriptor marker_icon = BitmapDescriptorFactory.fromResource(R.drawable.redondo_bicicletero);
    	options.icon(marker_icon);
		return options;
	}
}
