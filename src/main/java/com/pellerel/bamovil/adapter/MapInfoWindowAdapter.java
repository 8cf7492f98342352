package com.pellerel.bamovil.adapter;

import android.util.Log;
import android.view.View;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;
import com.pellerel.bamovil.R;
import com.pellerel.bamovil.activity.MapActivity;
import com.pellerel.bamovil.mapAdapters.TrafficMapInfoWindowAdapter;

/**
 * Clase adaptar para mostrar una vista detallada en el mapa.
 */
public class MapInfoWindowAdapter implements GoogleMap.InfoWindowAdapter {

	private MapActivity mapActivity;

	public MapInfoWindowAdapter(MapActivity mapActivity) {
		this.mapActivity = mapActivity;
	}

	@Override
	public View getInfoContents(Marker marker) {
		// Never used while getInfoWindow returns a view.
		return null;
	}

	@Override
	public View getInfoWindow(Marker marker) {
		// A view returned here replaces the whole default window frame, and the map draws it as a
		// snapshot, so later changes to it do not show. A report's marker gets its balloon filled
		// by the traffic adapter; any other marker keeps the bare template.
		View v = mapActivity.getLayoutInflater().inflate(R.layout.map_balloon_traffic_report_new, null);
		if (mapActivity.getTrafficPoi(marker) != null) {
			v = new TrafficMapInfoWindowAdapter(mapActivity).getInfoWindow(marker);
		}
		Log.i("marker lat -->", String.valueOf(marker.getPosition().latitude));
		return v;
	}

}
