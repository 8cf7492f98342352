/*
 * Receives a list of MetrobusStation results, or an error message.
 */
package com.pellerel.bamovil.callbacks;

import java.util.ArrayList;

import model.MetrobusStation;

public interface MetrobusStationsCallback {

    public void onSuccess(ArrayList<MetrobusStation> result);
    public void onError(String message);

}
