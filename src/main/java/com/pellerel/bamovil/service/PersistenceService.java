/*
 * Keeps the app's settings as static reads and writes on one private SharedPreferences file,
 * looked up again on every call. Each write goes through edit() and commit(), so it is on disk
 * when the call returns. Missing keys read as fixed defaults: "S" for the layer switches and
 * PRIMERA_VEZ, null for user fields and last-modified stamps, 0 for the database version, and ""
 * or false for the Twitter user. The user and the Twitter user are each spread over a group of
 * keys and rebuilt into a new model object on every read. isLogged is worked out from the stored
 * user rather than kept as a flag of its own.
 */
package com.pellerel.bamovil.service;

import android.content.Context;
import android.content.SharedPreferences;

import com.pellerel.bamovil.activity.ExitApplication;

import model.TwitterUser;
import model.User;

/**
 * Settings kept across starts in the application's SharedPreferences: the layer switches, the
 * user, the Twitter user, the server's last-modified stamps and the database version.
 */
public class PersistenceService {

	/**
	 * Layer switches, "S" (show) or "N".
	 */
	public static final String MUESTRA_TRANSITO = "MUESTRA_TRANSITO";
	/**
	 * These keys work the same way as MUESTRA_TRANSITO: read them with pedirValor, so a switch
	 * that was never set counts as shown.
	 */
	public static final String MUESTRA_ESTACIONAMIENTO = "MUESTRA_ESTACIONAMIENTO";
	public static final String MUESTRA_ESTACIONES_SERVICIOS = "MUESTRA_ESTACIONES_SERVICIOS";
	public static final String MUESTRA_SUBTE = "MUESTRA_SUBTE";
	public static final String MUESTRA_METROBUS = "MUESTRA_METROBUS";
	public static final String MUESTRA_BICI = "MUESTRA_BICI";
	public static final String MUESTRA_BICICLETEROS = "MUESTRA_BICICLETEROS";
	/**
	 * "S" until primeraVez() is called.
	 */
	public static final String PRIMERA_VEZ = "PRIMERA_VEZ";

	/**
	 * Every method reaches the file only through this name, so changing it makes every getter fall
	 * back to its default.
	 */
	private static final String PREFERENCES = "ExitPreferences";
	private static final String REGISTERED = "registered";
	/**
	 * Read with default 0, so a fresh install reports version 0 until saveDBCurrentVersion runs.
	 */
	private static final String DB_VERSION = "dbVersion";
	/**
	 * The five stamps are stored as the server's text and are not parsed here.
	 */
	private static final String REPORTS_LAST_MODIFIED = "reportsLastModified";
	private static final String BIKEPATH_LAST_MODIFIED = "bikepathLastModified";
	private static final String BIKE_STATIONS_LAST_MODIFIED = "bikeStationsLastModified";
	private static final String SUBWAY_LAST_MODIFIED = "subwayLastModified";
	private static final String SUBWAY_TIMESHEET_LAST_MODIFIED = "subwayTimesheetLastModified";

	/**
	 * The lookup is not cached; MODE_PRIVATE keeps the file readable only by this app.
	 */
	private static SharedPreferences preferences() {
		return ExitApplication.get().getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
	}

	/**
	 * The stored value, "S" when it was never set.
	 */
	public static String pedirValor(String clave) {
		// Any key never written reads as "S". So on a first start every layer is shown and
		// PRIMERA_VEZ reads "S" until primeraVez writes "N".
		return preferences().getString(clave, "S");
	}

	public static void ponerValor(String clave, String valor) {
		// commit() writes synchronously and returns whether the write succeeded; that result is
		// dropped here.
		preferences().edit().putString(clave, valor).commit();
	}

	/**
	 * Records that the welcome screen was seen, so the next start opens the map.
	 */
	public static void primeraVez() {
		ponerValor(PRIMERA_VEZ, "N");
	}

	/**
	 * The stored user, never null: an empty User when nobody is logged in.
	 */
	public static User getUser() {
		SharedPreferences p = preferences();
		// Each string defaults to null and useLocation to false, so with nothing stored the User
		// has only nulls, which isLogged reads as logged out.
		User user = new User(p.getString("user.name", null), p.getString("user.lastName", null),
				p.getString("user.gender", null), p.getString("user.birthdate", null),
				p.getString("user.phoneNumber", null), p.getString("user.email", null),
				p.getString("user.password", null), p.getString("user.identityDocument", null),
				p.getBoolean("user.useLocation", false));
		user.setFacebookToken(p.getString("user.facebookToken", null));
		user.setFacebookExpires(p.getString("user.facebookExpires", null));
		// A missing expiry reads as 0.
		user.setFacebookExpiresLong(p.getLong("user.facebookExpiresLong", 0));
		user.setValidEmail(p.getBoolean("user.validEmail", false));
		user.setFacebookId(p.getString("user.facebookId", null));
		return user;
	}

	/**
	 * Replaces the stored user; saveUser(new User()) forgets it.
	 */
	public static void saveUser(User user) {
		// All fourteen keys go into one editor and one commit. A null value given to putString
		// removes that key, so a field cleared in the User reads back as null.
		preferences().edit().putString("user.name", user.getName())
				.putString("user.lastName", user.getLastName())
				.putString("user.gender", user.getGender())
				.putString("user.birthdate", user.getBirthdate())
				.putString("user.phoneNumber", user.getPhoneNumber())
				.putString("user.email", user.getEmail())
				.putString("user.password", user.getPassword())
				.putString("user.identityDocument", user.getIdentityDocument())
				.putBoolean("user.useLocation", user.getUseLocation())
				.putString("user.facebookToken", user.getFacebookToken())
				.putString("user.facebookExpires", user.getFacebookExpires())
				.putLong("user.facebookExpiresLong", user.getFacebookExpiresLong())
				.putBoolean("user.validEmail", user.isValidEmail())
				.putString("user.facebookId", user.getFacebookId()).commit();
	}

	/**
	 * A user is logged in once an e-mail or a Facebook id is stored.
	 */
	public static boolean isLogged() {
		User user = getUser();
		// Either key is enough. For example, a user with only a Facebook id and no e-mail counts
		// as logged in.
		return user.getEmail() != null || user.getFacebookId() != null;
	}

	public static boolean isRegistered() {
		return preferences().getBoolean(REGISTERED, false);
	}

	public static void setRegistered(boolean registered) {
		preferences().edit().putBoolean(REGISTERED, registered).commit();
	}

	public static TwitterUser getTwitterUser() {
		SharedPreferences p = preferences();
		// Unlike getUser, missing strings here read as "" rather than null. The three session keys
		// are named by ExitApplication, so they are shared with any other code using those names.
		return new TwitterUser(p.getString("twitter.name", ""), p.getString("twitter.picture", ""),
				p.getString(ExitApplication.getPREF_KEY_OAUTH_TOKEN(), ""),
				p.getString(ExitApplication.getPREF_KEY_OAUTH_SECRET(), ""),
				p.getBoolean(ExitApplication.getPREF_KEY_TWITTER_LOGIN(), false));
	}

	public static void saveTwitterUser(TwitterUser user) {
		// Writes the same three ExitApplication keys that getTwitterUser reads, so a save followed
		// by a read returns the same values.
		preferences().edit().putString("twitter.name", user.getUser_name())
				.putString("twitter.picture", user.getUser_picture_url())
				.putString(ExitApplication.getPREF_KEY_OAUTH_TOKEN(), user.getOauth_acces_token())
				.putString(ExitApplication.getPREF_KEY_OAUTH_SECRET(), user.getOauth_acces_token_secret())
				.putBoolean(ExitApplication.getPREF_KEY_TWITTER_LOGIN(), user.getIsTwitterLogedIn()).commit();
	}

	public static int getDBCurrentVersion() {
		return preferences().getInt(DB_VERSION, 0);
	}

	public static void saveDBCurrentVersion(int version) {
		preferences().edit().putInt(DB_VERSION, version).commit();
	}

	/**
	 * Shared writer for all five stamps. Each stamp's getter returns null until its save has run
	 * once.
	 */
	private static void saveStamp(String key, String lastModified) {
		preferences().edit().putString(key, lastModified).commit();
	}

	public static String getReportsLastModified() {
		return preferences().getString(REPORTS_LAST_MODIFIED, null);
	}

	public static void saveReportsLastModified(String lastModified) {
		saveStamp(REPORTS_LAST_MODIFIED, lastModified);
	}

	public static String getBikePathLastModified() {
		return preferences().getString(BIKEPATH_LAST_MODIFIED, null);
	}

	public static void saveBikepathLastModified(String lastModified) {
		saveStamp(BIKEPATH_LAST_MODIFIED, lastModified);
	}

	public static String getBikeStationsLastModified() {
		return preferences().getString(BIKE_STATIONS_LAST_MODIFIED, null);
	}

	public static void saveBikeStationsLastModified(String lastModified) {
		saveStamp(BIKE_STATIONS_LAST_MODIFIED, lastModified);
	}

	public static String getSubwayLastModified() {
		return preferences().getString(SUBWAY_LAST_MODIFIED, null);
	}

	public static void saveSubwayLastModified(String lastModified) {
		saveStamp(SUBWAY_LAST_MODIFIED, lastModified);
	}

	public static String getSubwayTimesheetLastModified() {
		return preferences().getString(SUBWAY_TIMESHEET_LAST_MODIFIED, null);
	}

	public static void saveSubwayTimesheetLastModified(String lastModified) {
		saveStamp(SUBWAY_TIMESHEET_LAST_MODIFIED, lastModified);
	}
}
