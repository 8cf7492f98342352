package com.pellerel.bamovil.activity;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.util.Log;

import com.flurry.android.FlurryAgent;
import com.pellerel.bamovil.controller.ApiController;
import com.pellerel.bamovil.parser.JsonArrayFactoryImpl;
import com.pellerel.bamovil.parser.JsonObjectFactoryImpl;
import com.pellerel.bamovil.registry.FacebookSessionRegistry;
import com.pellerel.bamovil.service.PersistenceService;
import com.sromku.simple.fb.SimpleFacebook;

import java.io.InputStream;
import java.net.URL;

import model.TwitterUser;
import model.User;
import parser.FactoryLocator;

/**
 * The application: gives static access to itself, the one ApiController, the app's keys and the
 * logout shared by every screen.
 */
public class ExitApplication extends Application {

	private static final String FLURRY_API_KEY = "YOUR_FLURRY_API_KEY";
	private static final String TWITTER_CONSUMER_KEY = "YOUR_TWITTER_CONSUMER_KEY";
	private static final String TWITTER_CONSUMER_SECRET = "YOUR_TWITTER_CONSUMER_SECRET";
	private static final String PREF_KEY_OAUTH_TOKEN = "oauth_token";
	private static final String PREF_KEY_OAUTH_SECRET = "oauth_token_secret";
	private static final String PREF_KEY_TWITTER_LOGIN = "isTwitterLogedIn";
	private static final String SHORT_URL = "https://play.google.com/store/apps/details?id=com.pellerel.bamovil";

	private static ExitApplication instance;
	private static ApiController apiController;

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		apiController = new ApiController();
		// Every parser that starts from a string builds its JSON through these factories.
		FactoryLocator.setJsonObjectFactory(new JsonObjectFactoryImpl());
		FactoryLocator.setJsonArrayFactory(new JsonArrayFactoryImpl());
	}

	public static ExitApplication get() {
		return instance;
	}

	public static ApiController getApiController() {
		return apiController;
	}

	public static String getFlurryAPIKey() {
		return FLURRY_API_KEY;
	}

	/**
	 * Tells Flurry which user the following events belong to.
	 */
	public static void setFlurryUserData() {
		FlurryAgent.setUserId(PersistenceService.getUser().getEmail());
	}

	/**
	 * Forgets the stored user, the Twitter user and the Facebook sessions, then tells every open
	 * screen through the "exitLogoutIntent" broadcast.
	 */
	public static void logout(Context context) {
		PersistenceService.saveUser(new User());
		PersistenceService.saveTwitterUser(new TwitterUser());
		FacebookSessionRegistry.getInstance().logout(context);
		SimpleFacebook.getInstance().logout(null);
		context.sendBroadcast(new Intent("exitLogoutIntent"));
	}

	public static String getTWITTER_CONSUMER_KEY() {
		return TWITTER_CONSUMER_KEY;
	}

	public static String getTWITTER_CONSUMER_SECRET() {
		return TWITTER_CONSUMER_SECRET;
	}

	public static String getPREF_KEY_OAUTH_TOKEN() {
		return PREF_KEY_OAUTH_TOKEN;
	}

	public static String getPREF_KEY_OAUTH_SECRET() {
		return PREF_KEY_OAUTH_SECRET;
	}

	public static String getPREF_KEY_TWITTER_LOGIN() {
		return PREF_KEY_TWITTER_LOGIN;
	}

	public static String getSHORT_URL() {
		return SHORT_URL;
	}

	/**
	 * Downloads an image; null when the address is empty or the download fails.
	 */
	public static Bitmap loadImageFromUrl(String url) {
		try {
			InputStream in = new URL(url).openStream();
			try {
				return BitmapFactory.decodeStream(in);
			} finally {
				in.close();
			}
		} catch (Exception e) {
			Log.e("ExitApplication", "Error loading image " + url);
			return null;
		}
	}

	/**
	 * A drawable looked up by its resource name, null when there is none.
	 */
	public Drawable getDrawable(String name) {
		int id = getDrawableIdentifier(name);
		return id == 0 ? null : getResources().getDrawable(id);
	}

	/**
	 * The id of a drawable looked up by its resource name, 0 when there is none.
	 */
	public int getDrawableIdentifier(String name) {
		return getResources().getIdentifier(name, "drawable", getPackageName());
	}
}
