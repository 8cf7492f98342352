/*
 * Receives a list of Notification results, or an error message.
 */
package com.pellerel.bamovil.callbacks;

import java.util.ArrayList;

import model.Notification;

public interface NotificationCallback {

    public void onSuccess(ArrayList<Notification> result);
    public void onError(String message);

}
