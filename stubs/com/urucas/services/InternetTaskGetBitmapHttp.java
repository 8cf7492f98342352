// Stand-in for the urucas services library: downloads an image and hands the decoded Bitmap to an InternetManagerHandler.
package com.urucas.services;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.pellerel.bamovil.callbacks.InternetManagerHandler;
import com.pellerel.bamovil.model.InternetResponseModel;

import java.io.IOException;

import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpUriRequest;

/**
 * The handler always gets a model, on the main thread: with the bitmap, or with resultOk false
 * and no bitmap when the download or the decoding fails.
 */
public class InternetTaskGetBitmapHttp extends HttpTask {

	private final InternetManagerHandler handler;

	public InternetTaskGetBitmapHttp(InternetManagerHandler handler) {
		this.handler = handler;
	}

	/** The url is requested as given, with no query string. */
	@Override
	protected HttpUriRequest build(String url) {
		return new HttpGet(url);
	}

	@Override
	protected Object parse(byte[] body) throws IOException {
		Bitmap bitmap = BitmapFactory.decodeByteArray(body, 0, body.length);
		if (bitmap == null) {
			throw new IOException("Not an image");
		}
		return bitmap;
	}

	@Override
	protected void deliver(Object result) {
		InternetResponseModel model = new InternetResponseModel();
		model.bitmapResult = (Bitmap) result;
		handler.onInternetResponse(model);
	}

	@Override
	protected void fail(String message) {
		InternetResponseModel model = new InternetResponseModel();
		model.resultOk = false;
		handler.onInternetResponse(model);
	}
}
