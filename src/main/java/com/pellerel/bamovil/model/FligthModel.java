/*
 * Mutable record of public string fields with no methods; every field starts null.
 */
package com.pellerel.bamovil.model;

public class FligthModel {
	public String id, idAerolinea, aerolinea, logo, nro ;
	public String estes,  etda, stda, atda, estin, estbr, gate;
	public String sector, arpt, mov, destorig;
	public String color, termsec;
	
}
