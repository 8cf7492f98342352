/*
 * Holds a name, a type string and two drawable resource ids given to the constructor. The name and
 * the first drawable can be changed later, while type and drawable_on stay fixed.
 */
package com.pellerel.bamovil.model;

public class Incidencia {
	
	private int drawable;
	private String nombre;
	private String type;
	private int drawable_on;
	
	public Incidencia(String nombre, String type, int drawable, int drawable_on){
		this.nombre = nombre;
		this.type = type;
		this.setDrawable(drawable);
		this.drawable_on = drawable_on;
	}
	
	public int getDrawable() {
		return drawable;
	}
	
	public int getDrawableOn() {
		return drawable_on;
	}
	
	public void setDrawable(int drawable) {
		this.drawable = drawable;
	}

	public String getType() {
		return type;
	}

	public String getNombre() {
		return nombre;
	}

	public void setNombre(String nombre) {
		this.nombre = nombre;
	}

}
