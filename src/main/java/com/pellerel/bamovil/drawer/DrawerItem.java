package com.pellerel.bamovil.drawer;

/**
 * Entrada del menú lateral del mapa: título, icono y el filtro (o pantalla) que abre.
 */
public class DrawerItem {
	private String title;
	private int icon;
	private int filter;

	public DrawerItem(String title, int icon, int filter) {
		this.title = title;
		this.icon = icon;
		this.filter = filter;
	}

	public String getTitle() {
		return title;
	}

	public int getIcon() {
		return icon;
	}

	/**
	 * One of the MapActivity FILTER_* values.
	 */
	public int getFilter() {
		return filter;
	}
}
