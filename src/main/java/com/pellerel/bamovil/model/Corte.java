/*
 * Mutable holder that pairs a type string with two int resource values, resource and resource_on.
 * The constructor sets all three, the setters can change them, and the class has no behaviour of
 * its own.
 */
package com.pellerel.bamovil.model;

public class Corte {
	private int resource, resource_on;
	private String type;
	
	public Corte(String type, int resource, int resource_on){
		this.type = type;
		this.resource = resource;
		this.resource_on = resource_on;
	}

	public int getResource() {
		return resource;
	}

	public void setResource(int resource) {
		this.resource = resource;
	}

	public int getResource_on() {
		return resource_on;
	}

	public void setResource_on(int resource_on) {
		this.resource_on = resource_on;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}
	
	
}
