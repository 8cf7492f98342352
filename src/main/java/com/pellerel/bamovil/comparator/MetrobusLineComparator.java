/*
 * Orders Metrobus lines by numeric id, putting the line with the lower id first.
 */
package com.pellerel.bamovil.comparator;

import java.util.Comparator;

import model.MetrobusLine;

public class MetrobusLineComparator implements Comparator<MetrobusLine> {
    @Override
    public int compare(MetrobusLine lhs, MetrobusLine rhs) {
        return  (lhs.getId() < rhs.getId())  ? -1: 1 ;
    }
}
