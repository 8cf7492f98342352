/*
 * Models a traffic incidence as a Poi with free-text type, state, source and orientation, and
 * turns its type and state into minute counts taken from TrafficPoiExpireTime. The constructor
 * fixes id, position and block type and stamps creationDate with the current time; every other
 * field starts at its default and is filled through setters. getDurationInMinutes reads type and
 * then state, while getDelayByIncidence reads only state; neither reads the delay field.
 */
package model;

import java.util.ArrayList;
import java.util.Date;

public class TrafficReport extends Poi {

	private int delay;
	private String incidenceState;
	private String incidenceType;
	private String source;
	private String orientation;
	private String blockType;
	private Date creationDate;
	private boolean deleted;
	private String comment;
	/**
	 * Holds the very list passed to setRoute, so later changes made to that list are visible here
	 * too.
	 */
	private ArrayList<Poi> route;

	public TrafficReport(long id, double latitude, double longitude,
			String blockType) {
		super(id, latitude, longitude);
		this.blockType = blockType;
		// The creation time is the moment of construction; setCreationDate can replace it later.
		creationDate = new Date();
	}

	public int getDelay() {
		return delay;
	}

	public void setDelay(int delay) {
		this.delay = delay;
	}

	public String getIncidenceState() {
		return incidenceState;
	}

	public void setIncidenceState(String incidenceState) {
		this.incidenceState = incidenceState;
	}

	public String getSource() {
		return source;
	}

	public void setSource(String source) {
		this.source = source;
	}

	public String getOrientation() {
		return orientation;
	}

	public void setOrientation(String orientation) {
		this.orientation = orientation;
	}

	public String getBlockType() {
		return blockType;
	}

	public void setBlockType(String blockType) {
		this.blockType = blockType;
	}

	public String getIncidenceType() {
		return incidenceType;
	}

	public void setIncidenceType(String incidenceType) {
		this.incidenceType = incidenceType;
	}

	public Date getCreationDate() {
		return creationDate;
	}

	public void setCreationDate(Date creationDate) {
		this.creationDate = creationDate;
	}

	public int getDurationInMinutes() {
		// Starts at 30 and stays there whenever no type and state pair below matches. An unknown
		// or null type gives 30, and so does a known type with a null or unknown state. For
		// example, construction with state "closed" gives 30, not CONSTRUCTION's 60.
		int duration = TrafficPoiExpireTime.ACCIDENT;

		// Every comparison calls equalsIgnoreCase on the literal, so a null field is simply no
		// match, and "ACCIDENT" matches "accident".
		if ("accident".equalsIgnoreCase(incidenceType)) {

			if ("congested".equalsIgnoreCase(incidenceState)) {
				duration = TrafficPoiExpireTime.ACCIDENT_CONGESTED;
			} else if ("delayed".equalsIgnoreCase(incidenceState)) {
				duration = TrafficPoiExpireTime.ACCIDENT_DELAYED;
			} else if ("fluent".equalsIgnoreCase(incidenceState)) {
				duration = TrafficPoiExpireTime.ACCIDENT_FLUENT;
			}

		} else if ("construction".equalsIgnoreCase(incidenceType)) {

			// Example: type "Construction" with state "DELAYED" reaches CONSTRUCTION_DELAYED,
			// which is 340 minutes.
			if ("congested".equalsIgnoreCase(incidenceState)) {
				duration = TrafficPoiExpireTime.CONSTRUCTION_CONGESTED;
			} else if ("delayed".equalsIgnoreCase(incidenceState)) {
				duration = TrafficPoiExpireTime.CONSTRUCTION_DELAYED;
			} else if ("fluent".equalsIgnoreCase(incidenceState)) {
				duration = TrafficPoiExpireTime.CONSTRUCTION_FLUENT;
			}

		} else if ("demonstration".equalsIgnoreCase(incidenceType)) {

			if ("congested".equalsIgnoreCase(incidenceState)) {
				duration = TrafficPoiExpireTime.DEMONSTRATION_CONGESTED;
			} else if ("delayed".equalsIgnoreCase(incidenceState)) {
				duration = TrafficPoiExpireTime.DEMONSTRATION_DELAYED;
			} else if ("fluent".equalsIgnoreCase(incidenceState)) {
				duration = TrafficPoiExpireTime.DEMONSTRATION_FLUENT;
			}

		} else if ("other".equalsIgnoreCase(incidenceType)) {
			if ("congested".equalsIgnoreCase(incidenceState)) {
				duration = TrafficPoiExpireTime.OTHER_CONGESTED;
			} else if ("delayed".equalsIgnoreCase(incidenceState)) {
				duration = TrafficPoiExpireTime.OTHER_DELAYED;
			} else if ("fluent".equalsIgnoreCase(incidenceState)) {
				duration = TrafficPoiExpireTime.OTHER_FLUENT;
			}
		}

		return duration;
	}

	public int getDelayByIncidence() {
		// Fluent, null or any unrecognised state leaves 5 minutes. Congested gives 20 and delayed
		// gives 30, whatever the incidence type.
		int duration = TrafficPoiExpireTime.FLUENT;

		if ("congested".equalsIgnoreCase(incidenceState)) {

			duration = TrafficPoiExpireTime.CONGESTED;
		} else if ("delayed".equalsIgnoreCase(incidenceState)) {

			duration = TrafficPoiExpireTime.DELAYED;
		}

		return duration;
	}

	public boolean isDeleted() {
		return deleted;
	}

	public void setDeleted(boolean deleted) {
		this.deleted = deleted;
	}

	public String getComment() {
		return comment;
	}
	
	// Street name hardcoded for a single known point of interest
	public String getAUSAStreet(){
		getOrientation();
		// Any id other than the one tested returns this empty string, never null.
		String streetName = "";
		
		if(this.getId() == 2849){
			streetName = "Av. Rivadavia \ufffd Av. Rivadavia";
		}
		
		return streetName;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}

	public void setRoute(ArrayList<Poi> route) {
		this.route = route;
	}

	public ArrayList<Poi> getRoute() {
		return route;
	}

}
