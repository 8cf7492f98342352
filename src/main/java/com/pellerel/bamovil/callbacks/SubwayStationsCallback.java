/*
 * Receives a list of SubwayLine results, or an error message.
 */
package com.pellerel.bamovil.callbacks;

import java.util.ArrayList;

import model.SubwayLine;

public interface SubwayStationsCallback {

    public void onSuccess(ArrayList<SubwayLine> result);
    public void onError(String message);

}
