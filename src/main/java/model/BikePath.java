/*
 * Bike route identified by a code, with an optional name and an array of Poi route points.
 */
package model;

public class BikePath {

	private Poi[] route;
	private String code;
	private String name;

	/**
	 * Route and name stay null here until the setters fill them, so readers of getRoute must
	 * handle null.
	 */
	public BikePath(String code) {
		super();
		this.code = code;
	}

	public BikePath(Poi[] route, String code, String name) {
		super();
		this.route = route;
		this.code = code;
		this.name = name;
	}

	public void setRoute(Poi[] route) {
		this.route = route;
	}

	public Poi[] getRoute() {
		return route;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getCode() {
		return code;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

}
