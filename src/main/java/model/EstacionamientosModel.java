/*
 * Parking record that extends Poi with public fields callers fill after construction. The
 * road-coordinate Vector starts empty, and the int fields default to 0.
 */
package model;

import com.pellerel.bamovil.model.RoadCoordinatesModel;

import java.util.Vector;

public class EstacionamientosModel  extends Poi{
	public int id;
	public String number;
	public String district;
	public String street;
	public String nearside;
	public String pairparkingtype;
	public String evenparkingtype;
	public String standardoddside;
	public String standardevenside;
	public int initialheight;
	public int finalheight;
	public int comunne;
	public String tipo;
	public Vector<RoadCoordinatesModel> vectorRoadCoordinates = new Vector<>();
	/**
	 * The constructor passes the coordinates to Poi and also copies them here, so assigning these
	 * fields later does not change what Poi was given.
	 */
	public double latitude;
	public double longitude;

	public EstacionamientosModel(double latitude, double longitude) {
		super(latitude, longitude);
		this.latitude = latitude;
		this.longitude = longitude;
	}

}
