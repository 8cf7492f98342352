package model;

/**
 * Ten incidence kinds, from accident to other, with NONE inherited from NoneEnum; they are plain
 * Strings, so comparisons need equals.
 */
public interface IncidenceType extends NoneEnum{
	public static final String ACCIDENT = "accident";
	public static final String CONSTRUCTION = "construction";
	public static final String POLICE_BLOCKADE = "police_blockade";
	public static final String FILMING = "filming";
	public static final String DEMONSTRATION = "demonstration";
	public static final String SPORTING_EVENT = "sporting_event";
	public static final String CULTURAL_EVENT = "cultural_event";
	public static final String SEMAPHORE = "semaphore";
	public static final String FIRE = "fire";
	public static final String OTHER = "other";
}
