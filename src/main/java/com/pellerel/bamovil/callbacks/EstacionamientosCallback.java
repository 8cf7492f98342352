/*
 * Receives a list of EstacionamientosModel results on success, or an error message.
 */
package com.pellerel.bamovil.callbacks;

import java.util.ArrayList;

import model.EstacionamientosModel;

public interface EstacionamientosCallback {

    public void onSuccess(ArrayList<EstacionamientosModel> result);
    public void onError(String message);

}
