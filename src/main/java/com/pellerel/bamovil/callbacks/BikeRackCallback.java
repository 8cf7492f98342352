/*
 * Receives a list of BikeRack results on success, or an error message.
 */
package com.pellerel.bamovil.callbacks;

import java.util.ArrayList;

import model.BikeRack;

public interface BikeRackCallback {

    public void onSuccess(ArrayList<BikeRack> result);
    public void onError(String message);

}
