/*
 * Shared NONE code inherited by BlockType, IncidenceState, IncidenceType and Orientation.
 */
package model;

public interface NoneEnum {
	public static final String NONE = "none";
}
