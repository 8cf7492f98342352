// Stand-in for the Google Maps v2 API: the map of a SupportMapFragment, keeping markers, polylines and camera.
package com.google.android.gms.maps;

import android.view.View;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Nothing is rendered. Camera moves take effect at once and call the camera-change listener before
 * they return. No user can touch it, so the stand-in hooks clickMarker, clickInfoWindow and
 * longClick do what a touch would, and getMarkers, getPolylines, getInfoWindowMarker and
 * getInfoWindowView let tests read what the map shows.
 */
public final class GoogleMap {

	public static final int MAP_TYPE_NORMAL = 1;

	public interface OnCameraChangeListener {
		void onCameraChange(CameraPosition position);
	}

	public interface OnMarkerClickListener {
		boolean onMarkerClick(Marker marker);
	}

	public interface OnInfoWindowClickListener {
		void onInfoWindowClick(Marker marker);
	}

	public interface OnMapLongClickListener {
		void onMapLongClick(LatLng point);
	}

	public interface InfoWindowAdapter {
		View getInfoWindow(Marker marker);

		View getInfoContents(Marker marker);
	}

	private final SupportMapFragment fragment;
	private final UiSettings uiSettings = new UiSettings();
	private final List<Marker> markers = new ArrayList<Marker>();
	private final List<PolylineOptions> polylines = new ArrayList<PolylineOptions>();
	private int markerCount;
	private CameraPosition camera = new CameraPosition(new LatLng(0, 0), 2);

	private OnCameraChangeListener onCameraChangeListener;
	private OnMarkerClickListener onMarkerClickListener;
	private OnInfoWindowClickListener onInfoWindowClickListener;
	private OnMapLongClickListener onMapLongClickListener;
	private InfoWindowAdapter infoWindowAdapter;

	private Marker infoWindowMarker;
	private View infoWindowView;

	GoogleMap(SupportMapFragment fragment) {
		this.fragment = fragment;
	}

	public Marker addMarker(MarkerOptions options) {
		Marker marker = new Marker(this, "m" + markerCount++, options);
		markers.add(marker);
		return marker;
	}

	/** The options are kept as given; getPolylines reads them back. */
	public void addPolyline(PolylineOptions options) {
		polylines.add(options);
	}

	/** Removes every marker and polyline, and closes the info window. */
	public void clear() {
		markers.clear();
		polylines.clear();
		hideInfoWindow();
	}

	public CameraPosition getCameraPosition() {
		return camera;
	}

	public void moveCamera(CameraUpdate update) {
		camera = new CameraPosition(update.target != null ? update.target : camera.target,
				Float.isNaN(update.zoom) ? camera.zoom : update.zoom);
		if (onCameraChangeListener != null) {
			onCameraChangeListener.onCameraChange(camera);
		}
	}

	/** Same as moveCamera: there is no animation to wait for. */
	public void animateCamera(CameraUpdate update) {
		moveCamera(update);
	}

	/** Linear projection of the current camera onto the fragment's view. */
	public Projection getProjection() {
		View view = fragment.getView();
		int width = view != null && view.getWidth() > 0 ? view.getWidth() : SupportMapFragment.MIN_WIDTH;
		int height = view != null && view.getHeight() > 0 ? view.getHeight() : SupportMapFragment.MIN_HEIGHT;
		return new Projection(camera, width, height);
	}

	public UiSettings getUiSettings() {
		return uiSettings;
	}

	public void setMapType(int type) {
	}

	public void setMyLocationEnabled(boolean enabled) {
	}

	public void setOnCameraChangeListener(OnCameraChangeListener listener) {
		onCameraChangeListener = listener;
	}

	public void setOnMarkerClickListener(OnMarkerClickListener listener) {
		onMarkerClickListener = listener;
	}

	public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
		onInfoWindowClickListener = listener;
	}

	public void setOnMapLongClickListener(OnMapLongClickListener listener) {
		onMapLongClickListener = listener;
	}

	public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
		infoWindowAdapter = adapter;
	}

	/**
	 * Stand-in hook (Marker.showInfoWindow calls it): opens marker's window, closing any other. The
	 * adapter is asked for getInfoWindow, then getInfoContents if that gave null; the view it gives
	 * (null for the default window, or with no adapter) is kept as the shown window.
	 */
	public void showInfoWindow(Marker marker) {
		infoWindowMarker = marker;
		infoWindowView = null;
		if (infoWindowAdapter != null) {
			infoWindowView = infoWindowAdapter.getInfoWindow(marker);
			if (infoWindowView == null) {
				infoWindowView = infoWindowAdapter.getInfoContents(marker);
			}
		}
	}

	/** Stand-in hook (Marker.hideInfoWindow calls it): closes the shown info window. */
	public void hideInfoWindow() {
		infoWindowMarker = null;
		infoWindowView = null;
	}

	/** Stand-in hook (Marker.remove calls it). */
	public void removeMarker(Marker marker) {
		markers.remove(marker);
		if (infoWindowMarker == marker) {
			hideInfoWindow();
		}
	}

	/**
	 * Stand-in hook: a tap on marker. The marker-click listener is called; when there is none or it
	 * answers false, the map does its default: centres the camera on the marker and shows its window.
	 */
	public void clickMarker(Marker marker) {
		if (onMarkerClickListener == null || !onMarkerClickListener.onMarkerClick(marker)) {
			animateCamera(CameraUpdateFactory.newLatLng(marker.getPosition()));
			marker.showInfoWindow();
		}
	}

	/** Stand-in hook: a tap on marker's info window calls the info-window-click listener. */
	public void clickInfoWindow(Marker marker) {
		if (onInfoWindowClickListener != null) {
			onInfoWindowClickListener.onInfoWindowClick(marker);
		}
	}

	/** Stand-in hook: a long press on the map at point calls the map-long-click listener. */
	public void longClick(LatLng point) {
		if (onMapLongClickListener != null) {
			onMapLongClickListener.onMapLongClick(point);
		}
	}

	/** Stand-in hook: the markers on the map, oldest first. */
	public List<Marker> getMarkers() {
		return Collections.unmodifiableList(new ArrayList<Marker>(markers));
	}

	/** Stand-in hook: the polylines on the map, oldest first. */
	public List<PolylineOptions> getPolylines() {
		return Collections.unmodifiableList(new ArrayList<PolylineOptions>(polylines));
	}

	/** Stand-in hook: the marker whose info window is shown, or null. */
	public Marker getInfoWindowMarker() {
		return infoWindowMarker;
	}

	/** Stand-in hook: the view the InfoWindowAdapter gave for the shown window, or null. */
	public View getInfoWindowView() {
		return infoWindowView;
	}
}
