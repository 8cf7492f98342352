/*
 * Receives a plain string result, or an error message.
 */
package com.pellerel.bamovil.callbacks;

public interface SimpleStringCallback {

    public void onSuccess(String result);
    public void onError(String message);

}
