/*
 * Subway stop point with a name and an optional line code. The four constructors differ in whether
 * an id is passed and whether the line code is set.
 */
package model;

public class SubwayStation extends Poi {

	private String name, lineCode;

	public SubwayStation(long id, double latitude, double longitude, String name) {
		super(id, latitude, longitude);
		this.name = name;
	}

	public SubwayStation(double latitude, double longitude, String name) {
		super(latitude, longitude);
		this.name = name;
	}

	public SubwayStation(double lat, double lon, String name, String lineCode) {
		super(lat, lon);
		this.name = name;
		this.lineCode = lineCode;

	}

	/**
	 * The int id widens to long and resolves to the id-and-name constructor, because the other
	 * four-argument constructor needs a String third argument. The line code is then set through
	 * its setter.
	 */
	public SubwayStation(int id, double latitude, double longitude, String stationName, String lineCode) {
		this(id, latitude, longitude, stationName);
		this.setLineCode(lineCode);
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public String getLineCode() {
		return lineCode;
	}

	public void setLineCode(String lineCode) {
		this.lineCode = lineCode;
	}
}
