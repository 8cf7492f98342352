/*
 * String codes for total or partial blocking, plus NONE from NoneEnum.
 */
package model;

public interface BlockType extends NoneEnum{
	public static final String TOTAL = "total";
	public static final String PARTIAL = "partial";
}
