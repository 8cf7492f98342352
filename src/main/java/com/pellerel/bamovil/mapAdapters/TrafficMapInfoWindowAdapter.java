/*
 * Builds info windows for traffic markers, covering both reports sent by users and traffic reports
 * that carry a source. getInfoWindow resolves the marker through MapActivity and builds a
 * user-report or traffic-report balloon. It hands parking lots and service stations to their own
 * adapters, so those markers still get a window while this adapter is set on the map. Each balloon
 * turns string codes on the report, such as incidence type, block type, orientation and delay
 * state, into localized text and icons. The three helpers return false for an unrecognized code,
 * and the traffic-report view then hides the matching row.
 */
package com.pellerel.bamovil.mapAdapters;

import android.location.Address;
import android.location.Geocoder;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;
import com.pellerel.bamovil.R;
import com.pellerel.bamovil.activity.ExitApplication;
import com.pellerel.bamovil.activity.MapActivity;

import java.io.IOException;
import java.util.List;

import model.Poi;
import model.TrafficReport;
import model.UserReport;

public class TrafficMapInfoWindowAdapter implements GoogleMap.InfoWindowAdapter{
	
	/**
	 * Source of the marker lookups, the layout inflater and the Geocoder's context.
	 */
	private MapActivity mapActivity;
	
	public TrafficMapInfoWindowAdapter(MapActivity mapActivity) {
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
		
		// The own-location marker is checked first and drawn by MapActivity, whatever else the
		// marker might match.
		if(marker.equals(mapActivity.myMarker)){
			
			infoView = mapActivity.getMyMarkerView(marker);
			
		}else{
			
			// A null result fails both instanceof tests and falls through to the parking-lot and
			// service-station checks.
			Poi trafficPoi = mapActivity.getTrafficPoi(marker);
			
			if(trafficPoi instanceof UserReport){//User reports
				// the marker is a report from a user
				infoView = getUserReportView(marker, (UserReport)trafficPoi);
				
			}else if(trafficPoi instanceof TrafficReport){//Traffic reports
				// the marker is a traffic report
				infoView = getTrafficReportView(marker, (TrafficReport)trafficPoi);
				
			}else if(trafficPoi == null && mapActivity.getParkingLot(marker) != null){
				//The poi corresponds to a parking lot
				
				ParkingLotMapInfoWindowAdapter parkingLotAdapter = new ParkingLotMapInfoWindowAdapter(this.mapActivity);
				
				// Parking lots are tried before service stations. A marker matching neither leaves
				// infoView null, and since getInfoContents also returns null, the map then shows
				// its default window.
				infoView = parkingLotAdapter.getInfoWindow(marker);
				
			}else if(trafficPoi == null && mapActivity.getServiceStation(marker) != null){
				//The poi corresponds to a service station
				
				ServiceStationMapInfoWindowAdapter serviceStationAdapter = new ServiceStationMapInfoWindowAdapter(this.mapActivity);
				
				infoView = serviceStationAdapter.getInfoWindow(marker);
				
			}
			
			
		}
		
		return infoView;
	}
	
	/**
	 * Builds the user-report balloon. The helpers' results are ignored here, so an unrecognized
	 * incidence shows as an accident and an unrecognized block type shows as total, with neither
	 * row hidden. The street comes from the report or, failing that, from reverse geocoding the
	 * report's coordinates.
	 */
	public View getUserReportView(Marker marker, UserReport ur){
		View view = mapActivity.getLayoutInflater().inflate(R.layout.map_balloon_user_report, null);
		//incidence type
		ImageView incidenceImg = (ImageView) view.findViewById(R.id.map_balloon_user_report_incidence_img); 
		TextView incidenceTxt = (TextView) view.findViewById(R.id.map_balloon_user_report_incidence);
		setIncidenceImageAndText(incidenceImg, incidenceTxt, ur.getIncidenceType());
		
		//interruption type
		  TextView interruptionTxt = (TextView) view.findViewById(R.id.map_balloon_user_report_interruption);
		  ImageView interruptionImg = (ImageView) view.findViewById(R.id.map_balloon_user_report_interruption_img);
		  setBlockTypeImgAndText(interruptionTxt, interruptionImg, ur.getBlockType());
		    
        //user name
        TextView userTxt = (TextView) view.findViewById(R.id.map_balloon_user_report_user);
        userTxt.setVisibility(View.GONE);
        if(ur.getUserName() != null){
        	// A name without "@" comes back whole as split[0], and "@x" gives an empty first part.
        	String[] split = ur.getUserName().split("@");
        	//user name has a format like userName@name
        	//we only need the first part
        	StringBuffer sourceText = new StringBuffer(ExitApplication.get().getString(R.string.source));
        	sourceText.append(" ");
        	sourceText.append(split[0]);
        }
        //Address
        TextView addressView = (TextView) view.findViewById(R.id.map_balloon_user_report_street);
     	String address = ur.getStreetInfo();
        // When the report has no street, the Geocoder asks for at most one address at the report's
        // latitude and longitude and takes that address's first line. No result, or an
        // IOException, leaves the empty string.
        if(address == null){
        	Geocoder geo = new Geocoder( mapActivity );
			address = "";
			try {
				List<Address> addresses = geo.getFromLocation(ur.getLatitude(), ur.getLongitude(), 1);
				if(addresses != null && !addresses.isEmpty()){
					address = addresses.get(0).getAddressLine(0);
				}
			} catch (IOException e) {}
        }
     	
        addressView.setText(address);
					
		return view;
	}
	
	public View getTrafficReportView(Marker marker, TrafficReport tr){
		
		View view = mapActivity.getLayoutInflater().inflate(R.layout.map_balloon_traffic_report_new, null);
		//address
		TextView addressView = (TextView) view.findViewById(R.id.map_balloon_report_street);
		addressView.setText(tr.getStreetInfo());
		
		
		
		//incidence type
		TextView incidenceTxt = (TextView) view.findViewById(R.id.map_balloon_report_incidence);
		ImageView incidenceImg = (ImageView) view.findViewById(R.id.map_balloon_report_incidence_img);
		//if there is no incidence, we hide incidence view
		boolean hasIncidence = setIncidenceImageAndText(incidenceImg, incidenceTxt, tr.getIncidenceType());
		if(!hasIncidence){
			View layout = view.findViewById(R.id.map_balloon_report_incidence_layout);
			layout.setVisibility(View.GONE);
		}
		
		// This runs after the incidence check, so for an "AUSA" source the row is hidden even when
		// the type is known; the match ignores case.
		if("AUSA".equalsIgnoreCase(tr.getSource())){
			incidenceImg.setVisibility(View.GONE);
			incidenceTxt.setVisibility(View.GONE);
			View layout = view.findViewById(R.id.map_balloon_report_incidence_layout);
			layout.setVisibility(View.GONE);
		}
		
		//interruption type
		TextView interruptionTxt = (TextView) view.findViewById(R.id.map_balloon_report_interruption);
		ImageView interruptionImg = (ImageView) view.findViewById(R.id.map_balloon_report_interruption_img);
		//if the interruption type is null, we hide the interruption view
		boolean hasBlockType = setBlockTypeImgAndText(interruptionTxt, interruptionImg, tr.getBlockType());
		if(!hasBlockType){
			View layout = view.findViewById(R.id.map_balloon_report_interruption_layout);
			layout.setVisibility(View.GONE);
		}
		
		//delay type
		TextView delayTxt = (TextView) view.findViewById(R.id.map_balloon_report_delay);
		ImageView delayImg = (ImageView) view.findViewById(R.id.map_balloon_report_delay_img);
		String state = tr.getIncidenceState();
		
		// Only "congested" and "delayed", in any case, pick those states; any other value, null
		// included, shows as fluent.
		if("congested".equalsIgnoreCase(state)){
			delayTxt.setText(R.string.traffic_state_congested);
			delayImg.setImageResource(R.drawable.traffic_delay_congested);
			
		}else if("delayed".equalsIgnoreCase(state)){
			delayTxt.setText(R.string.traffic_state_delayed);
			delayImg.setImageResource(R.drawable.traffic_delay_delayed);
			
		}else{
			delayTxt.setText(R.string.traffic_state_fluent);
			delayImg.setImageResource(R.drawable.traffic_delay_fluid);
			
		}
		
		// Only the text and image are hidden here, not their surrounding layout.
		if("@batransito".equalsIgnoreCase(tr.getSource())){
			delayTxt.setVisibility(View.GONE);
			delayImg.setVisibility(View.GONE);
		}
		
		
		TextView orientationTxt = (TextView) view.findViewById(R.id.map_balloon_report_orientation_text);
		ImageView orientationImg = (ImageView) view.findViewById(R.id.map_balloon_report_orientation_img);
		//if orientation is null, we hide the orientation view
		String orientation = tr.getOrientation();
		// An unknown or null orientation returns false, and its whole row is hidden.
		boolean hasOrientation = setOrientationImgAndText(orientationTxt, orientationImg, orientation);
		if(!hasOrientation){
			View layout = view.findViewById(R.id.map_balloon_report_orientation_layout);
			layout.setVisibility(View.GONE);
		}
		
		//comment
		TextView commentTxt = (TextView) view.findViewById(R.id.map_balloon_report_comment);
		ImageView commentImg = (ImageView) view.findViewById(R.id.map_balloon_report_comment_img);
		// The comment row starts hidden and is shown only for a non-null comment. The "AUSA" check
		// below comes later, so it hides the row again even when a comment exists.
		commentTxt.setVisibility(View.GONE);
		commentImg.setVisibility(View.GONE);
		View layout = view.findViewById(R.id.map_balloon_report_comment_layout);
		layout.setVisibility(View.GONE);
		
		if(tr.getComment() != null){
			layout = view.findViewById(R.id.map_balloon_report_comment_layout);
			layout.setVisibility(View.VISIBLE);
			commentTxt.setVisibility(View.VISIBLE);
			commentImg.setVisibility(View.VISIBLE);
			commentTxt.setText(tr.getComment());
		}
		
		if("AUSA".equalsIgnoreCase(tr.getSource())){
			
			layout = view.findViewById(R.id.map_balloon_report_comment_layout);
			layout.setVisibility(View.GONE);
			commentTxt.setVisibility(View.GONE);
			commentImg.setVisibility(View.GONE);
		}
		
		TextView source = (TextView) view.findViewById(R.id.map_balloon_report_source);

		// The source line gets text made of the localized source word, a space and the source
		// name, but the view is set to GONE on every path.
		if(tr.getSource() != null){
			StringBuffer sourceText = new StringBuffer(ExitApplication.get().getString(R.string.source));
			sourceText.append(" ");
			sourceText.append(tr.getSource());
			
			source.setText(sourceText.toString());
		}
		source.setVisibility(View.GONE);
		return view;
	}
	
	/**
	 * Sets north first as the default, and matching ignores case, so "NorthEast" picks the
	 * northeast text and icon. Any of the eight known directions returns true; anything else, null
	 * included, leaves north showing and returns false.
	 */
	private boolean setOrientationImgAndText(TextView orientationTxt, ImageView orientationImg, String orientation){
		boolean result = true;
		
		orientationTxt.setText(R.string.north);//Default
		orientationImg.setImageResource(R.drawable.traffic_orientation_north);
		
		
		if("east".equalsIgnoreCase(orientation)){
			orientationTxt.setText(R.string.east);
			orientationImg.setImageResource(R.drawable.traffic_orientation_east);
			
		}else if("north".equalsIgnoreCase(orientation)){
			orientationTxt.setText(R.string.north);
			orientationImg.setImageResource(R.drawable.traffic_orientation_north);
			
		}else if("northeast".equalsIgnoreCase(orientation)){
			orientationTxt.setText(R.string.northeast);
			orientationImg.setImageResource(R.drawable.traffic_orientation_northeast);
			
		}else if("northwest".equalsIgnoreCase(orientation)){
			orientationTxt.setText(R.string.northwest);
			orientationImg.setImageResource(R.drawable.traffic_orientation_northwest);
			
		}else if("south".equalsIgnoreCase(orientation)){
			orientationTxt.setText(R.string.south);
			orientationImg.setImageResource(R.drawable.traffic_orientation_south);
			
		}else if("southeast".equalsIgnoreCase(orientation)){
			orientationTxt.setText(R.string.southeast);
			orientationImg.setImageResource(R.drawable.traffic_orientation_southeast);
			
		}else if("southwest".equalsIgnoreCase(orientation)){
			orientationTxt.setText(R.string.southwest);
			orientationImg.setImageResource(R.drawable.traffic_orientation_southwest);
			
		}else if("west".equalsIgnoreCase(orientation)){
			orientationTxt.setText(R.string.west);
			orientationImg.setImageResource(R.drawable.traffic_orientation_west);
			
		}else{
			result = false;
		}
		
		return result;
	}
	
	/**
	 * "partial" and "total" return true. Any other value, null included, shows the total text and
	 * icon and returns false, so the caller decides whether to hide the row.
	 */
	private boolean setBlockTypeImgAndText(TextView interruptionTxt, ImageView interruptionImg, String blockType){
		boolean result = true;
		if("partial".equalsIgnoreCase(blockType)){
			interruptionTxt.setText(R.string.user_report_partial);
			interruptionImg.setImageResource(R.drawable.exit_interruption_partial);
		}else if("total".equalsIgnoreCase(blockType)){
			interruptionTxt.setText(R.string.user_report_total);
			interruptionImg.setImageResource(R.drawable.exit_interruption_total);
		}else{
			interruptionTxt.setText(R.string.user_report_total);
			interruptionImg.setImageResource(R.drawable.exit_interruption_total);
			
			result = false;
		}
		
		return result;
	}
	
	/**
	 * Maps ten incidence codes, compared without case, to a text and an icon and returns true. Any
	 * other code, null included, shows the accident text and icon and returns false. The
	 * traffic-report view then hides the row, while the user-report view keeps the accident
	 * default.
	 */
	private boolean setIncidenceImageAndText(ImageView incidenceImg, TextView incidenceTxt, String incidenceType){
		boolean result = true;
		if("accident".equalsIgnoreCase(incidenceType)){		
			incidenceTxt.setText(R.string.user_report_accident);	
			incidenceImg.setImageResource(R.drawable.report_balloon_accident);		
		}else if("construction".equalsIgnoreCase(incidenceType)){
			incidenceTxt.setText(R.string.user_report_construction);
			incidenceImg.setImageResource(R.drawable.report_balloon_construction);			
		}else if("demonstration".equalsIgnoreCase(incidenceType)){
			incidenceTxt.setText(R.string.user_report_demonstration);
			incidenceImg.setImageResource(R.drawable.report_balloon_demonstration);			
		}else if("other".equalsIgnoreCase(incidenceType)){
			incidenceTxt.setText(R.string.user_report_others);	
			incidenceImg.setImageResource(R.drawable.report_balloon_other);			
		}else if("filming".equalsIgnoreCase(incidenceType)){	
			incidenceTxt.setText(R.string.user_report_filming);	
			incidenceImg.setImageResource(R.drawable.incidencias_filmacion);
		}else if("cultural_event".equalsIgnoreCase(incidenceType)){
			incidenceTxt.setText(R.string.user_report_cultural_event);	
			incidenceImg.setImageResource(R.drawable.incidencias_evento_cultural);
		}else if("police_blockade".equalsIgnoreCase(incidenceType)){	
			incidenceTxt.setText(R.string.user_report_police_blockade);	
			incidenceImg.setImageResource(R.drawable.incidencias_cordon_policial);
		}else if("semaphore".equalsIgnoreCase(incidenceType)){
			incidenceTxt.setText(R.string.user_report_semaphore);	
			incidenceImg.setImageResource(R.drawable.incidencias_semaforo);
		}else if("fire".equalsIgnoreCase(incidenceType)){
			incidenceTxt.setText(R.string.user_report_fire);	
			incidenceImg.setImageResource(R.drawable.incidencias_incendio);
		}else if("sporting_event".equalsIgnoreCase(incidenceType)){
			incidenceTxt.setText(R.string.user_report_sporting_event);
			incidenceImg.setImageResource(R.drawable.incidencias_evento_deportivo);
		}else{
			
			incidenceTxt.setText(R.string.user_report_accident);	
			incidenceImg.setImageResource(R.drawable.report_balloon_accident);
			
			result = false;
		}
		
		return result;
	}

}
