/*
 * Fare entry that pairs a text description with a price stored as a double; setters can change
 * both after construction.
 */
package model;

public class SubwayPrice {

	private String description;
	private double price;

	public SubwayPrice(String description, double price) {
		super();
		this.description = description;
		this.price = price;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getDescription() {
		return description;
	}

	public void setPrice(double price) {
		this.price = price;
	}

	public double getPrice() {
		return price;
	}

}
