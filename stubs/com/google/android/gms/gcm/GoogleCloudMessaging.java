// Stand-in for the GCM client of Google Play services: registration answers a stable local id, no push service.
package com.google.android.gms.gcm;

import android.content.Context;

import java.io.IOException;

public class GoogleCloudMessaging {

	private final Context context;

	private GoogleCloudMessaging(Context context) {
		this.context = context;
	}

	public static GoogleCloudMessaging getInstance(Context context) {
		return new GoogleCloudMessaging(context);
	}

	/** The same package and senders always give the same id. */
	public String register(String... senderIds) throws IOException {
		String key = context.getPackageName() + ":" + String.join(",", senderIds);
		return "APA91-" + Integer.toHexString(key.hashCode());
	}
}
