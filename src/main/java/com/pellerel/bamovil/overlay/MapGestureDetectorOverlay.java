package com.pellerel.bamovil.overlay;

import android.view.GestureDetector;
import android.view.GestureDetector.OnGestureListener;
import android.view.MotionEvent;

import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;

/**
 * Draws nothing; hands every touch on the map to a GestureDetector built with the given listener,
 * so the listener gets onLongPress, onFling and the other gestures. The listener's answer says
 * whether the touch is taken from the map.
 */
public class MapGestureDetectorOverlay extends Overlay {

	private final OnGestureListener listener;
	private GestureDetector gestureDetector;

	public MapGestureDetectorOverlay(OnGestureListener listener) {
		this.listener = listener;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event, MapView mapView) {
		// The detector needs a Context, so it is built with the map's on the first touch.
		if (gestureDetector == null) {
			gestureDetector = new GestureDetector(mapView.getContext(), listener);
		}
		return gestureDetector.onTouchEvent(event);
	}
}
