/*
 * Receives a list of ParkingLot results, or an error message.
 */
package com.pellerel.bamovil.callbacks;

import java.util.ArrayList;

import model.ParkingLot;

public interface ParkingLotCallback {

    public void onSuccess(ArrayList<ParkingLot> result);
    public void onError(String message);

}
