// Stand-in for the Google Maps v2 API: the map's on-screen controls (nothing is drawn, so no-ops).
package com.google.android.gms.maps;

public final class UiSettings {

	UiSettings() {
	}

	public void setZoomControlsEnabled(boolean enabled) {
	}

	public void setMyLocationButtonEnabled(boolean enabled) {
	}
}
