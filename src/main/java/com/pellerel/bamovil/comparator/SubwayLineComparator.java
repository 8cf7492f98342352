/*
 * Orders subway lines by the natural ordering of their line codes, as compareTo defines it.
 */
package com.pellerel.bamovil.comparator;

import java.util.Comparator;

import model.SubwayLine;

public class SubwayLineComparator implements Comparator<SubwayLine> {
    @Override
    public int compare(SubwayLine lhs, SubwayLine rhs) {
        return lhs.getLineCode().compareTo(rhs.getLineCode());
    }
}
