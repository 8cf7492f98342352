/*
 * Receives a list of BicycleStation results on success, or an error message.
 */
package com.pellerel.bamovil.callbacks;

import java.util.ArrayList;

import model.BicycleStation;

public interface BicycleStationsCallback {

    public void onSuccess(ArrayList<BicycleStation> result);
    public void onError(String message);

}
