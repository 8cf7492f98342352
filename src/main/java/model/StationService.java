package model;

/**
 * A service (fuel) station on the map.
 */
public class StationService extends Poi {

	private String name;
	private String fuelType;

	public StationService(double latitude, double longitude, String name, String fuelType) {
		super(latitude, longitude);
		this.name = name;
		this.fuelType = fuelType;
	}

	public String getName() {
		return name;
	}
}
