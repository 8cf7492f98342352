/*
 * Keeps one shared map of parking lots keyed by id and notifies observers after each change. Bulk
 * loads replace the whole set and single updates overwrite one lot. getAll returns a copy sorted
 * by distance from CurrentLocation's view location and logs how many lots there are.
 */
package com.pellerel.bamovil.registry;

import android.database.DataSetObservable;
import android.location.Location;
import android.util.Log;

import com.pellerel.bamovil.util.DistanceComparator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import model.ParkingLot;

public class ParkingLotRegistry extends DataSetObservable {

    private final static ParkingLotRegistry _instance = new ParkingLotRegistry();
    private final Map<Long, ParkingLot> parkingLots;

    private ParkingLotRegistry() {
        parkingLots = new HashMap<Long, ParkingLot>();
    }

    public static ParkingLotRegistry getInstance() {
        return _instance;
    }

    /**
     * Adds the lot if its id is new; otherwise it overwrites the stored lot.
     */
    public synchronized void updateLot(ParkingLot parkingLot) {
        parkingLots.put(parkingLot.getId(), parkingLot);
        notifyChanged();
    }

    /**
     * Clears first, so only lots in the array remain. If two lots share an id, the later one in
     * the array is kept.
     */
    public synchronized void addAll(ParkingLot[] parkings) {
        parkingLots.clear();
        for (ParkingLot parkingLot : parkings) {
            parkingLots.put(parkingLot.getId(), parkingLot);
        }
        notifyChanged();
    }

    /**
     * Does the same replacement as addAll but takes a List instead of an array.
     */
    public synchronized void replaceAll(List<ParkingLot> parkingLotParam) {
        parkingLots.clear();
        for (ParkingLot parkingLot : parkingLotParam) {
            parkingLots.put(parkingLot.getId(), parkingLot);
        }
        notifyChanged();
    }

    /**
     * Sorting uses the view location at call time, so the order can differ between calls after
     * updateViewLocation.
     */
    public synchronized ArrayList<ParkingLot> getAll() {
        List<ParkingLot> parkingLotList = new ArrayList<ParkingLot>(parkingLots.values());
        Location currentLocation = CurrentLocation.getInstance().getCurrentLocation();
        Collections.sort(parkingLotList, new DistanceComparator(currentLocation));
        Log.i("parkings length", String.valueOf(parkingLotList.size()));
        return new ArrayList<ParkingLot>(parkingLotList);
    }
}
