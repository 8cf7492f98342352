/*
 * Shows the user's position on a map as a single marker that follows a shared location registry.
 * The constructor starts the location providers, shows any location already known and animates the
 * map to it, then registers an observer. Each change the registry reports replaces the marker and
 * redraws the map. The map is centered again only on the first non-null point the observer gets.
 * The overlay reports zero or one items, and onDestroy must be called to drop the observer from
 * the registry.
 */
package com.pellerel.bamovil.overlay;

import android.database.DataSetObserver;
import android.graphics.drawable.Drawable;
import android.location.Location;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.ItemizedOverlay;
import com.google.android.maps.MapController;
import com.google.android.maps.MapView;
import com.google.android.maps.OverlayItem;
import com.pellerel.bamovil.registry.CurrentLocation;
import com.pellerel.bamovil.service.LocationService;

public class UserLocationOverlay extends ItemizedOverlay<OverlayItem> {

	private final MapView mapView;
	private OverlayItem userLocation;

	/**
	 * Cleared on the first non-null point the observer receives; the constructor's own centering
	 * leaves it set, so the first update animates the map once more.
	 */
	private boolean centerLocation = true;

	/**
	 * Kept in a field so onDestroy can unregister the same instance that was registered.
	 */
	private DataSetObserver observer;

	public UserLocationOverlay(final Drawable defaultMarker,
			final MapView mapView) {
		// boundCenterBottom puts the marker's bottom-center on the point, so a pin's tip marks the
		// spot.
		super(boundCenterBottom(defaultMarker));
		this.mapView = mapView;
		startLocationListener();
		// Called even when no location is known yet, so the overlay starts out with size 0.
		populate();
	}

	private void startLocationListener() {
		
		final LocationService locService = LocationService.getInstance();
		
		locService.startProviders();

		final CurrentLocation currLocation = CurrentLocation.getInstance();
		if (currLocation.getUserLocation() != null) {
			setLocation(currLocation.getUserGeoPoint());
			final MapController controller = mapView.getController();
			controller.animateTo(currLocation.getUserGeoPoint());
			mapView.invalidate();

		}

		CurrentLocation.getInstance().registerObserver(observer = new DataSetObserver() {

			public void onChanged() {
				super.onChanged();
				final CurrentLocation currLocation = CurrentLocation
						.getInstance();
				final GeoPoint point = currLocation.getUserGeoPoint();
				if (point != null) {
					// Replaces the marker on every change, not only the first.
					setLocation(point);

					// Center the map only on the first location received
					if (centerLocation) {
						centerLocation = false;
						mapView.getController().animateTo(point);
						
						Location loc = currLocation.getUserLocation();
						// Runs only together with the first centering, passing the raw Location
						// that matches the point just shown.
						currLocation.updateViewLocation( loc );
					}

				}
				mapView.invalidate();
			}
		});
	}

	protected OverlayItem createItem(final int index) {
		// Returns the single item whatever the index, since size never reports more than one.
		return userLocation;
	}

	public int size() {
		return userLocation == null ? 0 : 1;
	}

	public void setLocation(final GeoPoint point) {
		userLocation = new OverlayItem(point, "", "");
		// populate makes the base class read size and createItem again, so the new item is shown.
		populate();
	}

	/** Unregisters from the registry, so a destroyed screen does not keep this overlay. */
	public void onDestroy() {
		CurrentLocation.getInstance().unregisterObserver(observer);
	}
}
