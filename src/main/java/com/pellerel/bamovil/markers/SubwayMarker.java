/*
 * Builds marker options for a subway station, choosing its pin drawable at run time by a name
 * built from the station's line code rather than from a fixed resource.
 */
package com.pellerel.bamovil.markers;

import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.pellerel.bamovil.activity.ExitApplication;

import model.SubwayStation;

public abstract class SubwayMarker {
	
    public static MarkerOptions getMarkerOptions(SubwayStation subwayStation) {
    	MarkerOptions options = new MarkerOptions();
    	options.position(new LatLng(subwayStation.getLatitude(), subwayStation.getLongitude()));
    	// The drawable name is the fixed prefix plus the lowercased line code, so line code "B"
    	// looks up subway_pin_line_b. A result of 0 skips setting the icon, which leaves the map's
    	// default marker.
    	StringBuffer drawable_name_builder = new StringBuffer("subway_pin_line_");
        drawable_name_builder.append(subwayStation.getLineCode().toLowerCase());
        int resourceId = ExitApplication.get().getDrawableIdentifier(drawable_name_builder.toString());
        if (resourceId != 0) {
        	BitmapDescriptor subway_marker_icon = BitmapDescriptorFactory.fromResource(resourceId);
        	options.icon(subway_marker_icon);
        }
		return options;
	}
}
