/*
 * Result holder: a success flag defaulting to true, plus nullable text and bitmap results.
 */
package com.pellerel.bamovil.model;

import android.graphics.Bitmap;

public class InternetResponseModel {
	public boolean resultOk = true;
	public String strResult = null;
	public Bitmap bitmapResult = null;
}
