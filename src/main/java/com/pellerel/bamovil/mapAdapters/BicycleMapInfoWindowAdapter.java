/*
 * Builds the custom info window for a bicycle-station marker on the map activity's map.
 * getInfoWindow first checks for the activity's own-position marker. Otherwise it asks the
 * activity for the BicycleStation behind the marker and hands markers with no station to a freshly
 * made BikeRackMapInfoWindowAdapter. For a station it inflates the balloon layout and fills in the
 * availability text, name, street and source, and picks the circle icon from the station's state.
 */
package com.pellerel.bamovil.mapAdapters;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;
import com.pellerel.bamovil.R;
import com.pellerel.bamovil.activity.ExitApplication;
import com.pellerel.bamovil.activity.MapActivity;

import model.BicycleStation;

public class BicycleMapInfoWindowAdapter implements GoogleMap.InfoWindowAdapter {
	/**
	 * Supplies the own-position marker, the marker-to-model lookups, the layout inflater and the
	 * own-marker view.
	 */
	private MapActivity mapActivity;

	public BicycleMapInfoWindowAdapter(MapActivity mapActivity) {
		this.mapActivity = mapActivity;
	}

	@Override
	public View getInfoContents(Marker marker) {
		// This matters only when getInfoWindow returns null; the maps library then falls back to
		// its default window frame.
		return null;
	}

	@Override
	public View getInfoWindow(Marker marker) {
		View v = null;

        // The own-position marker is drawn by the activity's own view rather than by any station
        // layout.
        if (marker.equals(mapActivity.myMarker)){
            v = mapActivity.getMyMarkerView(marker);
        } else {
            // A null station means the marker belongs to another layer, so the bike-rack adapter
            // is asked instead.
            BicycleStation station = mapActivity.getBicycleStation(marker);
            if (station == null) {
                BikeRackMapInfoWindowAdapter bikeRackAdapter = new BikeRackMapInfoWindowAdapter(mapActivity);
                v = bikeRackAdapter.getInfoWindow(marker);
            } else {

                // Inflated without a parent because the maps library draws the returned view as a
                // snapshot rather than attaching it.
                v = mapActivity.getLayoutInflater().inflate(R.layout.map_balloon_bicycle_station, null);
                ImageView capacityImg = (ImageView) v.findViewById(R.id.map_balloon_bicycle_station_capacity_img);
                TextView capacityTxtView = (TextView) v.findViewById(R.id.map_balloon_bicycle_station_capacity_text);
                TextView stationTxtView = (TextView) v.findViewById(R.id.map_balloon_bicycle_station_name_text);
                TextView streetInfo = (TextView) v.findViewById(R.id.map_balloon_bicycle_station_street_info);
                TextView source = (TextView) v.findViewById(R.id.map_balloon_bicycle_station_source);

                StringBuffer text;
                // A state of "closed" replaces the count with the closed message. Otherwise a
                // station with 7 bikes available, for example, shows "7 " followed by the
                // availables string.
                if ("closed".equals(station.getState())) {
                    text = new StringBuffer(ExitApplication.get().getString(R.string.bike_station_closed));
                } else {
                    text = new StringBuffer(String.valueOf(station.getBikesAvailables()));
                    text.append(" ");
                    text.append(ExitApplication.get().getString(R.string.bike_station_item_availables));
                }

                capacityTxtView.setText(text.toString());
                streetInfo.setText(station.getStreetInfo());

                // String.valueOf turns a null name into the text "null" rather than throwing.
                StringBuffer name = new StringBuffer(String.valueOf(station.getName()));
                stationTxtView.setText(name.toString());

                // Segun el estado elijo el icono correspondiente
                int idDrawable = getCapacityDrawable(station, false);
                capacityImg.setImageResource(idDrawable);

                // The source line is the same fixed string for every station.
                source.setText(ExitApplication.get().getResources().getString(R.string.source_gcba));
            }
        }
		return v;
	}

    /**
     * Maps a station to a circle drawable. isClosed is checked first, then the state string,
     * compared ignoring case. "noCapacity", "lowCapacity" and any unrecognised state all get the
     * low-capacity circle.
     */
    private int getCapacityDrawable(BicycleStation station, boolean getPins){
        String state = station.getState();
        int id;
        if (station.isClosed()){
           id=R.drawable.bike_station_circle_closed;
        } else if ("noCapacity".equalsIgnoreCase(state)) {
            id=R.drawable.bike_station_circle_low_capacity;
        } else if ("lowCapacity".equalsIgnoreCase(state)) {
            id=R.drawable.bike_station_circle_low_capacity;
        } else if ("middleCapacity".equalsIgnoreCase(state)) {
            id=R.drawable.bike_station_circle_middle_capacity;
        } else if ("highCapacity".equalsIgnoreCase(state)) {
            id=R.drawable.bike_station_circle_high_capacity;
        } else {
            id=R.drawable.bike_station_circle_low_capacity;
        }
        return id;
    }
}
