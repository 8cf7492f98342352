// Stand-in for the Google Maps v2 API: a marker on a GoogleMap, remembering the options it was made from.
package com.google.android.gms.maps.model;

import com.google.android.gms.maps.GoogleMap;

/**
 * Made by GoogleMap.addMarker. Equality is identity, so a marker works as a map key the way the app
 * uses it.
 */
public final class Marker {

	private final GoogleMap map;
	private final String id;
	private LatLng position;
	private final BitmapDescriptor icon;
	private final String title;
	private final String snippet;

	public Marker(GoogleMap map, String id, MarkerOptions options) {
		this.map = map;
		this.id = id;
		this.position = options.getPosition();
		this.icon = options.getIcon();
		this.title = options.getTitle();
		this.snippet = options.getSnippet();
	}

	public String getId() {
		return id;
	}

	public LatLng getPosition() {
		return position;
	}

	public void setPosition(LatLng position) {
		this.position = position;
	}

	public String getTitle() {
		return title;
	}

	public String getSnippet() {
		return snippet;
	}

	/** Stand-in hook: the icon given in the options, null for the default pin. */
	public BitmapDescriptor getIcon() {
		return icon;
	}

	/** Asks the map's InfoWindowAdapter for the window again and shows it, closing any other. */
	public void showInfoWindow() {
		map.showInfoWindow(this);
	}

	public void hideInfoWindow() {
		if (isInfoWindowShown()) {
			map.hideInfoWindow();
		}
	}

	public boolean isInfoWindowShown() {
		return map.getInfoWindowMarker() == this;
	}

	public void remove() {
		map.removeMarker(this);
	}
}
