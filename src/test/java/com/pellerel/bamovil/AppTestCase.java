package com.pellerel.bamovil;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.facebook.android.Facebook;
import com.pellerel.bamovil.activity.ExitApplication;
import com.pellerel.bamovil.activity.MapActivity;
import com.pellerel.bamovil.service.PersistenceService;
import com.sromku.simple.fb.SimpleFacebook;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.Callable;

import model.User;
import server.BackendServer;

/**
 * Base of the app's tests: runs them under Robolectric against the stand-in backend, which is
 * started once per JVM and named by the "bamovil.server" setting; and the steps the tests share.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

	/**
	 * Runs before the application is created, so every HTTP layer reads the setting.
	 */
	@BeforeClass
	public static void startBackend() {
		if (System.getProperty("bamovil.server") == null) {
			System.setProperty("bamovil.server", BackendServer.start(0).getUrl());
		}
	}

	/** The Facebook stand-ins back to their defaults (no account), for the tests that follow. */
	@After
	public void resetFacebook() {
		SimpleFacebook.setLoginResult(false, null);
		SimpleFacebook.setProfile(null);
		Facebook.setAuthorizeResult(false, null, 0);
		Facebook.setMeResponse(null);
	}

	/**
	 * Runs the main looper until the condition holds, while background tasks talk to the backend.
	 */
	protected static void waitUntil(Callable<Boolean> condition) {
		long end = System.currentTimeMillis() + 20000;
		try {
			while (!condition.call()) {
				if (System.currentTimeMillis() > end) {
					throw new AssertionError("timed out");
				}
				shadowOf(Looper.getMainLooper()).idle();
				Thread.sleep(5);
			}
		} catch (RuntimeException | Error e) {
			throw e;
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/** Opens the map the way the start does once the welcome screen was seen. */
	static ActivityController<MapActivity> startMap() {
		PersistenceService.primeraVez();
		return Robolectric.buildActivity(MapActivity.class).setup();
	}

	/** Picks the map drawer's row at position, as a tap on it does. */
	static void drawer(MapActivity map, int position) {
		ListView list = (ListView) map.findViewById(R.id.left_drawer);
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
	}

	/** The intent of the next screen the activity started, null when none is left. */
	static Intent next(Activity from) {
		return shadowOf(from).getNextStartedActivity();
	}

	/** Starts the next screen the activity started, which must be of the given type, with its intent. */
	static <T extends Activity> T next(Activity from, Class<T> type) {
		Intent intent = next(from);
		assertOpens(type, intent);
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** Starts the activity the intent names, with that intent. */
	@SuppressWarnings("unchecked")
	static <T extends Activity> T open(Intent intent) {
		try {
			return Robolectric.buildActivity((Class<T>) Class.forName(intent.getComponent().getClassName()), intent).setup().get();
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	static void assertOpens(Class<? extends Activity> screen, Intent intent) {
		assertEquals(screen.getName(), intent.getComponent().getClassName());
	}

	/** The text the activity handed to the share chooser it started. */
	static String shared(Activity activity) {
		Intent chooser = next(activity);
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		return send.getStringExtra(Intent.EXTRA_TEXT);
	}

	/** The texts a view shows, its own and its visible children's in order, each followed by "|". */
	static String text(View view) {
		StringBuilder text = new StringBuilder();
		if (view.getVisibility() == View.VISIBLE) {
			if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
				text.append(((TextView) view).getText()).append('|');
			}
			if (view instanceof ViewGroup) {
				for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
					text.append(text(((ViewGroup) view).getChildAt(i)));
				}
			}
		}
		return text.toString();
	}

	/** The drawable resource an image view shows. */
	static int icon(View image) {
		return shadowOf(((ImageView) image).getDrawable()).getCreatedFromResId();
	}

	static String text(int id) {
		return ExitApplication.get().getString(id);
	}

	static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	/** The text of the last custom dialog shown, null when none. */
	static String dialog() {
		Dialog d = ShadowDialog.getLatestDialog();
		TextView text = d == null ? null : (TextView) d.findViewById(R.id.simple_dialog_text);
		return text == null ? null : text.getText().toString();
	}

	/** A fresh e-mail so tests don't share accounts. */
	static String email(String who) {
		return who + System.nanoTime() + "@example.com";
	}

	/** Stores the credentials as a login does before it asks the backend. */
	static void logIn(String email, String password) {
		User user = new User();
		user.setEmail(email);
		user.setPassword(password);
		PersistenceService.saveUser(user);
	}

	/** A GPS fix at lat/lng, taken now. */
	static Location fix(double lat, double lng) {
		Location l = new Location(LocationManager.GPS_PROVIDER);
		l.setLatitude(lat);
		l.setLongitude(lng);
		l.setTime(System.currentTimeMillis());
		return l;
	}
}
