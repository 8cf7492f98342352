/*
 * Public latitude and longitude pair, both starting at 0.0.
 */
package com.pellerel.bamovil.model;

public class RoadCoordinatesModel {
	public double latitude, longitude;
}
