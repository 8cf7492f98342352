package com.pellerel.bamovil.gcm;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.WakefulBroadcastReceiver;

import com.pellerel.bamovil.R;
import com.pellerel.bamovil.activity.NotificatonActivity;

/**
 * Receives push messages, posts a notification, then hands the same intent to GcmMessageHandler
 * while a wake lock keeps the device awake.
 */
public class GcmBroadcastReceiver extends WakefulBroadcastReceiver {

	/** The notification channel every push is posted on (API 26+ needs one). */
	private static final String CHANNEL_ID = "push";

	@Override
	public void onReceive(Context context, Intent intent) {
		// Explicitly specify that GcmMessageHandler will handle the intent.
		ComponentName comp = new ComponentName(context.getPackageName(),
				GcmMessageHandler.class.getName());
		Bundle extras = intent.getExtras();
        String message = extras.getString("message");
		String title = extras.getString("title");
		// A missing or empty message posts nothing, is not forwarded to the handler and leaves the
		// result code unset.
		if (message != null && !message.equals("")) {
			Notification.Builder builder = new Notification.Builder(context, CHANNEL_ID)
					.setSmallIcon(R.drawable.ic_launcher).setTicker(title).setWhen(System.currentTimeMillis());

			// Hide the notification after its selected
			builder.setAutoCancel(true);
			// Ring for notification
			builder.setDefaults(Notification.DEFAULT_SOUND);
			// Send user to the notification activity when he click/touch the
			// notification bar

			Intent notificationIntent = new Intent(context,
					NotificatonActivity.class);
			// SINGLE_TOP reuses NotificatonActivity when it is already on top instead of stacking
			// another copy.
			notificationIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			// Set pending Intent
			PendingIntent contentIntent = PendingIntent.getActivity(context, 0,
					notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

			// Set the info for the views that show in the notification panel.
			Notification notif = builder.setContentTitle(title).setContentText(message)
					.setContentIntent(contentIntent).build();
			NotificationManager mNotificationManager = (NotificationManager) context
					.getSystemService(Context.NOTIFICATION_SERVICE);
			// Creating the channel again when it exists changes nothing.
			mNotificationManager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
					context.getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT));
			// The fixed id 1 makes each new message replace the previous notification rather than
			// add one.
			mNotificationManager.notify(1, notif);
			// Start the service, keeping the device awake while it is launching.
			startWakefulService(context, (intent.setComponent(comp)));
			setResultCode(Activity.RESULT_OK);
		}
    }
}
