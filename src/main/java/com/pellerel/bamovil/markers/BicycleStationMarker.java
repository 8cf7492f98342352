/*
 * Builds Google Maps marker options for a bicycle station. The pin sits at the station's latitude
 * and longitude, and getMarkerOptions asks getBicycleIcon for the drawable that matches the
 * station's state.
 */
package com.pellerel.bamovil.markers;

import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.pellerel.bamovil.R;

import model.BicycleStation;

public abstract class BicycleStationMarker{
    public static MarkerOptions getMarkerOptions(BicycleStation station) {	
    	MarkerOptions options = new MarkerOptions();
    	options.position(new LatLng(station.getLatitude(), station.getLongitude()));
    	BitmapDescriptor marker_icon = BitmapDescriptorFactory.fromResource(getBicycleIcon(station));
    	options.icon(marker_icon);
		return options;
	}
    
    /**
     * A closed station wins over any state. Otherwise the state is matched ignoring case, and an
     * unknown or null state falls back to the low-capacity pin. Example: an open station with
     * state "HIGHCAPACITY" gets the high-capacity pin, while a closed one gets the closed pin
     * whatever its state.
     */
    public static int getBicycleIcon(BicycleStation station) {
        int icon_resource;
        String itemState = station.getState();
        if (station.isClosed()) {
            icon_resource = R.drawable.bike_station_pin_closed;
        } else if ("noCapacity".equalsIgnoreCase(itemState)) {
            // Se asigna el pin del estado más bajo
            icon_resource = R.drawable.bike_station_pin_low_capacity;
        } else if ("lowCapacity".equalsIgnoreCase(itemState)) {
            icon_resource = R.drawable.bike_station_pin_low_capacity;
        } else if ("middleCapacity".equalsIgnoreCase(itemState)) {
            icon_resource = R.drawable.bike_station_pin_middle_capacity;
        } else if ("highCapacity".equalsIgnoreCase(itemState)) {
            icon_resource = R.drawable.bike_station_pin_high_capacity;
        } else {
            icon_resource = R.drawable.bike_station_pin_low_capacity;
        }
        return icon_resource;
    }
}
