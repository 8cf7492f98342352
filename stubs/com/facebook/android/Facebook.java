// Stand-in for the old Facebook Android SDK: authorize and the profile request answer as the run or test configured it.
package com.facebook.android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.io.IOException;
import java.net.MalformedURLException;

/**
 * Listeners are called synchronously. By default authorize is cancelled (no account).
 */
public class Facebook {

	public interface DialogListener {
		public void onComplete(Bundle values);
		public void onFacebookError(FacebookError e);
		public void onError(DialogError e);
		public void onCancel();
	}

	private static boolean authorizeSucceeds = false;
	private static String authorizeToken = null;
	private static long authorizeExpires = 0;
	private static String me = null;

	private String accessToken;
	private long accessExpires;

	/** Test hook: whether the next authorize calls succeed, with this token and expiry (ms since 1970). */
	public static void setAuthorizeResult(boolean success, String token, long expires) {
		authorizeSucceeds = success;
		authorizeToken = token;
		authorizeExpires = expires;
	}

	/** Test hook: the JSON profile ("id" at least) that request answers once authorized. */
	public static void setMeResponse(String json) {
		me = json;
	}

	public Facebook(String appId) {
	}

	public void authorize(Activity activity, String[] permissions, int activityCode, DialogListener listener) {
		if (!authorizeSucceeds) {
			listener.onCancel();
			return;
		}
		accessToken = authorizeToken;
		accessExpires = authorizeExpires;
		Bundle values = new Bundle();
		values.putString("access_token", accessToken);
		listener.onComplete(values);
	}

	public void authorizeCallback(int requestCode, int resultCode, Intent data) {
	}

	/** Any path answers the configured profile. */
	public String request(String graphPath) throws MalformedURLException, IOException {
		if (accessToken == null || me == null) {
			throw new IOException("Not authorized");
		}
		return me;
	}

	public String getAccessToken() {
		return accessToken;
	}

	public long getAccessExpires() {
		return accessExpires;
	}

	public String logout(Context context) throws MalformedURLException, IOException {
		accessToken = null;
		accessExpires = 0;
		return "true";
	}
}
