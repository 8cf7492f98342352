/*
 * Receives a list of BikePath results on success, or an error message otherwise.
 */
package com.pellerel.bamovil.callbacks;

import java.util.ArrayList;

import model.BikePath;

public interface BicyclePathsCodeCallback {

    public void onSuccess(ArrayList<BikePath> result);
    public void onError(String message);

}
