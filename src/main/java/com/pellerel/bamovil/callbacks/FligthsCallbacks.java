/*
 * Receives flights as a FligthModel list or as a plain string, or an error message.
 */
package com.pellerel.bamovil.callbacks;

import com.pellerel.bamovil.model.FligthModel;

import java.util.List;

public interface FligthsCallbacks {
    public void onSuccess(List<FligthModel> result);
    public void onSuccess(String result);
    public void onError(String message);
}
