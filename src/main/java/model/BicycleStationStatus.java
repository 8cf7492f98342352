/*
 * String state codes that BicycleStation.getState returns; ParkingLot.getState writes the same
 * literals inline instead of using these constants.
 */
package model;

public class BicycleStationStatus {

	public final static String HIGH_CAPACITY = "highCapacity";
	public final static String MIDDLE_CAPACITY = "middleCapacity";
	public final static String LOW_CAPACITY = "lowCapacity";
	public final static String NO_CAPACITY = "noCapacity";
	public final static String CLOSED = "closed";
	public final static String NO_INFO = "noInfo";

}
