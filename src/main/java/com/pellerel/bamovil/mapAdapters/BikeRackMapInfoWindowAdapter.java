/*
 * Builds the info window for bike-rack markers. The own-position marker gets the activity's own
 * view. If the activity has no BikeRack for the marker, the work goes to a new
 * BicycleMapInfoWindowAdapter. Otherwise a one-item balloon is filled with the rack icon, name and
 * street.
 */
package com.pellerel.bamovil.mapAdapters;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;
import com.pellerel.bamovil.R;
import com.pellerel.bamovil.activity.MapActivity;

import model.BikeRack;

public class BikeRackMapInfoWindowAdapter implements GoogleMap.InfoWindowAdapter {
	private MapActivity mapActivity;

	public BikeRackMapInfoWindowAdapter(MapActivity mapActivity) {
		this.mapActivity = mapActivity;
	}

	@Override
	public View getInfoContents(Marker marker) {

		// Only consulted when getInfoWindow yields null, in which case the map uses its default
		// window.
		return null;
	}

	@Override
	public View getInfoWindow(Marker marker) {
		View v = null;
        if (marker.equals(mapActivity.myMarker)){

            v = mapActivity.getMyMarkerView(marker);

        } else {

            // A null result means the marker belongs to another layer, so the bicycle-station
            // adapter is tried instead.
            BikeRack bikeRack = mapActivity.getBikeRack(marker);
            if (bikeRack == null) {
                BicycleMapInfoWindowAdapter bicycleAdapter = new BicycleMapInfoWindowAdapter(mapActivity);
                v = bicycleAdapter.getInfoWindow(marker);
            } else {
                // A fresh view is inflated on every call, so no state carries over between
                // markers.
                v = mapActivity.getLayoutInflater().inflate(R.layout.map_ballon_one_item, null);

                TextView streetInfo = (TextView) v.findViewById(R.id.map_balloon_street_info);

                // Icono que indicara que es un tipo de bicicletero
                ImageView imgCircle = (ImageView) v.findViewById(R.id.map_balloon_icon);
                imgCircle.setImageDrawable(mapActivity.getResources().getDrawable(R.drawable.redondo_bicicletero));

                // Nombre
                TextView stationName = (TextView) v.findViewById(R.id.map_balloon_station_text);
                stationName.setText(bikeRack.getName());

                TextView reportButton = (TextView) v.findViewById(R.id.shareButtonReport);
                TextView favoritesButton = (TextView) v.findViewById(R.id.shareButtonFavorites);

                // A missing street shows as empty text instead of passing null to the view.
                streetInfo.setText((bikeRack.getStreetInfo() != null) ? bikeRack.getStreetInfo() : "");
            }
        }

		return v;
	}
}
