/*
 * Bus line that holds its route points and stations, with two orientation labels chosen from the
 * line id. Each constructor writes both labels onto every station it receives, and
 * MetrobusStation.addStatus later matches arrival statuses against those labels. Only the
 * five-argument constructor sets lineColor; the other leaves it null.
 */
package model;

import java.util.ArrayList;
import java.util.Date;

public class MetrobusLine {
	private Date frequency;
	private String lineName, lineCode, ori1, ori2;
	private MetrobusStation[] stations;
	private Poi[] route;
	private long id;
	private String lineColor;

	public MetrobusLine(long lineID, String lineCode, Poi[] route, MetrobusStation[] stations) {
		this.id = lineID;
		this.lineCode = lineCode;
		this.route = route;
		this.stations = stations;

		// Only ids 1, 2, 9, 10 and 13 get named ends; any other id, for example 5, gets two empty
		// strings.
		switch ((int) this.id) {
		case 1:
			ori1 = "Pacífico";
			ori2 = "Liniers";
			break;
		case 2:
			ori1 = "Norte";
			ori2 = "Sur";
			break;
		case 9:
			ori1 = "Puente La Noria";
			ori2 = "Constitución";
			break;
		case 10:
			ori1 = "Puente La Noria";
			ori2 = "Constitución";
			break;
		case 13:
			ori1 = "Roosevelt";
			ori2 = "Malaver";
			break;

		default:
			ori2 = "";
			ori1 = "";
			break;
		}
		// The stations array must not be null, because this loop dereferences it.
		for (MetrobusStation st : stations) {
			st.setOrientation(ori1);
			st.setOrientation2(ori2);
		}
	}

	public MetrobusLine(long lineID, String lineCode, Poi[] route, MetrobusStation[] stations, String lineColor) {
		id = lineID;
		this.lineCode = lineCode;
		this.route = route;
		this.stations = stations;
		this.lineColor = lineColor;

		switch ((int) id) {
		case 1:
			ori1 = "Pacífico";
			ori2 = "Liniers";
			break;
		case 2:
			ori1 = "Norte";
			ori2 = "Sur";
			break;
		case 9:
			ori1 = "Puente La Noria";
			ori2 = "Constitución";
			break;
		case 10:
			ori1 = "Puente La Noria";
			ori2 = "Constitución";
			break;
		case 13:
			ori1 = "Roosevelt";
			ori2 = "Malaver";
			break;

		default:
			ori2 = "";
			ori1 = "";
			break;
		}
		for (MetrobusStation st : stations) {
			st.setOrientation(ori1);
			st.setOrientation2(ori2);
		}
	}

	public Poi[] getRoute() {
		return this.route;
	}

	public long getId() {
		return id;
	}

	public MetrobusStation[] getStations() {
		return stations;
	}

	/**
	 * Does a linear scan by code and returns null when no station matches; a station with a null
	 * code would throw here.
	 */
	public MetrobusStation getStation(String stationCode) {
		for (MetrobusStation s : stations) {
			if (s.getStationCode().equals(stationCode)) {
				return s;
			}
		}
		return null;
	}

	public String getLineCode() {
		return lineCode;
	}

	public void setLineCode(String lineCode) {
		this.lineCode = lineCode;
	}

	public Date getFrequency() {
		return frequency;
	}

	public void setFrequency(Date frequency) {
		this.frequency = frequency;
	}

	public String getLineColor() {
		return lineColor;
	}

	public String getOrientation1() {
		return ori1;
	}

	public String getOrientation2() {
		return ori2;
	}

	/**
	 * Copies the list into a new array in iteration order; unlike the constructors, it does not
	 * set orientation labels on these stations.
	 */
	public void setStations(ArrayList<MetrobusStation> _stations) {
		MetrobusStation[] s = new MetrobusStation[_stations.size()];
		int i = 0;
		for (MetrobusStation station : _stations) {
			s[i++] = station;
		}
		stations = s;
	}
}
