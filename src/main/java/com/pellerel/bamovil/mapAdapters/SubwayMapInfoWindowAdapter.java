/*
 * Builds the info window for subway station markers. getInfoWindow draws the own-location marker
 * through MapActivity. For any other marker it asks MapActivity for the station and, in a separate
 * call, for its line. It then inflates the subway balloon and fills in the station name, a line
 * label, a line-coloured circle and the line's frequency icon and state text.
 */
package com.pellerel.bamovil.mapAdapters;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;
import com.pellerel.bamovil.R;
import com.pellerel.bamovil.activity.ExitApplication;
import com.pellerel.bamovil.activity.MapActivity;

import model.SubwayLine;
import model.SubwayStation;

public class SubwayMapInfoWindowAdapter implements GoogleMap.InfoWindowAdapter{
	
	private MapActivity mapActivity;
	
	public SubwayMapInfoWindowAdapter(MapActivity mapActivity) {
		super();
		this.mapActivity = mapActivity;
	}

	@Override
	public View getInfoContents(Marker marker) {
		return null;
	}

	@Override
	public View getInfoWindow(Marker marker) {
		View infoView = null;
		
		if(marker.equals(mapActivity.myMarker)){
			infoView = mapActivity.getMyMarkerView(marker);
		}else{
			SubwayStation station = mapActivity.getSubwayStation(marker);
			SubwayLine subwayLine;
			infoView = mapActivity.getLayoutInflater().inflate(R.layout.map_balloon_subway_station, null);
			
			ImageView lineImg = (ImageView) infoView.findViewById(R.id.map_balloon_subway_line_img); 
			TextView lineTxt = (TextView) infoView.findViewById(R.id.map_balloon_subway_line);
			TextView frequencyInfo = (TextView) infoView.findViewById(R.id.map_balloon_subway_frequency);
			ImageView frequencyImg = (ImageView) infoView.findViewById(R.id.map_balloon_subway_frequency_img);
			
			TextView stationName = (TextView) infoView.findViewById(R.id.map_balloon_subway_station_name);
			stationName.setText(station.getName());

			
			StringBuffer lineName = new StringBuffer();
			// Codes "P" and "P1", in any case, read "Premetro". Any other code gets the localized
			// line word, a space and the code, so "A" ends in " A".
			if(station.getLineCode().equalsIgnoreCase("P") || station.getLineCode().equalsIgnoreCase("P1")){
				lineName.append("Premetro");
			}else{
				lineName.append( ExitApplication.get().getString(R.string.subway_line));
				lineName.append(" ");
				lineName.append(station.getLineCode());
			}
			
			lineTxt.setText(lineName.toString());
			
			Drawable drawable;
			StringBuffer name = new StringBuffer("subway_circle_line_");
			// The drawable is looked up by name, so code "H" looks for "subway_circle_line_h";
			// when nothing comes back, the layout's own image stays.
			name.append(station.getLineCode().toLowerCase());
			drawable = ExitApplication.get().getDrawable(name.toString());
			if(drawable != null){
				lineImg.setImageDrawable(drawable);	
			}
			

			subwayLine = mapActivity.getSubwayLine(marker);
			
			
			// The icon follows only the interrupted flag; the state text below is set on its own.
			if(subwayLine.isInterrupted()){
				frequencyImg.setImageResource(R.drawable.subway_frequency_interrupted);
			}else{
				frequencyImg.setImageResource(R.drawable.subway_frequency_normal);
			}
			
			
			
			// A null state leaves the layout's own text in place.
			String state = subwayLine.getLineState();
			if(state != null){
				frequencyInfo.setText(state);		
			}
		   
		}
		
		return infoView;
	}
	
	/**
	 * Returns 0 for every capacity.
	 */
	private int getCapacityDrawable(String capacity){
		return 0;
	}

}
