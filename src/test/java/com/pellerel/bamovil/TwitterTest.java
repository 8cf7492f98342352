/*
 * Robolectric test of Twitter sign-in and logout. It walks from the menu's socials button to
 * TwitterConnectActivity. It completes the authorization by fetching the WebView's page itself and
 * passing the redirect to the WebView client. It then checks the stored user, the profile's name
 * and picture, and that logout clears the sign-in and opens the map. It ends by checking that
 * TwitterProfileActivity's logout button also opens the logout screen.
 */
package com.pellerel.bamovil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.BitmapDrawable;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.pellerel.bamovil.activity.MapActivity;
import com.pellerel.bamovil.activity.MenuActivity;
import com.pellerel.bamovil.activity.SocialActivity;
import com.pellerel.bamovil.activity.TwitterConnectActivity;
import com.pellerel.bamovil.activity.TwitterDeconnectActivity;
import com.pellerel.bamovil.activity.TwitterProfileActivity;
import com.pellerel.bamovil.activity.TwitterProfileUserActivity;
import com.pellerel.bamovil.service.PersistenceService;

import java.net.HttpURLConnection;
import java.net.URL;

import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * E7: Twitter sign-in from "More" through twitter4j against the stand-in, the profile and the logout.
 */
public class TwitterTest extends AppTestCase {

	@Test
	public void signInStoresTheUserTheProfileShowsItAndLogoutForgetsIt() throws Exception {
		MenuActivity menu = Robolectric.buildActivity(MenuActivity.class).setup().get();
		menu.findViewById(R.id.activity_menu_button_socials).performClick();
		SocialActivity social = next(menu, SocialActivity.class);
		social.findViewById(R.id.twitter_connect_btn).performClick();
		TwitterConnectActivity connect = next(social, TwitterConnectActivity.class);

		// The authorization page answers with a redirect to the callback, which the WebView hands on.
		WebView web = connect.findViewById(R.id.twitter_connect_webview);
		// The page URL is not loaded at once, so poll until the WebView reports one.
		waitUntil(() -> shadowOf(web).getLastLoadedUrl() != null);
		HttpURLConnection page = (HttpURLConnection) new URL(shadowOf(web).getLastLoadedUrl()).openConnection();
		// Redirects are not followed, so the Location header, the callback URL, can be read and
		// handed on.
		page.setInstanceFollowRedirects(false);
		// true means the client took the callback itself instead of letting the WebView load it.
		assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, page.getHeaderField("Location")));
		// Waits for the activity to finish before the stored user is read.
		waitUntil(() -> connect.isFinishing());
		assertTrue(PersistenceService.getTwitterUser().getIsTwitterLogedIn());

		TwitterProfileUserActivity profile = next(connect, TwitterProfileUserActivity.class);
		assertEquals("Ana Pérez", ((TextView) profile.findViewById(R.id.twitter_profile_name)).getText().toString());
		// the account's picture (the stand-in's 64 px logo), not the layout's image
		assertEquals(64, ((BitmapDrawable) ((ImageView) profile.findViewById(R.id.twitter_profile_photo)).getDrawable()).getBitmap().getWidth());
		profile.findViewById(R.id.twitter_deconnect).performClick();
		TwitterDeconnectActivity logout = next(profile, TwitterDeconnectActivity.class);
		logout.findViewById(R.id.twitter_deconnect_btn).performClick();
		// The flag is already cleared right after the click, before the next screen is read.
		assertFalse(PersistenceService.getTwitterUser().getIsTwitterLogedIn());
		assertOpens(MapActivity.class, next(logout));

		TwitterProfileActivity layout = Robolectric.buildActivity(TwitterProfileActivity.class).setup().get();
		layout.findViewById(R.id.twitter_deconnect).performClick();
		next(layout, TwitterDeconnectActivity.class);
	}
}
