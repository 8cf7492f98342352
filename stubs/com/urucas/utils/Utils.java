// Stand-in for the urucas utils library: connectivity check, toasts from any thread, text sharing, MD5, string lookup by name.
package com.urucas.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Utils {

	/** Told when the share chooser is no longer in the way of its caller. */
	public interface ShareCloseDialogHandler {
		public void onShareDialogIsClosed();
	}

	public static boolean isConnected(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	public static void Toast(Context context, int resId) {
		Toast(context, context.getString(resId), android.widget.Toast.LENGTH_SHORT);
	}

	public static void Toast(Context context, String text) {
		Toast(context, text, android.widget.Toast.LENGTH_SHORT);
	}

	/** Shown on the main thread, whatever thread calls. */
	public static void Toast(final Context context, final String text, final int duration) {
		Runnable show = new Runnable() {
			@Override
			public void run() {
				android.widget.Toast.makeText(context, text, duration).show();
			}
		};
		if (Looper.myLooper() == Looper.getMainLooper()) {
			show.run();
		} else {
			new Handler(Looper.getMainLooper()).post(show);
		}
	}

	/**
	 * Opens an ACTION_SEND chooser for the text. The chooser is an activity of its own, so the
	 * caller gets no touches until it closes; the handler (may be null) is told right after it is
	 * started.
	 */
	public static void Share(Context context, String text, ShareCloseDialogHandler handler) {
		Intent send = new Intent(Intent.ACTION_SEND);
		send.setType("text/plain");
		send.putExtra(Intent.EXTRA_TEXT, text);
		Intent chooser = Intent.createChooser(send, "Compartir");
		if (!(context instanceof Activity)) {
			chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(chooser);
		if (handler != null) {
			handler.onShareDialogIsClosed();
		}
	}

	/** Lower-case hex MD5 of the UTF-8 text, 32 characters. */
	public static String md5Java(String text) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
			return String.format("%032x", new BigInteger(1, digest));
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	/** The string resource with the given name in the context's package. */
	public static String stringFromResource(Context context, String name) {
		return context.getString(context.getResources().getIdentifier(name, "string", context.getPackageName()));
	}
}
