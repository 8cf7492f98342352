/*
 * Keeps one shared map of bicycle stations keyed by name and notifies registered observers after
 * each change. Writes add a station or overwrite one with the same name. getAll copies the values
 * and sorts them by distance from CurrentLocation's view location, so the order follows the last
 * updateViewLocation call.
 */
package com.pellerel.bamovil.registry;

import android.database.DataSetObservable;
import android.location.Location;

import com.pellerel.bamovil.util.DistanceComparator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import model.BicycleStation;

public class BicycleStationRegistry extends DataSetObservable implements registry.BicycleStationRegistry {

    private final static BicycleStationRegistry _instance = new BicycleStationRegistry();
    /**
     * Keyed by station name, so a station whose name matches an existing one replaces it.
     */
    private final Map<String, BicycleStation> stations;

    private BicycleStationRegistry() {
        stations = new HashMap<String, BicycleStation>();
    }

    @Override
    public void addStation(BicycleStation station) {
        stations.put(station.getName(), station);
        notifyChanged();
    }

    public static BicycleStationRegistry getInstance() {
        return _instance;
    }

    /**
     * Overwrites entries with the same name, and observers hear one notifyChanged for the whole
     * list rather than one per station.
     */
    public synchronized void addAll(List<BicycleStation> stations) {
        for (BicycleStation station : stations) {
            this.stations.put(station.getName(), station);
        }
        notifyChanged();
    }

    /**
     * Clearing first drops stations that are not in the new list. The call into addAll re-enters
     * the same lock, which works because synchronized is reentrant.
     */
    public synchronized void replaceAll(List<BicycleStation> stations) {
        this.stations.clear();
        addAll(stations);
    }

    /**
     * Returns a fresh list on each call, so callers can change it without touching the map.
     */
    public synchronized ArrayList<BicycleStation> getAll() {
        List<BicycleStation> stationList = new ArrayList<BicycleStation>(stations.values());
        Location currentLocation = CurrentLocation.getInstance().getCurrentLocation();
        Collections.sort(stationList, new DistanceComparator(currentLocation));
        return new ArrayList<BicycleStation>(stationList);
    }
}
