/*
 * String codes for subway line status; SubwayLine.getSubwayStatus sets NORMAL or DELAYED.
 */
package model;

public interface SubwayLineStatus {

	public static final String NORMAL = "normal";

	public static final String DELAYED = "delayed";

	public static final String INTERRUPTED = "interrupted";
}
