/*
 * Bus stop point with a name, code and address that keeps at most one MetrobusLineStatus per line
 * name. MetrobusLine sets the two orientation labels, and addStatus compares each incoming
 * status's orientation with them, ignoring case, to choose the arrival slot. getStatuses builds a
 * new list on each call.
 */
package model;

import java.util.ArrayList;
import java.util.HashMap;

public class MetrobusStation extends Poi {
	private String stationName;
	private String stationCode;
	private String street;
	private String number;
	private String ori1, ori2;
	/**
	 * Keyed by getLine, so a later status for the same line merges into the stored one instead of
	 * adding a new entry.
	 */
	private HashMap<String, MetrobusLineStatus> statuses = new HashMap<String, MetrobusLineStatus>();

	public MetrobusStation(double latitude, double longitude, String street,
			String number, String stationName, String stationCode) {
		super(latitude, longitude);
		this.setStationName(stationName);
		this.setStationCode(stationCode);
		this.setStreet(street);
		this.setNumber(number);
	}

	/**
	 * Places the station at 0.0, 0.0 and leaves street and number null.
	 */
	public MetrobusStation(String stationName, String stationCode) {
		super(0.0, 0.0);
		this.stationName = stationName;
		this.stationCode = stationCode;
	}
	
	public String getStationName() {
		return stationName;
	}

	public void setStationName(String stationName) {
		this.stationName = stationName;
	}

	public String getStationCode() {
		return stationCode;
	}

	public void setStationCode(String stationCode) {
		this.stationCode = stationCode;
	}

	public String getStreet() {
		return street;
	}

	public void setStreet(String street) {
		this.street = street;
	}

	public String getNumber() {
		return number;
	}

	public void setNumber(String number) {
		this.number = number;
	}

	public void addStatus(MetrobusLineStatus status) {
		MetrobusLineStatus s = statuses.get(status.getLine());
		if (s == null) {
			// A new status is stored whether or not it matches. If it matches ori2, its time moves
			// into the second slot and the first reads as no arrival (-1).
			if (status.getOrientation().equalsIgnoreCase(ori1)) {
				status.setEstimatedTimeOfArrival(status.getEstimatedTimeOfArrival());
			}
			if (status.getOrientation().equalsIgnoreCase(ori2)) {
				MetrobusLineStatus second = new MetrobusLineStatus(status.getLine(), status.getOrientation(), -1);
				second.setEstimatedTimeOfArrival2(status.getEstimatedTimeOfArrival());
				status = second;
			}
			statuses.put(status.getLine(), status);
		} else {
			// For a known line, only the slot whose label matches changes, and the setters ignore
			// -1; for example, stored times 3 and -1 plus an ori2 status with 6 give 3 and 6. A
			// status that matches neither label changes nothing.
			if (status.getOrientation().equalsIgnoreCase(ori1)) {
				s.setEstimatedTimeOfArrival(status.getEstimatedTimeOfArrival());
			}
			if (status.getOrientation().equalsIgnoreCase(ori2)) {
				s.setEstimatedTimeOfArrival2(status.getEstimatedTimeOfArrival());
			}
		}
	}

	public ArrayList<MetrobusLineStatus> getStatuses() {
		ArrayList<MetrobusLineStatus> statusesArray = new ArrayList<MetrobusLineStatus>();
		for (String key : statuses.keySet()) {
			statusesArray.add(statuses.get(key));
		}
		return statusesArray;
	}

	public void setOrientation(String _ori1) {
		ori1 = _ori1;
	}

	public void setOrientation2(String _ori2) {
		ori2 = _ori2;
	}

	public String getOrientation() {
		return ori1;
	}
	
	public String getOrientation2() {
		return ori2;
	}
}
