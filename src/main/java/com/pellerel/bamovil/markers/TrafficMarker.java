/*
 * Builds marker options for street parking spots and for traffic points of interest.
 * getEstacionamientoOptions picks one of two parking pins from the spot's parking type.
 * getMarkerOptions picks a pin by the point's runtime class, and for traffic reports it defers to
 * getTrafficPinIcon, which chooses by source, then incidence type, then incidence state.
 */
package com.pellerel.bamovil.markers;

import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.pellerel.bamovil.R;

import model.EstacionamientosModel;
import model.Poi;
import model.TrafficReport;
import model.UserReport;

public abstract class TrafficMarker {
	
    public static MarkerOptions getEstacionamientoOptions(EstacionamientosModel parkingSpot) {

    	MarkerOptions options = new MarkerOptions();
    	options.position(new LatLng(parkingSpot.getLatitude(), parkingSpot.getLongitude()));
    	// Every spot starts with the no-info pin and switches to the closed pin only when
    	// evenparkingtype equals PROHIBIDO ignoring case; any other value keeps the no-info pin.
    	BitmapDescriptor parkins_marker_icon = BitmapDescriptorFactory.fromResource(R.drawable.parking_lot_pin_no_info);
    	
    	if(parkingSpot.evenparkingtype.equalsIgnoreCase("PROHIBIDO")){
    		parkins_marker_icon = BitmapDescriptorFactory.fromResource(R.drawable.parking_lot_pin_closed);
    	}
    	options.icon(parkins_marker_icon);
		return options;
	}
	
    public static MarkerOptions getMarkerOptions(Poi trafficPoi) {	
    	MarkerOptions options = new MarkerOptions();
    	options.position(new LatLng(trafficPoi.getLatitude(), trafficPoi.getLongitude()));
    	// The fluent pin is the default, so a Poi that is neither a TrafficReport nor a UserReport
    	// is drawn as fluent traffic.
    	BitmapDescriptor traffic_marker_icon = BitmapDescriptorFactory.fromResource(R.drawable.traffic_pin_fluent);
    	
    	if (trafficPoi instanceof TrafficReport){
    		traffic_marker_icon = BitmapDescriptorFactory.fromResource(getTrafficPinIcon((TrafficReport)trafficPoi));
    	}else if(trafficPoi instanceof UserReport){
    		traffic_marker_icon = BitmapDescriptorFactory.fromResource(R.drawable.user_report_map_icon);
    	}
    	
    	options.icon(traffic_marker_icon);
		return options;
	}

    /**
     * Reports whose source equals the fixed source name, ignoring case, are drawn by incidence
     * state only, whatever their type. Other reports are drawn by incidence type, matched ignoring
     * case against ten known types, and an unknown type falls back to the same state rules.
     * Example: a report from another source with type "FIRE" gets the fire pin, while type
     * "roadwork" with state "delayed" gets the delayed pin.
     */
    private static int getTrafficPinIcon(TrafficReport poi) {
        int icon_resource;
        String trafficType = poi.getIncidenceType();
        if (poi.getSource().equalsIgnoreCase("AUSA")) {
            String trafficState = poi.getIncidenceState();
            if ("congested".equalsIgnoreCase(trafficState)) {
                icon_resource = R.drawable.traffic_pin_congested;
            } else if ("delayed".equalsIgnoreCase(trafficState)) {
                icon_resource = R.drawable.traffic_pin_delayed;
            } else if ("fluent".equalsIgnoreCase(trafficState)) {
                icon_resource = R.drawable.traffic_pin_fluent;
            } else {
                // Any state other than congested or delayed, including null, is shown as fluent.
                icon_resource = R.drawable.traffic_pin_fluent;
            }
        } else if (trafficType.equalsIgnoreCase("accident")) {
            icon_resource = R.drawable.pin_accidente;
        } else if (trafficType.equalsIgnoreCase("construction")) {
            icon_resource = R.drawable.pin_construccion;
        } else if (trafficType.equalsIgnoreCase("demonstration")) {
            icon_resource = R.drawable.pin_demonstration;
        } else if (trafficType.equalsIgnoreCase("other")) {
            icon_resource = R.drawable.pin_otro;
        } else if (trafficType.equalsIgnoreCase("cultural_event")) {
            icon_resource = R.drawable.pin_evento_cultural;
        } else if (trafficType.equalsIgnoreCase("filming")) {
            icon_resource = R.drawable.pin_incidencias_filmacion;
        } else if (trafficType.equalsIgnoreCase("fire")) {
            icon_resource = R.drawable.pin_incidencias_incendio;
        } else if (trafficType.equalsIgnoreCase("police_blockade")) {
            icon_resource = R.drawable.pin_cordon_policial;
        } else if (trafficType.equalsIgnoreCase("semaphore")) {
            icon_resource = R.drawable.pin_incidencias_semaforo;
        } else if (trafficType.equalsIgnoreCase("sporting_event")) {
            icon_resource = R.drawable.pin_evento_deportivo;
        } else {
            // This applies the same state-to-pin mapping as the fixed-source branch, used when the
            // type matched none of the known ones.
            String trafficState = poi.getIncidenceState();
            if ("congested".equalsIgnoreCase(trafficState)) {
                icon_resource = R.drawable.traffic_pin_congested;
            } else if ("delayed".equalsIgnoreCase(trafficState)) {
                icon_resource = R.drawable.traffic_pin_delayed;
            } else if ("fluent".equalsIgnoreCase(trafficState)) {
                icon_resource = R.drawable.traffic_pin_fluent;
            } else {
                icon_resource = R.drawable.traffic_pin_fluent;
            }
        }
        return icon_resource;
    }
}
