/*
 * Delivers push messages the way the push service does, as a RECEIVE broadcast to the app, and
 * checks the notification it posts, the handler service it starts and the wake lock that spans the
 * two. The push helper drains the main looper so the receiver has run before any assertion. One
 * test starts the map and waits for the device registration to be logged with a numeric id.
 * Another checks that a push without a message text leaves no notification, no started service and
 * no held lock.
 */
package com.pellerel.bamovil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.PowerManager;

import com.pellerel.bamovil.activity.ExitApplication;
import com.pellerel.bamovil.activity.NotificatonActivity;
import com.pellerel.bamovil.gcm.GcmMessageHandler;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPowerManager;

/**
 * A push message as the push service delivers it: a broadcast to the app's receiver.
 */
public class PushTest extends AppTestCase {

	private static void push(String title, String message) {
		// Package and category are both the app's package name, so only the app's own receiver
		// matches the broadcast.
		Intent push = new Intent("com.google.android.c2dm.intent.RECEIVE").setPackage(ExitApplication.get().getPackageName())
				.addCategory(ExitApplication.get().getPackageName()).putExtra("title", title).putExtra("message", message);
		ExitApplication.get().sendBroadcast(push);
		// Broadcasts are delivered on the main looper; idling it runs the receiver before the
		// helper returns.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static NotificationManager notifications() {
		return (NotificationManager) ExitApplication.get().getSystemService(Context.NOTIFICATION_SERVICE);
	}

	@Test
	public void pushPostsANotificationThatOpensTheNotifications() {
		push("Corte en Av. Corrientes", "Desvío por obras hasta las 18");
		// The notification is looked up by id 1.
		Notification posted = shadowOf(notifications()).getNotification(1);
		assertEquals("Corte en Av. Corrientes", posted.extras.getString(Notification.EXTRA_TITLE));
		assertEquals("Desvío por obras hasta las 18", posted.extras.getString(Notification.EXTRA_TEXT));
		// Tapping the notification opens NotificatonActivity, as shown by the intent saved in its
		// PendingIntent.
		assertEquals(NotificatonActivity.class.getName(), shadowOf(posted.contentIntent).getSavedIntent().getComponent().getClassName());

		// the handler releases the wake lock the receiver took
		Intent handed = shadowOf(ExitApplication.get()).getNextStartedService();
		assertEquals(GcmMessageHandler.class.getName(), handed.getComponent().getClassName());
		// The latest wake lock is the one the receiver took when it handed the message on.
		PowerManager.WakeLock lock = ShadowPowerManager.getLatestWakeLock();
		assertTrue(lock.isHeld());
		// The handler is run by hand with the intent the receiver started it with (flags 0, start
		// id 1).
		Robolectric.buildService(GcmMessageHandler.class, handed).create().startCommand(0, 1);
		// The release may happen off the test thread, so the test polls instead of asserting at
		// once.
		waitUntil(() -> !lock.isHeld());
	}

	@Test
	public void theMapRegistersTheDeviceAndTheBackendAnswersItsId() {
		startMap();
		// The pattern requires a numeric id after "Device registered, id ".
		waitUntil(() -> ShadowLog.getLogsForTag("GoogleCloudMessageRegister").stream()
				.anyMatch(log -> log.msg.matches("Device registered, id \\d+")));
	}

	@Test
	public void pushWithoutAMessagePostsNothing() {
		// Both a null and an empty message must be ignored.
		push("Sin texto", null);
		push("Vacío", "");
		assertTrue(shadowOf(notifications()).getAllNotifications().isEmpty());
		assertNull(shadowOf(ExitApplication.get()).getNextStartedService());
		// Passes when no lock was taken or when the latest one is not held.
		assertFalse(ShadowPowerManager.getLatestWakeLock() != null && ShadowPowerManager.getLatestWakeLock().isHeld());
	}
}
