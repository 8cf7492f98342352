package model;

/**
 * A bike rack (bicicletero) on the map.
 */
public class BikeRack extends Poi {

	private String name;

	public BikeRack(double latitude, double longitude, String name) {
		super(latitude, longitude);
		this.name = name;
	}

	public String getName() {
		return name;
	}
}
