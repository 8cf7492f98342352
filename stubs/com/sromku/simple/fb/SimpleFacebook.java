// Stand-in for the Simple Facebook library: sign-in answers as the run or test configured it; no Facebook servers.
package com.sromku.simple.fb;

import android.app.Activity;
import android.content.Intent;

import com.sromku.simple.fb.entities.Profile;
import com.sromku.simple.fb.listeners.OnLoginListener;
import com.sromku.simple.fb.listeners.OnLogoutListener;
import com.sromku.simple.fb.listeners.OnProfileListener;

import java.util.Date;

/**
 * One shared instance. Listeners are called synchronously. By default login fails (no account)
 * and there is no profile.
 */
public class SimpleFacebook {

	private static final long SESSION_MILLIS = 60L * 24 * 60 * 60 * 1000;
	private static final SimpleFacebook INSTANCE = new SimpleFacebook();

	private static boolean loginSucceeds = false;
	private static String loginToken = null;
	private static Profile profile = null;

	private Session session;

	/** Test hook: whether the next logins succeed, and the access token they get. */
	public static void setLoginResult(boolean success, String accessToken) {
		loginSucceeds = success;
		loginToken = accessToken;
	}

	/** Test hook: the profile getProfile answers while logged in; null makes it fail. */
	public static void setProfile(Profile p) {
		profile = p;
	}

	public static SimpleFacebook getInstance(Activity activity) {
		return INSTANCE;
	}

	public static SimpleFacebook getInstance() {
		return INSTANCE;
	}

	public boolean isLogin() {
		return session != null;
	}

	public void login(OnLoginListener listener) {
		if (loginSucceeds) {
			session = new Session(loginToken, new Date(System.currentTimeMillis() + SESSION_MILLIS));
			listener.onLogin();
		} else {
			listener.onFail("Login cancelled");
		}
	}

	public void getProfile(OnProfileListener listener) {
		if (session == null || profile == null) {
			listener.onFail("No profile");
		} else {
			listener.onComplete(profile);
		}
	}

	/** Null while logged out. */
	public Session getSession() {
		return session;
	}

	public void logout(OnLogoutListener listener) {
		session = null;
		if (listener != null) {
			listener.onLogout();
		}
	}

	public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
	}

	/** The session of a successful login. */
	public static class Session {

		private final String accessToken;
		private final Date expirationDate;

		Session(String accessToken, Date expirationDate) {
			this.accessToken = accessToken;
			this.expirationDate = expirationDate;
		}

		public String getAccessToken() {
			return accessToken;
		}

		public Date getExpirationDate() {
			return expirationDate;
		}
	}
}
