/*
 * String codes for traffic flow: fluent, congested, delayed, or NONE.
 */
package model;

public interface IncidenceState  extends NoneEnum {
	public static final String FLUENT = "fluent";
	public static final String CONGESTED = "congested";
	public static final String DELAYED = "delayed";
}
