/*
 * Builds marker options for the user's own position, drawn with the user-location drawable; no
 * other option is set, so the map's defaults apply.
 */
package com.pellerel.bamovil.markers;

import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.pellerel.bamovil.R;

public abstract class MyMarker {
	public static MarkerOptions getMarkerOptions(LatLng myLatLng) {	
    	MarkerOptions options = new MarkerOptions();
    	options.position(myLatLng);
    	BitmapDescriptor marker_icon = BitmapDescriptorFactory.fromResource(R.drawable.user_location_poi);
    	options.icon(marker_icon);
		return options;
	}
}
