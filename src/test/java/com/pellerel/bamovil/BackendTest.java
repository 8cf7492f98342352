package com.pellerel.bamovil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;

import com.pellerel.bamovil.activity.ExitApplication;
import com.pellerel.bamovil.callbacks.ParkingLotCallback;
import com.pellerel.bamovil.service.RestApiServiceImpl;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

import exception.RecoveryUserException;
import exception.UserAuthenticationException;
import model.ParkingLot;

/**
 * What the HTTP layers do that no screen tells apart: the exception a status becomes, and no
 * request at all without a connection. The calls themselves are made by the screens' tests.
 */
public class BackendTest extends AppTestCase {

	/**
	 * 401 and 404 as exceptions of their own: the login screen shows one error for a 401 and for no
	 * profile, the recovery screen one message for any failure.
	 */
	@Test
	public void rejectedCredentialsAndUnknownEmailBecomeTheirExceptions() throws Exception {
		RestApiServiceImpl rest = RestApiServiceImpl.getInstance();
		logIn("ana.perez@example.com", "mala");
		try {
			rest.getProfile();
			fail("a wrong password must be refused");
		} catch (UserAuthenticationException expected) {
		}
		try {
			rest.recoverPassword("nadie@example.com");
			fail("an unknown e-mail must be refused");
		} catch (RecoveryUserException expected) {
		}
	}

	@Test
	public void noConnectionSendsNothingAndSaysSo() {
		ConnectivityManager cm = (ConnectivityManager) ExitApplication.get().getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(null);
		Object[] box = new Object[1];
		ExitApplication.getApiController().getParkingLots(new ParkingLotCallback() {
			public void onSuccess(ArrayList<ParkingLot> result) { box[0] = result; }
			public void onError(String message) { box[0] = "error " + message; }
		});
		waitUntil(() -> ShadowToast.getLatestToast() != null);
		assertEquals(ExitApplication.get().getString(R.string.retry_text), ShadowToast.getTextOfLatestToast());
		assertNull(box[0]);
	}
}
