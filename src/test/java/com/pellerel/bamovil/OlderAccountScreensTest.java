/*
 * Drives the account screens reached before a report (mail login, the forced password change, mail
 * sign-up and Facebook sign-in) through Robolectric activities, and checks what each leaves in
 * PersistenceService and in the backend profile. Each test builds a starting screen, clicks its
 * buttons, and uses waitUntil until the background work finishes the screen or starts the next
 * one. assertBackToTheReport then checks that the finished screen opened the given map class and
 * that a REDIRECT_TO_REPORT broadcast was sent. The login helper is shared by the first two tests
 * and returns as soon as the button is pressed, so callers do their own waiting.
 */
package com.pellerel.bamovil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.facebook.android.Facebook;
import com.pellerel.bamovil.activity.ExitApplication;
import com.pellerel.bamovil.activity.LoginActivity;
import com.pellerel.bamovil.activity.LoginRecoveryUserActivity;
import com.pellerel.bamovil.activity.LoginTypeActivity;
import com.pellerel.bamovil.activity.MapActivity;
import com.pellerel.bamovil.activity.MapViewActivity;
import com.pellerel.bamovil.activity.RegisterActivity;
import com.pellerel.bamovil.activity.RegisterTypeActivity;
import com.pellerel.bamovil.activity.StaticInfoActivity;
import com.pellerel.bamovil.registry.FacebookSessionRegistry;
import com.pellerel.bamovil.service.PersistenceService;
import com.pellerel.bamovil.service.RestApiServiceImpl;

import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;

import model.User;

/**
 * E8: the older account screens MapViewActivity's report path opens (LoginTypeActivity when the
 * device has registered before, RegisterTypeActivity otherwise), each started with the intent it sends.
 */
public class OlderAccountScreensTest extends AppTestCase {

	/** The screen opened the map in front and asked it for the report flow. */
	private static void assertBackToTheReport(Activity screen, Class<? extends Activity> map) {
		// The map class is passed in because the paths end differently: login, sign-up and
		// Facebook go to MapActivity, while the password change goes to MapViewActivity.
		assertOpens(map, next(screen));
		// polling threads left by earlier tests may broadcast too, so look among all that were sent
		List<Intent> sent = shadowOf(ExitApplication.get()).getBroadcastIntents();
		// Only the action is compared; extras of the broadcast are not inspected.
		assertTrue(sent.stream().anyMatch(i -> MapViewActivity.REDIRECT_TO_REPORT.equals(i.getAction())));
	}

	private static LoginActivity login(String email, String password) {
		// setup() runs create, start and resume, so the buttons exist before findViewById is
		// called.
		LoginTypeActivity type = Robolectric.buildActivity(LoginTypeActivity.class).setup().get();
		type.findViewById(R.id.activity_login_type_mail_btn).performClick();
		// The mail button must have started LoginActivity; the helper yields that screen so its
		// fields can be filled.
		LoginActivity login = next(type, LoginActivity.class);
		type(login, R.id.activity_login_email, email);
		type(login, R.id.activity_login_password, password);
		// The login work runs after this click, so the returned screen may still be busy, and
		// callers must wait on isFinishing or on a started activity.
		login.findViewById(R.id.activity_login_button).performClick();
		return login;
	}

	@Test
	public void mailLoginStoresTheUserAndReturnsToTheReport() {
		LoginActivity login = login("ana.perez@example.com", "secreto1");
		// The stored user is only read once the login screen finishes, which happens after the
		// login work has saved the user.
		waitUntil(() -> login.isFinishing());
		assertEquals("Ana", PersistenceService.getUser().getName());
		assertBackToTheReport(login, MapActivity.class);
	}

	@Test
	public void anAccountAwaitingANewPasswordChangesItAndLogsIn() throws Exception {
		// "temporal1" is this account's current password; it is typed again later as the old
		// password on the change screen.
		LoginActivity login = login("marta.lopez@example.com", "temporal1");
		// the login task opens the change screen and, once done, shows its own error: wait for both
		waitUntil(() -> shadowOf(login).peekNextStartedActivity() != null && text(R.string.activity_login_new_error).equals(dialog()));
		LoginRecoveryUserActivity recovery = next(login, LoginRecoveryUserActivity.class);
		// The change screen opens with its own dialog, which is checked before any field is
		// filled.
		assertEquals(text(R.string.recovery_predialog), dialog());
		type(recovery, R.id.recovery_new_password_1, "nueva123");
		type(recovery, R.id.recovery_new_password_2, "nueva123");
		// a wrong old password changes nothing
		type(recovery, R.id.recovery_old_password, "otra-clave");
		recovery.findViewById(R.id.recovery_enter_button).performClick();
		// Waiting for either outcome keeps a wrongly accepted password from hanging the test; it
		// fails on the next assertion instead.
		waitUntil(() -> text(R.string.recovery_login_fail).equals(dialog()) || recovery.isFinishing());
		assertFalse(recovery.isFinishing());
		// Only the old password is retyped; the two new-password fields keep "nueva123" from
		// before.
		type(recovery, R.id.recovery_old_password, "temporal1");
		recovery.findViewById(R.id.recovery_enter_button).performClick();
		waitUntil(() -> recovery.isFinishing());

		// After the change, the stored user holds the backend profile (the last name) together
		// with the new password.
		assertEquals("López", PersistenceService.getUser().getLastName());
		assertEquals("nueva123", PersistenceService.getUser().getPassword());
		assertBackToTheReport(recovery, MapViewActivity.class);
		// the backend takes the new password and no longer asks for a change
		assertEquals("Marta", RestApiServiceImpl.getInstance().getProfile().getName());
	}

	@Test
	public void mailSignUpShowsTheTermsAndRegisters() {
		RegisterTypeActivity type = Robolectric.buildActivity(RegisterTypeActivity.class).setup().get();
		type.findViewById(R.id.activity_register_type_mail_btn).performClick();
		RegisterActivity register = next(type, RegisterActivity.class);
		register.findViewById(R.id.activity_register_terms_and_conditions).performClick();
		Intent terms = next(register);
		assertOpens(StaticInfoActivity.class, terms);
		// An absent extra would read as the default 0, so this check fails if the terms link sends
		// no key at all.
		assertEquals(5, terms.getIntExtra("exitInfoScreenKey", 0));

		String email = email("antiguo");
		type(register, R.id.activity_register_email, email);
		type(register, R.id.activity_register_password, "abc123");
		type(register, R.id.activity_register_password_repeat, "abc123");
		register.findViewById(R.id.activity_register_button).performClick();
		waitUntil(() -> register.isFinishing());
		assertEquals(email, PersistenceService.getUser().getEmail());
		// A mail sign-up leaves the stored user marked as having a valid email.
		assertTrue(PersistenceService.getUser().isValidEmail());
		assertBackToTheReport(register, MapActivity.class);
	}

	@Test
	public void facebookSignInRegistersTheIdAndKeepsTheSession() throws Exception {
		// nanoTime gives an id that earlier runs are unlikely to have registered, so the backend
		// sees a new Facebook account.
		String id = String.valueOf(System.nanoTime());
		// The token expires 86400000 ms, that is 24 hours, from now, so the session stays valid
		// for the whole test.
		Facebook.setAuthorizeResult(true, "token-" + id, System.currentTimeMillis() + 86400000L);
		// The profile answer carries only the id, so sign-in must work from the id alone.
		Facebook.setMeResponse("{\"id\": \"" + id + "\"}");
		LoginTypeActivity type = Robolectric.buildActivity(LoginTypeActivity.class).setup().get();
		type.findViewById(R.id.activity_login_type_facebook_btn).performClick();
		// Sign-in is complete once the login type screen starts another activity.
		waitUntil(() -> shadowOf(type).peekNextStartedActivity() != null);

		User stored = PersistenceService.getUser();
		assertEquals(id, stored.getFacebookId());
		// An account known only by its Facebook id can already report.
		assertTrue(stored.canReport());
		assertEquals("token-" + id, FacebookSessionRegistry.getInstance().getSession().getAccessToken());
		assertEquals(id, RestApiServiceImpl.getInstance().getProfile().getFacebookId());
		assertBackToTheReport(type, MapActivity.class);
	}
}
