/*
 * Runs whole account flows across screens under Robolectric. Each test builds an activity, clicks,
 * takes the screen it starts with next(), and waits with waitUntil for work that needs the
 * backend. Results are then checked in two places: locally through PersistenceService, and on the
 * server through RestApiServiceImpl.getInstance(), which talks for the stored user. When one
 * screen returns a result to another, the test captures the starting intent and hands the result
 * back with receiveResult.
 */
package com.pellerel.bamovil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.facebook.android.Facebook;
import com.pellerel.bamovil.activity.MapActivity;
import com.pellerel.bamovil.activity.MenuActivity;
import com.pellerel.bamovil.activity.SocialActivity;
import com.pellerel.bamovil.activity.TwitterProfileUserActivity;
import com.pellerel.bamovil.activity.UserLoginActivity;
import com.pellerel.bamovil.activity.UserProfileActivity;
import com.pellerel.bamovil.activity.UserProfileInfoActivity;
import com.pellerel.bamovil.activity.UserReportActivity;
import com.pellerel.bamovil.activity.UserSignupActivity;
import com.pellerel.bamovil.registry.FacebookSessionRegistry;
import com.pellerel.bamovil.service.PersistenceService;
import com.pellerel.bamovil.service.RestApiServiceImpl;
import com.sromku.simple.fb.SimpleFacebook;
import com.sromku.simple.fb.entities.Profile;
import com.sromku.simple.fb.listeners.OnLoginListener;

import java.lang.reflect.Proxy;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import model.TwitterUser;
import model.User;

/**
 * E1-E6: the account screens the map's report button and "More" open, against the stand-in backend.
 */
public class AccountsTest extends AppTestCase {

	/** A listener that does nothing. */
	static <T> T noop(Class<T> type) {
		// A dynamic proxy for a single interface that returns null from every call. It fits only
		// interfaces whose methods return void or an object: for a primitive return type the proxy
		// throws NullPointerException.
		return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type}, (p, m, a) -> null));
	}

	@Test
	public void e1LoginFromTheMapStoresTheUserAndGoesOnToTheReport() {
		MapActivity map = Robolectric.buildActivity(MapActivity.class).setup().get();
		map.findViewById(R.id.reportButton).performClick();
		// Peeked before next() so the login result can later be handed back to the map against
		// this exact request.
		Intent toLogin = shadowOf(map).peekNextStartedActivity();
		UserLoginActivity login = next(map, UserLoginActivity.class);
		type(login, R.id.loginEmail, "ana.perez@example.com");
		type(login, R.id.loginPass, "secreto1");
		login.findViewById(R.id.loginSend).performClick();
		// The login screen finishes only once the backend has accepted the credentials.
		waitUntil(() -> login.isFinishing());

		assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
		User stored = PersistenceService.getUser();
		assertEquals("Pérez", stored.getLastName());
		assertEquals("secreto1", stored.getPassword());
		// The map gets the login result by hand, matched to the captured intent, and then opens
		// the report screen.
		shadowOf(map).receiveResult(toLogin, Activity.RESULT_OK, shadowOf(login).getResultIntent());
		assertOpens(UserReportActivity.class, next(map));
	}

	@Test
	public void e2SignUpThenSignUpAgainIsAlreadyRegistered() {
		UserLoginActivity login = Robolectric.buildActivity(UserLoginActivity.class).setup().get();
		login.findViewById(R.id.loginRegistrarme).performClick();
		// Kept both to return the signup result to login and to build a second signup screen the
		// same way as the first.
		Intent toSignup = shadowOf(login).peekNextStartedActivity();
		String email = email("alta");
		UserSignupActivity signup = signUp(next(login, UserSignupActivity.class), email);
		waitUntil(() -> signup.isFinishing());
		assertEquals(email, PersistenceService.getUser().getEmail());
		assertTrue(PersistenceService.getUser().isValidEmail());
		shadowOf(login).receiveResult(toSignup, Activity.RESULT_OK, shadowOf(signup).getResultIntent());
		assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
		// A successful signup result makes the login screen finish with RESULT_OK too.
		assertTrue(login.isFinishing());

		UserSignupActivity again = signUp(Robolectric.buildActivity(UserSignupActivity.class, toSignup).setup().get(), email);
		// The second signup uses an address the backend already holds, so the wait ends on its
		// toast and the screen stays open.
		waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals(text(R.string.activity_register_error_already_exist), ShadowToast.getTextOfLatestToast());
		assertFalse(again.isFinishing());
	}

	/**
	 * Both passwords are the same six characters, so the length and repeat checks pass and only
	 * the backend's answer decides.
	 */
	static UserSignupActivity signUp(UserSignupActivity signup, String email) {
		type(signup, R.id.loginEmail, email);
		type(signup, R.id.loginPass, "abc123");
		type(signup, R.id.loginRePass, "abc123");
		signup.findViewById(R.id.loginSend).performClick();
		return signup;
	}

	@Test
	public void e3FacebookLoginRegistersTheFacebookId() throws Exception {
		// nanoTime gives an id that differs between runs, so the backend has not seen it before.
		String id = String.valueOf(System.nanoTime());
		// Set before the screen is built, so the click on the Facebook button gets this result and
		// this profile.
		SimpleFacebook.setLoginResult(true, "token-" + id);
		SimpleFacebook.setProfile(new Profile(id, null, "Lucía", "Fernández", "female", "19900101"));
		UserLoginActivity login = Robolectric.buildActivity(UserLoginActivity.class).setup().get();
		login.findViewById(R.id.loginFb).performClick();
		waitUntil(() -> login.isFinishing());

		assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
		assertEquals(id, PersistenceService.getUser().getFacebookId());
		// The backend now knows the id: it authenticates the stored user by it.
		User account = RestApiServiceImpl.getInstance().getProfile();
		assertEquals(id, account.getFacebookId());
		assertEquals("token-" + id, account.getFacebookToken());
		// The session's expiry is no "yyyyMMdd HH:mm:ss" text: the default expiry goes, in milliseconds
		assertTrue(account.getFacebookExpires().matches("\\d+"));
	}

	@Test
	public void e4RecoveryEmailIsSentForAKnownAccount() {
		UserLoginActivity login = Robolectric.buildActivity(UserLoginActivity.class).setup().get();
		login.findViewById(R.id.linearLayout2).performClick();
		Dialog recover = ShadowDialog.getLatestDialog();
		((EditText) recover.findViewById(R.id.pass_txt)).setText("ana.perez@example.com");
		recover.findViewById(R.id.accept_btn).performClick();
		// Waits for any dialog other than the recovery one, which is the answer to the request.
		waitUntil(() -> ShadowDialog.getLatestDialog() != recover);
		assertEquals(text(R.string.activity_login_recover_success), dialog());
	}

	@Test
	public void e5ProfileEditReachesTheBackendAndTheProfileScreen() throws Exception {
		String email = email("perfil");
		// Registers through the REST API first so the form edits an existing account; logIn then
		// stores that user locally.
		RestApiServiceImpl.getInstance().register(email, "abc123");
		logIn(email, "abc123");
		MapActivity map = Robolectric.buildActivity(MapActivity.class).setup().get();
		// With this user logged in, the report button opens the profile form instead of the login
		// screen.
		map.findViewById(R.id.reportButton).performClick();
		UserProfileActivity form = next(map, UserProfileActivity.class);
		type(form, R.id.user_profile_name, "Pedro");
		type(form, R.id.user_profile_last_name, "Ruiz");
		type(form, R.id.user_profile_identity_number, "30111222");
		type(form, R.id.user_profile_dia, "5");
		type(form, R.id.user_profile_mes, "7");
		type(form, R.id.user_profile_anio, "1990");
		type(form, R.id.user_profile_phone, "1144443333");
		((Spinner) form.findViewById(R.id.user_profile_identity_gender)).setSelection(2);
		shadowOf(Looper.getMainLooper()).idle();
		form.findViewById(R.id.user_profile_form_send_button).performClick();
		// A successful update shows up as the next screen being started.
		waitUntil(() -> shadowOf(form).peekNextStartedActivity() != null);

		User account = RestApiServiceImpl.getInstance().getProfile();
		assertEquals("Ruiz", account.getLastName());
		// Day 5, month 7 and year 1990 reach the backend as "19900705" and come back on the info
		// screen as "05/07/1990".
		assertEquals("19900705", account.getBirthdate());
		assertEquals(User.FEMALE, account.getGender());
		assertEquals("1144443333", account.getPhoneNumber());
		MenuActivity more = Robolectric.buildActivity(MenuActivity.class).setup().get();
		more.findViewById(R.id.activity_menu_button_profile).performClick();
		UserProfileInfoActivity info = next(more, UserProfileInfoActivity.class);
		// The info screen shows the name and last name joined by one space.
		assertEquals("Pedro Ruiz", ((TextView) info.findViewById(R.id.activity_user_profile_info_username)).getText().toString());
		assertEquals("05/07/1990", ((TextView) info.findViewById(R.id.activity_user_profile_info_birthday)).getText().toString());
		assertEquals("30111222", ((TextView) info.findViewById(R.id.activity_user_profile_info_identity_number)).getText().toString());
	}

	@Test
	public void e6LogoutClearsTheSessionsAndClosesHeaderScreens() {
		logIn("ana.perez@example.com", "secreto1");
		// Marks Twitter as logged in, so the menu treats this user as a Twitter user too.
		PersistenceService.saveTwitterUser(new TwitterUser("Ana", "", "tok", "sec", true));
		SimpleFacebook.setLoginResult(true, "tok");
		// Both Facebook sessions are opened and the second is registered, so logout has each of
		// them to close.
		SimpleFacebook.getInstance().login(noop(OnLoginListener.class));
		Facebook.setAuthorizeResult(true, "tok", 0);
		Facebook session = new Facebook("app");
		session.authorize(null, null, -1, noop(Facebook.DialogListener.class));
		FacebookSessionRegistry.getInstance().setSession(session);
		// Built before logout; the test later expects this screen to finish because of the logout.
		Activity header = Robolectric.buildActivity(SocialActivity.class).setup().get();
		Activity menu = Robolectric.buildActivity(MenuActivity.class).setup().get();
		// "More" of a user logged in to Twitter too: social opens the Twitter profile, logout shows
		menu.findViewById(R.id.activity_menu_button_socials).performClick();
		assertOpens(TwitterProfileUserActivity.class, next(menu));
		assertEquals(View.VISIBLE, menu.findViewById(R.id.activity_menu_logout).getVisibility());
		menu.findViewById(R.id.activity_menu_logout).performClick();
		assertEquals(text(R.string.activity_menu_logout_dialog), dialog());
		ShadowDialog.getLatestDialog().findViewById(R.id.accept_btn).performClick();
		// Waits for both effects, the cleared Facebook token and the finishing header screen,
		// before checking the rest.
		waitUntil(() -> session.getAccessToken() == null && header.isFinishing());

		// After logout, none of the stored logins remain: the e-mail user, the Twitter flag and
		// the SimpleFacebook login are all cleared.
		assertFalse(PersistenceService.isLogged());
		assertNull(PersistenceService.getUser().getEmail());
		assertFalse(PersistenceService.getTwitterUser().getIsTwitterLogedIn());
		assertFalse(SimpleFacebook.getInstance().isLogin());
		assertOpens(MapActivity.class, next(menu));
		// The menu opens the map and finishes itself.
		assertTrue(menu.isFinishing());
	}
}
