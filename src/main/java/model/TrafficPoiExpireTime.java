package model;

/**
 * Durations in minutes, read by TrafficReport and UserReport. TYPE_STATE values are expiry
 * times, the bare state values are delays, and the bare type values are defaults.
 */
public interface TrafficPoiExpireTime {

	// FLUENT
	static final int ACCIDENT_FLUENT = 30;
	static final int CONSTRUCTION_FLUENT = 120;
	static final int DEMONSTRATION_FLUENT = 60;
	static final int OTHER_FLUENT = 60;
	static final int FLUENT = 5;
	// CONGESTED
	static final int ACCIDENT_CONGESTED = 60;
	static final int CONSTRUCTION_CONGESTED = 180;
	static final int DEMONSTRATION_CONGESTED = 90;
	static final int OTHER_CONGESTED = 60;
	static final int CONGESTED = 20;
	// DELAYED
	static final int ACCIDENT_DELAYED = 120;
	static final int CONSTRUCTION_DELAYED = 340;
	static final int DEMONSTRATION_DELAYED = 150;
	static final int OTHER_DELAYED = 120;
	static final int DELAYED = 30;

	// OTHER INCIDENCE TYPE
	static final int ACCIDENT = 30;
	static final int CONSTRUCTION = 60;
	static final int DEMONSTRATION = 60;
	static final int OTHER = 30;

}
