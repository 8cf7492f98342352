package com.pellerel.bamovil;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.pellerel.bamovil.service.RestApiServiceImpl;

/**
 * Registers the device for push messages and sends the registration id to the server, off the
 * main thread. Failures are only logged; the next start tries again.
 */
public class GoogleCloudMessageRegister {

	private static final String TAG = "GoogleCloudMessageRegister";
	/**
	 * Project number of the push sender (placeholder).
	 */
	public static final String SENDER_ID = "000000000000";

	private Context context;

	public GoogleCloudMessageRegister(Context context) {
		this.context = context;
	}

	public void initialize() {
		new AsyncTask<Void, Void, Void>() {
			@Override
			protected Void doInBackground(Void... params) {
				try {
					String regId = GoogleCloudMessaging.getInstance(context).register(SENDER_ID);
					String deviceId = RestApiServiceImpl.getInstance().idRegisterGcm(regId);
					Log.i(TAG, "Device registered, id " + deviceId);
				} catch (Exception e) {
					Log.e(TAG, "Push registration failed", e);
				}
				return null;
			}
		}.execute();
	}
}
