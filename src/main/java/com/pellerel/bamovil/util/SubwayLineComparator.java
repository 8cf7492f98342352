/*
 * Sorts subway lines by their line codes using String.compareTo, which is case-sensitive and
 * character by character.
 */
package com.pellerel.bamovil.util;

import java.util.Comparator;

import model.SubwayLine;

public class SubwayLineComparator implements Comparator<SubwayLine> {

	public int compare(SubwayLine subwayLine1, SubwayLine subwayLine2) {
		
		String lineCode1 = subwayLine1.getLineCode();
		String lineCode2 = subwayLine2.getLineCode();
		return lineCode1.compareTo(lineCode2);
 
	}


}
