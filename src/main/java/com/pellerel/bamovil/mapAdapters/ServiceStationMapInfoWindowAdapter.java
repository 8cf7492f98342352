/*
 * Builds the custom balloon that Google Maps shows for a tapped marker, centred on service
 * stations. getInfoWindow draws the activity's own-location marker through MapActivity, then asks
 * MapActivity for a service station. When there is none, user and traffic reports go to a new
 * TrafficMapInfoWindowAdapter and parking lots go to a new ParkingLotMapInfoWindowAdapter. For a
 * station it inflates the one-item balloon and fills in its icon, name and street. The traffic
 * adapter sends service stations back here, so each of the two reaches markers of the other's
 * kind.
 */
package com.pellerel.bamovil.mapAdapters;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;
import com.pellerel.bamovil.R;
import com.pellerel.bamovil.activity.MapActivity;

import model.Poi;
import model.StationService;
import model.TrafficReport;
import model.UserReport;

public class ServiceStationMapInfoWindowAdapter implements GoogleMap.InfoWindowAdapter{
	
	private MapActivity mapActivity;
	
	public ServiceStationMapInfoWindowAdapter(MapActivity mapActivity) {
		super();
		this.mapActivity = mapActivity;
	}
	
	@Override
	public View getInfoContents(Marker marker) {
		// Because this returns null, a view from getInfoWindow becomes the whole window; when
		// getInfoWindow also gives null, the map draws its default window.
		return null;
	}
	
	@Override
    public View getInfoWindow(Marker marker) {
		View infoView = null;
		
		if(marker.equals(mapActivity.myMarker)){
			infoView = mapActivity.getMyMarkerView(marker);
		}else{
			// Lookup order is service station, then traffic report, then parking lot, and the
			// first match decides the layout.
			StationService station = mapActivity.getServiceStation(marker);
			if(station == null){
				Poi trafficPoi = mapActivity.getTrafficPoi(marker);
				if(trafficPoi instanceof UserReport){//User reports
					// the marker is a report from a user, the traffic adapter draws it
					TrafficMapInfoWindowAdapter trafficAdapter = new TrafficMapInfoWindowAdapter(this.mapActivity);
					return trafficAdapter.getInfoWindow(marker);
				}else if(trafficPoi instanceof TrafficReport){//Traffic Reports
					// the marker is a traffic report, the traffic adapter draws it
					TrafficMapInfoWindowAdapter trafficAdapter = new TrafficMapInfoWindowAdapter(this.mapActivity);
					return trafficAdapter.getInfoWindow(marker);
				}else{
					if(mapActivity.getParkingLot(marker) != null){//Parking lots
						ParkingLotMapInfoWindowAdapter parkingLotAdapter = new ParkingLotMapInfoWindowAdapter(this.mapActivity);
						return parkingLotAdapter.getInfoWindow(marker);
					}
				}
				
			
			}
			infoView = mapActivity.getLayoutInflater().inflate(R.layout.map_ballon_one_item, null);
			//basic layout
			
			TextView streetInfo = (TextView) infoView.findViewById(R.id.map_balloon_street_info);
			ImageView imgCircle = (ImageView) infoView.findViewById(R.id.map_balloon_icon);
			imgCircle.setImageDrawable(this.mapActivity.getResources().getDrawable(R.drawable.redondo_estacionesserv));
			TextView stationName = (TextView) infoView.findViewById(R.id.map_balloon_station_text);
			stationName.setText(station.getName());
			
			TextView reportButton = (TextView) infoView.findViewById(R.id.shareButtonReport);
			TextView favoritesButton = (TextView) infoView.findViewById(R.id.shareButtonFavorites);
			
			// A station without street info gets an empty line.
			streetInfo.setText((station.getStreetInfo() != null) ? station.getStreetInfo() : "");
	   
		}
		
		return infoView;
	}

}
