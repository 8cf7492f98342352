/*
 * Keeps one instance, created when the class is first used, so ExitApplication.get() must already
 * return the running application. startProviders registers it on the enabled GPS and network
 * providers, and each fix then reaches CurrentLocation through onLocationChanged until
 * stopCurrentProvider removes all registrations. It also converts between degrees and the
 * microdegree GeoPoint of the older maps API and looks up a street address.
 */
package com.pellerel.bamovil.service;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import com.google.android.maps.GeoPoint;
import com.pellerel.bamovil.activity.ExitApplication;
import com.pellerel.bamovil.registry.CurrentLocation;

import java.util.List;
import java.util.Locale;

/**
 * Singleton over the LocationManager: listens to the enabled providers and hands every fix to
 * CurrentLocation.
 */
public class LocationService implements LocationListener {

	private static final LocationService _instance = new LocationService();
	/**
	 * Passed to requestLocationUpdates as 30000 ms between updates and 20 metres of movement.
	 */
	private static final long MIN_TIME = 30000;
	private static final float MIN_DISTANCE = 20;

	private LocationManager locationManager;

	private LocationService() {
		locationManager = (LocationManager) ExitApplication.get().getSystemService(Context.LOCATION_SERVICE);
	}

	public static LocationService getInstance() {
		return _instance;
	}

	/**
	 * Starts listening on every enabled provider (GPS, network). False when none is enabled.
	 */
	public boolean startProviders() {
		boolean started = false;
		for (String provider : new String[] { LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER }) {
			if (locationManager.isProviderEnabled(provider)) {
				// Using the main looper delivers the callbacks on the main thread, whichever
				// thread calls this.
				locationManager.requestLocationUpdates(provider, MIN_TIME, MIN_DISTANCE, this, Looper.getMainLooper());
				started = true;
			}
		}
		return started;
	}

	public void stopCurrentProvider() {
		// One call removes this listener from every provider it was registered on.
		locationManager.removeUpdates(this);
	}

	/**
	 * The newest last known fix of the providers, null when there is none.
	 */
	public Location getLastKnowLocation() {
		Location last = null;
		for (String provider : locationManager.getProviders(true)) {
			Location location = locationManager.getLastKnownLocation(provider);
			// Keeps the fix with the largest time; for example GPS at 1000 and network at 5000
			// yields the network fix.
			if (location != null && (last == null || location.getTime() > last.getTime())) {
				last = location;
			}
		}
		return last;
	}

	public GeoPoint getGeoPoint(double latitude, double longitude) {
		// The cast truncates toward zero; for example 1.5 becomes 1500000 and -34.5 becomes
		// -34500000.
		return new GeoPoint((int) (latitude * 1E6), (int) (longitude * 1E6));
	}

	public double toDegrees(int microDegrees) {
		return microDegrees / 1E6;
	}

	/**
	 * The street address of the point, null when it can't be found.
	 */
	public String getAddress(GeoPoint point) {
		try {
			List<Address> addresses = new Geocoder(ExitApplication.get(), Locale.getDefault()).getFromLocation(
					toDegrees(point.getLatitudeE6()), toDegrees(point.getLongitudeE6()), 1);
			if (addresses != null && !addresses.isEmpty()) {
				return addresses.get(0).getAddressLine(0);
			}
		} catch (Exception e) {
		}
		// Reached when no address comes back or getFromLocation throws, as it does without
		// network.
		return null;
	}

	@Override
	public void onLocationChanged(Location location) {
		CurrentLocation.getInstance().updateUserLocation(location);
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
	}

	@Override
	public void onProviderEnabled(String provider) {
	}

	@Override
	public void onProviderDisabled(String provider) {
	}
}
