/*
 * Receives a List, not necessarily an ArrayList, of StationService results, or an error message.
 */
package com.pellerel.bamovil.callbacks;

import java.util.List;

import model.StationService;

public interface StationServiceCallback {
    public void onSuccess(List<StationService> result);
    public void onError(String message);
}
