/*
 * Contract for receiving BicycleStation objects, one per addStation call.
 */
package registry;

import model.BicycleStation;

public interface BicycleStationRegistry {
	
	public void addStation(BicycleStation station);
}
