/*
 * Contract for receiving ParkingLot objects, one per addParkingLot call.
 */
package registry;

import model.ParkingLot;

public interface ParkingLotRegistry {

	public void addParkingLot(ParkingLot parkingLot);
}
