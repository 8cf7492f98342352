/*
 * Receives one TimeTable result, or an error message.
 */
package com.pellerel.bamovil.callbacks;

import model.TimeTable;

public interface SubwayTimetableCallback {

    public void onSuccess(TimeTable result);
    public void onError(String message);

}
