/*
 * Holds a map point's id, coordinates and street text, all changeable through setters. The
 * constructors chain from the shortest one, so a point built from coordinates alone keeps id 0 and
 * a null streetInfo until setId or setStreetInfo is called.
 */
package model;

/**
 * A point on the map: id, position and the street text shown for it.
 */
public class Poi {

	private long id;
	private double latitude;
	private double longitude;
	private String streetInfo;

	public Poi(double latitude, double longitude) {
		this.latitude = latitude;
		this.longitude = longitude;
	}

	public Poi(long id, double latitude, double longitude) {
		// Coordinates are assigned in one constructor only, and the longer forms build on it.
		this(latitude, longitude);
		this.id = id;
	}

	public Poi(long id, double latitude, double longitude, String streetInfo) {
		this(id, latitude, longitude);
		this.streetInfo = streetInfo;
	}

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public double getLatitude() {
		return latitude;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}

	public String getStreetInfo() {
		return streetInfo;
	}

	public void setStreetInfo(String streetInfo) {
		this.streetInfo = streetInfo;
	}
}
