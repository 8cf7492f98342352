/*
 * Tracks two locations that both start from the LocationService's last known fix: where the user
 * is and where the view is centred. Each update replaces one of them and notifies observers. The
 * view location is what the station and parking registries sort by.
 */
package com.pellerel.bamovil.registry;

import android.database.DataSetObservable;
import android.location.Location;

import com.google.android.maps.GeoPoint;
import com.pellerel.bamovil.service.LocationService;

public class CurrentLocation extends DataSetObservable {

    private static final CurrentLocation _instance = new CurrentLocation();
    private Location userLocation;
    private Location viewLocation;

    private CurrentLocation() {
        // Both fields can start as null if no fix is known, and getUserGeoPoint guards against
        // that.
        this.userLocation = LocationService.getInstance().getLastKnowLocation();
        this.viewLocation = LocationService.getInstance().getLastKnowLocation();
    }

    public static CurrentLocation getInstance() {
        return _instance;
    }

    /**
     * Returns the view location, not the user location.
     */
    public Location getCurrentLocation() {
        return viewLocation;
    }

    /**
     * Converts the user location to a map GeoPoint through LocationService, or returns null when
     * no user location is held.
     */
    public GeoPoint getUserGeoPoint(){
        if(userLocation != null) {
            return LocationService.getInstance().getGeoPoint(userLocation.getLatitude(),userLocation.getLongitude());
        }else{
            return null;
        }
    }

    public void updateUserLocation(Location location) {
        userLocation = location;
        notifyChanged();
    }

    public void updateViewLocation(Location location) {
        viewLocation = location;
        notifyChanged();
    }

    public Location getUserLocation(){ return userLocation; }

    public Location getViewLocation(){ return viewLocation; }
}
