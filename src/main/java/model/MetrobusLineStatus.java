/*
 * Arrival estimates for one line at a station, held in two slots for the two directions, where -1
 * means no estimate.
 */
package model;

public class MetrobusLineStatus {
	/**
	 * Both slots start at -1; the constructor fills only the first, and orientation2 stays null
	 * until it is set.
	 */
	private int estimatedTimeOfArrival = -1, estimatedTimeOfArrival2 = -1;
	private String line,orientation,orientation2;

	public MetrobusLineStatus(String line,
			String orientation, int estimatedTimeOfArrival) {
		super();
		this.estimatedTimeOfArrival = estimatedTimeOfArrival;
		this.line = line;
		this.orientation = orientation;
	}

	public String getLine() {
		return line;
	}
	
	public void setOrientation(String ori1) {
		orientation = ori1;
	}

	public void setOrientation2(String ori2) {
		orientation2 = ori2;
	}

	public String getOrientation() {
		return orientation;
	}
	
	public String getOrientation2() {
		return orientation2;
	}

	public int getEstimatedTimeOfArrival() {
		return estimatedTimeOfArrival;
	}
	
	public int getEstimatedTimeOfArrival2() {
		return estimatedTimeOfArrival2;
	}

	/**
	 * A value of -1 is ignored so the existing estimate is kept; for example, with a current value
	 * of 4, setting -1 leaves 4 and setting 7 gives 7.
	 */
	public void setEstimatedTimeOfArrival(int estimatedTimeOfArrival) {
		this.estimatedTimeOfArrival = estimatedTimeOfArrival == -1 ? this.estimatedTimeOfArrival : estimatedTimeOfArrival;
	}
	
	public void setEstimatedTimeOfArrival2(int estimatedTimeOfArrival2) {
		this.estimatedTimeOfArrival2 = estimatedTimeOfArrival2 == -1 ? this.estimatedTimeOfArrival2 : estimatedTimeOfArrival2;
	}
}
