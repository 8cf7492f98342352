package model;

/**
 * Different types of orientation
 */
public interface Orientation extends NoneEnum {

	/**
	 * Eight compass directions as lowercase strings, listed counterclockwise from east, plus NONE
	 * from NoneEnum; they are plain Strings, so compare them with equals.
	 */
	public static final String EAST = "east";
	public static final String NORTHEAST = "northeast";
	public static final String NORTH = "north";
	public static final String NORTHWEST = "northwest";
	public static final String WEST = "west";
	public static final String SOUTHWEST = "southwest";
	public static final String SOUTH = "south";
	public static final String SOUTHEAST = "southeast";
}
