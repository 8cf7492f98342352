/*
 * Builds Google Maps marker options for a parking lot, placed at its coordinates and drawn with a
 * pin that the private helper chooses from the lot's state.
 */
package com.pellerel.bamovil.markers;

import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.pellerel.bamovil.R;

import model.ParkingLot;

public abstract class ParkingMarker {
	
    public static MarkerOptions getMarkerOptions(ParkingLot parkingPoi) {	
    	MarkerOptions options = new MarkerOptions();
    	options.position(new LatLng(parkingPoi.getLatitude(), parkingPoi.getLongitude()));
    	BitmapDescriptor marker_icon = BitmapDescriptorFactory.fromResource(getParkingLotPinIcon(parkingPoi));
    	options.icon(marker_icon);
		return options;
	}
	
    /**
     * States are matched ignoring case. Anything other than the three capacity levels and noInfo,
     * including a null state, gets the closed pin. Example: "MiddleCapacity" gives the
     * middle-capacity pin, and "full" gives the closed pin.
     */
    private static int getParkingLotPinIcon(ParkingLot poi) {
        int icon_resource;
        String itemstate = poi.getState();
        if ("lowCapacity".equalsIgnoreCase(itemstate)) {
            icon_resource = R.drawable.parking_lot_pin_low_capacity;
        } else if ("middleCapacity".equalsIgnoreCase(itemstate)) {
            icon_resource = R.drawable.parking_lot_pin_middle_capacity;
        } else if ("highCapacity".equalsIgnoreCase(itemstate)) {
            icon_resource = R.drawable.parking_lot_pin_high_capacity;
        } else if ("noInfo".equalsIgnoreCase(itemstate)) {
            icon_resource = R.drawable.parking_lot_pin_no_info;
        } else {
            icon_resource = R.drawable.parking_lot_pin_closed;
        }
        return icon_resource;
    }
}
