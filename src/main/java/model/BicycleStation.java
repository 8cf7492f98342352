/*
 * Bike-share station point that adds a name, a bike count and a closed flag to Poi, and getState
 * maps these to a BicycleStationStatus string. The three constructors differ only in which Poi
 * constructor they call, and none of them sets closed, so a new station starts open.
 */
package model;

public class BicycleStation extends Poi {
	private String name;
	private int bikesAvailables;
	private boolean closed;

	public BicycleStation(long id, double latitude, double longitude, String streetInfo, String name, int bikesAvailables) {
		super(id, latitude, longitude, streetInfo);
		this.name = name;
		this.bikesAvailables = bikesAvailables;
	}

	public BicycleStation(long id, double latitude, double longitude, String name, int bikesAvailables) {
		super(id, latitude, longitude);
		this.name = name;
		this.bikesAvailables = bikesAvailables;
	}

	public BicycleStation(double latitude, double longitude, String name, int bikesAvailables) {
		super(latitude, longitude);
		this.name = name;
		this.bikesAvailables = bikesAvailables;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public void setBikesAvailables(int bikesAvailables) {
		this.bikesAvailables = bikesAvailables;
	}

	public int getBikesAvailables() {
		return bikesAvailables;
	}

	/**
	 * Gets the state of the station
	 * @return the state of the station (closed, noCapacity, lowCapacity, middleCapacity or highCapacity)
	 */
	public String getState() {
		String capacity = BicycleStationStatus.CLOSED;
		// A closed station or a negative count yields CLOSED, so bikesAvailables = -1 reads as
		// closed even while closed is false.
		if (bikesAvailables >= 0 && !closed) {
			// The buckets are 0 for none, 1 to 5 for low, 6 to 10 for middle and above 10 for
			// high; for example 7 gives middleCapacity and 11 gives highCapacity.
			if (bikesAvailables == 0) {
				capacity = BicycleStationStatus.NO_CAPACITY;
			} else if (bikesAvailables >= 1 && bikesAvailables <= 5) {
				capacity = BicycleStationStatus.LOW_CAPACITY;
			} else if (bikesAvailables > 5 && bikesAvailables <= 10) {
				capacity = BicycleStationStatus.MIDDLE_CAPACITY;
			} else if (bikesAvailables > 10) {
				capacity = BicycleStationStatus.HIGH_CAPACITY;
			}
		} else {
			capacity = BicycleStationStatus.CLOSED;
		}
		return capacity;
	}

	/**
	 * Verifies if the station is closed.
	 * @return true if the station is closed, false if it's open.
	 */
	public boolean isClosed() {
		return closed;
	}

	public void setClosed(boolean closed) {
		this.closed = closed;
	}

}
