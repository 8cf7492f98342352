package com.pellerel.bamovil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;

import com.pellerel.bamovil.activity.ExitApplication;
import com.pellerel.bamovil.callbacks.FligthsCallbacks;
import com.pellerel.bamovil.callbacks.ParkingLotCallback;
import com.pellerel.bamovil.connector.HttpWebServiceImpl;
import com.pellerel.bamovil.model.FligthModel;
import com.pellerel.bamovil.service.RestApiServiceImpl;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Proxy;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;

import connector.WebService;
import exception.InternalServerErrorException;
import exception.RecoveryUserException;
import exception.UserAuthenticationException;
import model.ParkingLot;
import model.User;
import service.RestApiService;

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

	/**
	 * A status with no exception of its own (the backend's 400 for a registration without e-mail)
	 * and a server error on saving the profile reach the caller, not a seeming success.
	 */
	@Test
	public void refusedRegistrationAndFailedProfileSaveAreErrors() throws Exception {
		try {
			RestApiServiceImpl.getInstance().register("", "");
			fail("a refused registration must not pass for done");
		} catch (InternalServerErrorException expected) {
		}
		WebService serverError = (WebService) Proxy.newProxyInstance(WebService.class.getClassLoader(), new Class<?>[] {WebService.class}, (p, m, a) -> {
			if (m.getName().startsWith("execute")) {
				throw new InternalServerErrorException();
			}
			return null;
		});
		try {
			new RestApiService(serverError).setProfile(new User());
			fail("a profile the server failed to save must not pass for saved");
		} catch (InternalServerErrorException expected) {
		}
	}

	/** A connection that drops before the whole body arrived gives no answer, not a cut one. */
	@Test
	public void bodyCutShortIsAnError() throws Exception {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", ex -> {
			ex.sendResponseHeaders(200, 100);
			ex.getResponseBody().write("[{\"id\":1}".getBytes());
			ex.close();
		});
		server.start();
		try {
			String body = new HttpWebServiceImpl().executeGet("http://127.0.0.1:" + server.getAddress().getPort() + "/");
			fail("a cut body was answered: " + body);
		} catch (RuntimeException expected) {
		} finally {
			server.stop(0);
		}
	}

	@Test
	public void unknownAirlineCallsBackItsError() {
		String[] box = new String[1];
		ExitApplication.getApiController().getAirlineData("ZZ", new FligthsCallbacks() {
			public void onSuccess(List<FligthModel> result) { box[0] = "flights"; }
			public void onSuccess(String result) { box[0] = result; }
			public void onError(String message) { box[0] = "error"; }
		});
		waitUntil(() -> box[0] != null);
		assertEquals("error", box[0]);
	}
}
