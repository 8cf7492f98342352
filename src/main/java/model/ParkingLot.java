/*
 * Parking lot point with hourly and twelve-hour rates, free and total places and a closed flag,
 * which getState turns into a capacity string. It can also carry an EstacionamientosModel and the
 * isEstacionamiento flag, both public and set by callers. isClosed and setClosed synchronize on
 * the instance, and the other accessors do not.
 */
package model;

/**
 * Private Parking Lot
 */
public class ParkingLot extends Poi {

	private double ratePerHour, ratePerTwelveHours;
	private int availablePlaces;
	private int totalPlaces;
	private boolean closed;
	private String corner;
	public EstacionamientosModel estacionamientosModel;
	public boolean isEstacionamiento = false;

	/**
	 * Leaves closed false, so a lot built this way starts open.
	 */
	public ParkingLot(long id, double latitude, double longitude,
			double ratePerHour, int availablePlaces, double ratePerTwelveHours,
			int totalPlaces) {
		super(id, latitude, longitude);
		this.ratePerHour = ratePerHour;
		this.availablePlaces = availablePlaces;
		this.ratePerTwelveHours = ratePerTwelveHours;
		this.totalPlaces = totalPlaces;
	}

	public ParkingLot(long id, double latitude, double longitude,
			double ratePerHour, int availablePlaces, double ratePerTwelveHours,
			int totalPlaces, boolean closed) {
		super(id, latitude, longitude);
		this.ratePerHour = ratePerHour;
		this.availablePlaces = availablePlaces;
		this.ratePerTwelveHours = ratePerTwelveHours;
		this.totalPlaces = totalPlaces;
		this.closed = closed;
	}

	/**
	 * With this constructor both rates and totalPlaces stay 0 and closed stays false.
	 */
	public ParkingLot(long id, double latitude, double longitude,
			int availablePlaces) {
		super(id, latitude, longitude);
		this.availablePlaces = availablePlaces;
	}

	public void setRatePerHour(double ratePerHour) {
		this.ratePerHour = ratePerHour;
	}

	public double getRatePerHour() {
		return ratePerHour;
	}

	public void setAvailablePlaces(int availablePlaces) {
		this.availablePlaces = availablePlaces;
	}

	public int getAvailablePlaces() {
		return availablePlaces;
	}

	public void setRatePerTwelveHours(double ratePerTwelveHours) {
		this.ratePerTwelveHours = ratePerTwelveHours;
	}

	public double getRatePerTwelveHours() {
		return ratePerTwelveHours;
	}

	public void setTotalPlaces(int totalPlaces) {
		this.totalPlaces = totalPlaces;
	}

	public int getTotalPlaces() {
		return totalPlaces;
	}

	public String getState() {
		String capacity;
		// Closed takes priority over any count, so a closed lot with 50 free places still reads
		// closed.
		if (!closed) {
			// These thresholds differ from BicycleStation's: 0 to 15 free places is low, 16 to 30
			// is middle, and above 30 is high, while a negative count gives noInfo. For example,
			// 20 gives middleCapacity and 0 gives lowCapacity, not a separate no-capacity state.
			if (availablePlaces >= 0 && availablePlaces <= 15) {
				capacity = "lowCapacity";
			} else if (availablePlaces > 15 && availablePlaces <= 30) {
				capacity = "middleCapacity";
			} else if (availablePlaces > 30) {
				capacity = "highCapacity";
			} else {
				capacity = "noInfo";
			}
		} else {
			capacity = "closed";
		}
		return capacity;
	}

	/**
	 * Gets the closed status of the parking lot
	 * @return true if the parking lot is closed, false if it's open
	 */
	public synchronized boolean isClosed() {
		return closed;
	}

	public synchronized void setClosed(boolean closed) {
		this.closed = closed;
	}

	public String getCorner() {
		return corner;
	}

	public void setCorner(String corner) {
		this.corner = corner;
	}
}
