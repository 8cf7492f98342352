/*
 * Holds one shared map of bike paths keyed by code and notifies observers on every write. addAll
 * swaps in a new set when given a list, replaceAll merges into what is already there, and getAll
 * returns an unsorted copy.
 */
package com.pellerel.bamovil.registry;

import android.database.DataSetObservable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import model.BikePath;

public class BikePathRegistry extends DataSetObservable implements registry.BikePathRegistry {

    private final static BikePathRegistry _instance = new BikePathRegistry();
    private final Map<String, BikePath> bikePaths;

    private BikePathRegistry() {
        bikePaths = new HashMap<String, BikePath>();
    }

    public static BikePathRegistry getInstance() {
        return _instance;
    }

    @Override
    public void addPath(BikePath bikePath) {
        bikePaths.put(bikePath.getCode(), bikePath);
        notifyChanged();
    }

    /**
     * A null list leaves the map as it is but still fires notifyChanged. A non-null list clears
     * the map first, so only its paths remain.
     */
    public synchronized void addAll(List<BikePath> paths) {
        if (paths != null) {
            bikePaths.clear();
            for (BikePath bikePath : paths) {
                bikePaths.put(bikePath.getCode(), bikePath);
            }
        }
        notifyChanged();

    }

    /**
     * Merges: paths stored under other codes stay, and a path with a matching code is overwritten.
     */
    public synchronized void replaceAll(List<BikePath> bikePaths) {
        for (BikePath bikePath : bikePaths) {
            this.bikePaths.put(bikePath.getCode(), bikePath);
        }
        notifyChanged();
    }

    public synchronized ArrayList<BikePath> getAll() {
        return new ArrayList<BikePath>(bikePaths.values());
    }
}
