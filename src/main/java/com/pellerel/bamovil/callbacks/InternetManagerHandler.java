/*
 * Single-method listener handed an InternetResponseModel; it has no separate error method.
 */
package com.pellerel.bamovil.callbacks;

import com.pellerel.bamovil.model.InternetResponseModel;

public interface InternetManagerHandler {
    public void onInternetResponse(InternetResponseModel model);
}
