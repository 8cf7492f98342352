// Stand-in for the Google Maps v1 API: something drawn on a MapView that may take its touches and taps.
package com.google.android.maps;

import android.graphics.Canvas;
import android.view.MotionEvent;

public abstract class Overlay {

	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
	}

	/** True keeps the event from the overlays below and from the map. */
	public boolean onTouchEvent(MotionEvent event, MapView mapView) {
		return false;
	}

	/** True keeps the tap from the overlays below. */
	public boolean onTap(GeoPoint point, MapView mapView) {
		return false;
	}
}
