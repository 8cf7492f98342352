/*
 * Builds the info window for parking-lot markers and routes markers from other layers to their own
 * adapters. getInfoWindow checks for the own-position marker first, then looks up a ParkingLot.
 * When none is found, it tries the traffic lookup, sending user reports and traffic reports to
 * TrafficMapInfoWindowAdapter, and then the service-station lookup. A found parking lot fills a
 * balloon with its address, capacity icon and text, and hourly price.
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

import model.ParkingLot;
import model.Poi;
import model.TrafficReport;
import model.UserReport;

public class ParkingLotMapInfoWindowAdapter implements GoogleMap.InfoWindowAdapter {
	/**
	 * Provides the marker lookups for every layer this adapter may delegate to.
	 */
	private MapActivity mapActivity;

    public ParkingLotMapInfoWindowAdapter(MapActivity mapActivity) {
		this.mapActivity = mapActivity;
	}

	@Override
	public View getInfoContents(Marker marker) {

		// Consulted only when getInfoWindow returns null; null here leaves the default window.
		return null;
	}

	@Override
	public View getInfoWindow(Marker marker) {

        View v = null;
        if (marker.equals(mapActivity.myMarker)){
            v = mapActivity.getMyMarkerView(marker);
        } else {

            ParkingLot parkingPoi = mapActivity.getParkingLot(marker);

            if (parkingPoi == null) {
                // The order matters: traffic markers are checked before service stations. Each
                // delegate's view is returned at once, so the parking layout below is skipped.
                Poi trafficPoi = mapActivity.getTrafficPoi(marker);
                if (trafficPoi instanceof UserReport) {
                    TrafficMapInfoWindowAdapter trafficAdapter = new TrafficMapInfoWindowAdapter(mapActivity);
                    v = trafficAdapter.getInfoWindow(marker);
                    return v;
                } else if (trafficPoi instanceof TrafficReport) {
                    TrafficMapInfoWindowAdapter trafficAdapter = new TrafficMapInfoWindowAdapter(mapActivity);
                    v = trafficAdapter.getInfoWindow(marker);
                    return v;

                } else if (parkingPoi == null && mapActivity.getServiceStation(marker) != null) {

                    ServiceStationMapInfoWindowAdapter serviceStationAdapter = new ServiceStationMapInfoWindowAdapter(mapActivity);
                    v = serviceStationAdapter.getInfoWindow(marker);
                    return v;
                }
            }
            v = mapActivity.getLayoutInflater().inflate(R.layout.map_balloon_parking_lot, null);
            TextView streetInfo = (TextView) v.findViewById(R.id.map_balloon_parking_lot_street_info);
            ImageView capacityImg = (ImageView) v.findViewById(R.id.map_balloon_parking_lot_capacity_img);
            TextView capacityTxtView = (TextView) v.findViewById(R.id.map_balloon_capacity);
            TextView price = (TextView) v.findViewById(R.id.map_balloon_price);
            TextView carsLabel = (TextView) v.findViewById(R.id.map_balloon_parking_lot_cars_text);
            View priceLayoutContainer = v.findViewById(R.id.map_balloon_parking_price_container);
            // The cars label starts visible on each freshly inflated view and is hidden further
            // down when no price is known.
            carsLabel.setVisibility(View.VISIBLE);

            // The address falls back to empty text when the street is missing. When a corner is
            // present, it is replaced by the street-and-corner format string filled with the raw
            // street and the corner.
            String address = (parkingPoi.getStreetInfo() != null) ? parkingPoi.getStreetInfo() : "";
            if (parkingPoi.getCorner() != null) {
                address = ExitApplication.get().getString(R.string.street_and_corner, parkingPoi.getStreetInfo(), parkingPoi.getCorner());
            }
            streetInfo.setText(address);
            // The icon lookup ignores case, while the text branches below compare the state
            // exactly.
            capacityImg.setImageResource(getCapacityDrawable(parkingPoi.getState()));

            StringBuffer text = new StringBuffer();
            // "noInfo" also hides the whole price container, and "closed" shows the closed
            // message. Any other state shows the count: 12 places gives "12 " followed by the
            // places string.
            if (parkingPoi.getState().equals("noInfo")) {
                priceLayoutContainer.setVisibility(View.GONE);
                text.append(ExitApplication.get().getString(R.string.parking_lot_amount_no_info));
            } else if (parkingPoi.getState().equals("closed")) {
                text.append(ExitApplication.get().getString(R.string.parking_lot_closed));

            } else {
                text.append(parkingPoi.getAvailablePlaces());
                text.append(" ");
                text.append(ExitApplication.get().getString(R.string.parking_lot_text_places));
            }
            capacityTxtView.setText(text.toString());

            StringBuffer priceText = new StringBuffer("");
            // A rate of zero is treated as unknown, so the no-info text is shown and the cars
            // label hidden. Otherwise a rate of 25, for example, becomes " $25 " followed by the
            // per-hour string.
            if (parkingPoi.getRatePerHour() == 0) {
                priceText.append(ExitApplication.get().getString(R.string.parking_lot_no_info));
                carsLabel.setVisibility(View.GONE);
            } else {
                priceText.append(" $");
                priceText.append(String.valueOf(parkingPoi.getRatePerHour()));
                priceText.append(" ");
                priceText.append(ExitApplication.get().getString(R.string.parking_lot_per_hour));
            }
            price.setText(priceText.toString());
        }
		return v;
	}
	
	/**
	 * Maps a state to a circle drawable, ignoring case. Any state other than the four named ones,
	 * including null and "closed", gets the closed circle.
	 */
	private int getCapacityDrawable(String state){
		int id;

		if ("lowCapacity".equalsIgnoreCase(state)) {
			id=R.drawable.parking_lot_circle_low_capacity;
		} else if ("middleCapacity".equalsIgnoreCase(state)) {
			id=R.drawable.parking_lot_circle_middle_capacity;
		} else if ("highCapacity".equalsIgnoreCase(state)) {
			id=R.drawable.parking_lot_circle_high_capacity;
		} else if ("noInfo".equalsIgnoreCase(state)) {
			id=R.drawable.parking_lot_circle_no_info;
		}  else {
			id=R.drawable.parking_lot_circle_closed;
		}
		return id;
	}
}
