/*
 * Orders POIs by straight-line distance from a location fixed at construction, nearest first, for
 * use in sorting. Distances come from Location.distanceTo, in meters, and with no location every
 * pair compares equal.
 */
package com.pellerel.bamovil.util;

import android.location.Location;
import android.location.LocationManager;

import com.google.android.gms.maps.model.LatLng;

import java.util.Comparator;

import model.Poi;

public class DistanceComparator implements Comparator<Poi> {
 
	private LatLng latLng;
	private Location currentLocation;
 
	public DistanceComparator(Location currentLocation) {
		this.currentLocation = currentLocation;
	}
 
	public int compare(Poi poi1, Poi poi2) {
		
		int result = 0;
		// A single Location is reused: it is filled with poi1's coordinates, measured, then
		// overwritten with poi2's.
		Location destination = new Location(LocationManager.GPS_PROVIDER);
    	destination.setLatitude(poi1.getLatitude());
        destination.setLongitude(poi1.getLongitude());
        if(currentLocation!=null)
        {
        	float distance1 = currentLocation.distanceTo(destination);
        	destination.setLatitude(poi2.getLatitude());
            destination.setLongitude(poi2.getLongitude());
            float distance2 = currentLocation.distanceTo(destination);
            if(distance2 != distance1) {
            	result = (distance1>distance2) ? 1 : -1;
            }
        }
        return result;
	}	
}
