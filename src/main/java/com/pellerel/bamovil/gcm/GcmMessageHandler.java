package com.pellerel.bamovil.gcm;

import android.app.IntentService;
import android.content.Intent;

/**
 * Started by GcmBroadcastReceiver with the push intent. The receiver has already posted the
 * notification, so this only releases the wake lock the receiver took.
 */
public class GcmMessageHandler extends IntentService {

	public GcmMessageHandler() {
		super("GcmMessageHandler");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		GcmBroadcastReceiver.completeWakefulIntent(intent);
	}
}
