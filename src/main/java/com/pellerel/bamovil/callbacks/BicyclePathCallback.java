/*
 * Receives either a single BikePath result or an error message.
 */
package com.pellerel.bamovil.callbacks;

import model.BikePath;

public interface BicyclePathCallback {

    public void onSuccess(BikePath result);
    public void onError(String message);

}
