/*
 * Subway line with a code, color, stations, route, timetable and a frequency stored as a Date.
 * getSubwayStatus derives the status from getFrequencyMinutes on each call and writes it back into
 * subwayStatus, replacing any value given through the constructor or setSubwayStatus. lineState
 * and interrupted are separate fields that this derivation leaves alone.
 */
package model;

import java.util.Calendar;
import java.util.Date;

public class SubwayLine {

	private String lineCode;
	private Date frequency;
	private TimeTable[] timesheet;
	private String subwayStatus;
	private Poi[] route;
	private String color;
	private SubwayStation[] stations;
	private String lineState;
	private boolean interrupted;

	/**
	 * Only the code is set here; the other references stay null and interrupted stays false.
	 */
	public SubwayLine(String lineCode) {
		super();
		this.lineCode = lineCode;
	}

	public SubwayLine(String lineCode, Date frequency, TimeTable[] timesheet, String subwayStatus, Poi[] route,
			String color, SubwayStation[] stations) {

		super();
		this.lineCode = lineCode;
		this.frequency = frequency;
		this.timesheet = timesheet;
		this.subwayStatus = subwayStatus;
		this.route = route;
		this.color = color;
		this.stations = stations;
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

	public TimeTable[] getTimesheet() {
		return timesheet;
	}

	public void setTimesheet(TimeTable[] timesheet) {
		this.timesheet = timesheet;
	}

	/**
	 * Gets the current status of the subway line, derived from its frequency
	 * @return normal if the frequency is up to 10 minutes, delayed otherwise
	 */
	public String getSubwayStatus() {
		// With no frequency the minutes read as "5", so the status becomes NORMAL; a frequency
		// whose minute field is 12 gives DELAYED, and exactly 10 still gives NORMAL.
		String minutes = getFrequencyMinutes();
		if (minutes != null) {
			try {
				int frequencyMinutes = Integer.parseInt(getFrequencyMinutes());
				if (frequencyMinutes <= 10) {
					subwayStatus = SubwayLineStatus.NORMAL;
				} else if (frequencyMinutes > 10) {
					subwayStatus = SubwayLineStatus.DELAYED;
				}

			} catch (NumberFormatException e) {

			}
		}
		return subwayStatus;
	}

	public void setSubwayStatus(String subwayStatus) {
		this.subwayStatus = subwayStatus;
	}

	public Poi[] getRoute() {
		return route;
	}

	public void setRoute(Poi[] route) {
		this.route = route;
	}

	public String getColor() {
		return color;
	}

	public void setColor(String color) {
		this.color = color;
	}

	public SubwayStation[] getStations() {
		return stations;
	}

	public void setStations(SubwayStation[] stations) {
		this.stations = stations;
	}

	/**
	 * Reads only the MINUTE field of the Date in the default calendar, so a Date at 01:05 yields
	 * "5" and the hours are dropped. When no frequency is set, it returns "5".
	 */
	public String getFrequencyMinutes() {
		String s;
		if (frequency != null) {
			Calendar calendar = Calendar.getInstance();
			calendar.setTime(frequency);
			int minute = calendar.get(Calendar.MINUTE);
			s = String.valueOf(minute);
		} else {
			s = "5";
		}
		return s;
	}

	public String getLineState() {
		return lineState;
	}

	public void setLineState(String lineState) {
		this.lineState = lineState;
	}

	public boolean isInterrupted() {
		return interrupted;
	}

	public void setInterrupted(boolean interrupted) {
		this.interrupted = interrupted;
	}

	/**
	 * Needs at least two stations, so a line with one station never reports a first or last
	 * station. Names compare ignoring case, and a null name on that end station would throw.
	 */
	public boolean isFirstStation(String stationName) {
		return (stations != null && stations.length > 1 && stations[0].getName().equalsIgnoreCase(stationName));
	}

	public boolean isLastStation(String stationName) {
		return (stations != null && stations.length > 1 && stations[stations.length - 1].getName().equalsIgnoreCase(
				stationName));
	}

}
