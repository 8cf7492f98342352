package model;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Opening and closing time of a subway line for one kind of day (see TimeTableDays), optionally
 * for one end of the route, named by its first station.
 */
public class TimeTable {

	private String day;
	private String stationName;
	private boolean first;
	private boolean last;
	private Date start;
	private Date end;

	public TimeTable(String day, Date start, Date end) {
		this.day = day;
		this.start = start;
		this.end = end;
	}

	public TimeTable(String day, String stationName, boolean first, boolean last, Date start, Date end) {
		this(day, start, end);
		this.stationName = stationName;
		this.first = first;
		this.last = last;
	}

	public void setFirst(boolean first) {
		this.first = first;
	}

	/**
	 * Opening time as "5:00".
	 */
	public String getFromAsString() {
		return new SimpleDateFormat("H:mm").format(start);
	}

	/**
	 * Closing time as "22:28".
	 */
	public String getToAsString() {
		return new SimpleDateFormat("H:mm").format(end);
	}
}
