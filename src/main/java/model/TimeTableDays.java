/*
 * String codes for day groups: weekdays, saturday, sunday and hollydays.
 */
package model;

public interface TimeTableDays {
	public static final String WEEKDAYS = "weekdays";
	public static final String SATURDAY = "saturday";
	public static final String SUNDAY = "sunday";
	public static final String HOLLYDAYS = "hollydays";
}
