/*
 * Receives a list of MetrobusLine results, or an error message.
 */
package com.pellerel.bamovil.callbacks;

import java.util.ArrayList;

import model.MetrobusLine;

public interface MetrobusLineCallback {

    public void onSuccess(ArrayList<MetrobusLine> result);
    public void onError(String message);

}
