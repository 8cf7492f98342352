/*
 * Receives a list of Poi results, or an error message.
 */
package com.pellerel.bamovil.callbacks;

import java.util.ArrayList;

import model.Poi;

public interface TrafficReportCallback {
    public void onSuccess(ArrayList<Poi> result);
    public void onError(String message);
}
