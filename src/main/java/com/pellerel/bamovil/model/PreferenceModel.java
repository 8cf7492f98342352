package com.pellerel.bamovil.model;

/**
 * Una opción de las listas de configuración: el nombre que se muestra, la clave que la identifica
 * (para los switches, la clave de PersistenceService) y su icono.
 */
public class PreferenceModel {
	private String nombre;
	private String clave;
	private int icon;

	public PreferenceModel(String nombre, String clave, int icon) {
		this.nombre = nombre;
		this.clave = clave;
		this.icon = icon;
	}

	public String getNombre() {
		return nombre;
	}

	public String getClave() {
		return clave;
	}

	public int getIcon() {
		return icon;
	}
}
