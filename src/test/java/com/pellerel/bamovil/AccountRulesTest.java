/*
 * Drives the account screens under Robolectric and compares the message each one shows with a
 * string resource or a literal. The synchronous checks are read straight from dialog() after a
 * click. Checks that need the backend's answer wait with waitUntil for a new dialog, toast or
 * started screen. submit ties these together: it fills the listed fields in order, clicks and
 * reads the dialog, and it re-types every field, so the cases inside one test do not depend on
 * what the previous case left typed.
 */
package com.pellerel.bamovil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.Spinner;

import com.pellerel.bamovil.activity.LoginRecoveryUserActivity;
import com.pellerel.bamovil.activity.RegisterActivity;
import com.pellerel.bamovil.activity.UserLoginActivity;
import com.pellerel.bamovil.activity.UserProfileActivity;
import com.pellerel.bamovil.activity.UserSignupActivity;
import com.pellerel.bamovil.service.PersistenceService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The checks the account screens make before and after they ask the backend, each with its own message.
 */
public class AccountRulesTest extends AppTestCase {

	/** Fills the fields in order, taps the button and answers the dialog it shows. */
	private static String submit(Activity a, int button, int[] fields, String... values) {
		// Values are matched to fields by index. Passing fewer values than fields throws
		// ArrayIndexOutOfBoundsException, and extra values are ignored.
		for (int i = 0; i < fields.length; i++) {
			type(a, fields[i], values[i]);
		}
		a.findViewById(button).performClick();
		// This reads the dialog right after the click, so it only sees messages shown
		// synchronously. Answers from the backend need a wait first.
		return dialog();
	}

	@Test
	public void loginNeedsAValidEmailAPasswordAndTheRightOne() {
		UserLoginActivity login = Robolectric.buildActivity(UserLoginActivity.class).setup().get();
		int[] fields = {R.id.loginEmail, R.id.loginPass};
		// The e-mail is checked before the password: the first case has a good password but an
		// e-mail without a domain.
		assertEquals(text(R.string.error_invalid_email), submit(login, R.id.loginSend, fields, "ana.perez@", "secreto1"));
		assertEquals(text(R.string.activity_login_error_empty_password), submit(login, R.id.loginSend, fields, "ana.perez@example.com", ""));

		// Kept so the wait can tell the dialog from the backend's answer apart from the one the
		// previous submit left behind.
		Dialog before = ShadowDialog.getLatestDialog();
		submit(login, R.id.loginSend, fields, "ana.perez@example.com", "otra-clave");
		waitUntil(() -> ShadowDialog.getLatestDialog() != before && dialog() != null);
		assertEquals(text(R.string.activity_login_new_error), dialog());
		// A refused login stores no user and leaves the login screen open.
		assertNull(PersistenceService.getUser().getEmail());
		assertFalse(login.isFinishing());
	}

	@Test
	public void signUpChecksEmailPasswordLengthRepeatAndTerms() {
		UserSignupActivity signup = Robolectric.buildActivity(UserSignupActivity.class).setup().get();
		int[] fields = {R.id.loginEmail, R.id.loginPass, R.id.loginRePass};
		assertEquals(text(R.string.error_invalid_email), submit(signup, R.id.loginSend, fields, "nadie", "abc123", "abc123"));
		assertEquals(text(R.string.activity_register_error_empty_password), submit(signup, R.id.loginSend, fields, "x@example.com", "", ""));
		// "abc12" is five characters, one short of the six the message asks for.
		assertEquals("La contraseña debe tener al menos 6 caracteres.", submit(signup, R.id.loginSend, fields, "x@example.com", "abc12", "abc12"));
		// The two passwords differ only in their last character, so only the repeat check can fail
		// here.
		assertEquals(text(R.string.activity_register_error_repeat_password), submit(signup, R.id.loginSend, fields, "x@example.com", "abc123", "abc124"));

		// the older form opens with the terms accepted; a tap on the check takes them back
		RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		register.findViewById(R.id.activity_register_terms_checkbox).performClick();
		// E-mail and passwords are valid here, so the only check left to fail is the one on the
		// terms.
		assertEquals(text(R.string.activity_register_terms_and_conditions_msg), submit(register, R.id.activity_register_button,
				new int[] {R.id.activity_register_email, R.id.activity_register_password, R.id.activity_register_password_repeat},
				"x@example.com", "abc123", "abc123"));
	}

	@Test
	public void profileFormNamesTheFieldLeftEmptyAndStaysWhenTheUpdateIsRefused() {
		logIn("juan.gomez@example.com", "otra-clave");
		UserProfileActivity form = Robolectric.buildActivity(UserProfileActivity.class).setup().get();
		// Runs the work posted to the main thread during setup, so the form is settled before
		// fields are typed.
		shadowOf(Looper.getMainLooper()).idle();
		// The order matches each submit's seven values: name, last name, document, day, month,
		// year and phone.
		int[] fields = {R.id.user_profile_name, R.id.user_profile_last_name, R.id.user_profile_identity_number,
				R.id.user_profile_dia, R.id.user_profile_mes, R.id.user_profile_anio, R.id.user_profile_phone};
		assertEquals("Completá el campo Apellido.", submit(form, R.id.user_profile_form_send_button, fields, "Juan", "", "1", "1", "1", "1990", "1"));
		// the gender is still the spinner's "Sexo"
		assertEquals("Completá el campo Sexo.", submit(form, R.id.user_profile_form_send_button, fields, "Juan", "Gómez", "1", "1", "1", "1990", "1"));

		// the backend refuses the stored password: its error, no next screen, and the wait ends
		((Spinner) form.findViewById(R.id.user_profile_identity_gender)).setSelection(1);
		// Lets the spinner's selection be delivered before the button is clicked.
		shadowOf(Looper.getMainLooper()).idle();
		form.findViewById(R.id.user_profile_form_send_button).performClick();
		String refused = text(R.string.activity_user_profile_updating_error);
		// The wait ends on either outcome, so a wrong success shows up as a started screen instead
		// of a wait for a toast that would never appear.
		waitUntil(() -> refused.equals(ShadowToast.getTextOfLatestToast()) || shadowOf(form).peekNextStartedActivity() != null);
		assertNull(shadowOf(form).peekNextStartedActivity());
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void recoveryNeedsAValidKnownEmailAndMatchingNewPasswords() {
		UserLoginActivity login = Robolectric.buildActivity(UserLoginActivity.class).setup().get();
		// an invalid e-mail is refused there; an unknown one (404) ends as the screen ends every failure
		String[] emails = {"nadie@", "nadie@example.com"};
		for (int i = 0; i < emails.length; i++) {
			// i changes in the loop, so the lambda below needs a copy that stays fixed. Toasts
			// accumulate: the first pass waits for one toast and the second for two.
			int shown = i + 1;
			login.findViewById(R.id.linearLayout2).performClick();
			Dialog recover = ShadowDialog.getLatestDialog();
			((EditText) recover.findViewById(R.id.pass_txt)).setText(emails[i]);
			recover.findViewById(R.id.accept_btn).performClick();
			waitUntil(() -> ShadowToast.shownToastCount() == shown);
			// Pass 0 expects the invalid e-mail message, and pass 1 the connectivity message.
			assertEquals(text(i == 0 ? R.string.error_invalid_email : R.string.conectivity_error), ShadowToast.getTextOfLatestToast());
		}

		// The extra opens the change-password screen for this e-mail directly, without going
		// through the recovery dialog.
		Intent forced = new Intent().putExtra("email", "marta.lopez@example.com");
		LoginRecoveryUserActivity change = Robolectric.buildActivity(LoginRecoveryUserActivity.class, forced).setup().get();
		int[] fields = {R.id.recovery_old_password, R.id.recovery_new_password_1, R.id.recovery_new_password_2};
		assertEquals(text(R.string.activity_login_error_empty_password), submit(change, R.id.recovery_enter_button, fields, "temporal1", "", "x"));
		assertEquals(text(R.string.recovery_password_should_be_same), submit(change, R.id.recovery_enter_button, fields, "temporal1", "nueva123", "nueva124"));
		// "corta" has five characters, so the length check fails even though both new passwords
		// match.
		assertEquals("La contraseña debe tener al menos 6 caracteres.", submit(change, R.id.recovery_enter_button, fields, "temporal1", "corta", "corta"));
	}
}
