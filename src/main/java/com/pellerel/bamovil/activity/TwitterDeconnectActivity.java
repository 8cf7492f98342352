/*
 * Asks the user to confirm disconnecting the Twitter account, inside the shared menu-and-header
 * frame from BaseActivity. The disconnect button stores a fresh TwitterUser through
 * PersistenceService and then opens MapActivity. The other button opens MapActivity without
 * changing anything. The preference key fields are refreshed from ExitApplication each time the
 * screen is created.
 */
package com.pellerel.bamovil.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;

import com.pellerel.bamovil.R;
import com.pellerel.bamovil.service.PersistenceService;
import model.TwitterUser;

public class TwitterDeconnectActivity extends BaseActivity {

	/**
	 * These fields are static, so values copied by asignaResStrings are shared by every instance
	 * and stay set after this activity closes.
	 */
	static String PREF_KEY_OAUTH_TOKEN = "";
	static String PREF_KEY_OAUTH_SECRET = "";
	static String PREF_KEY_TWITTER_LOGIN = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_twitter_deconnect);

		asignaResStrings();

		// Load menu and header
		loadMenuItems();
		initHeader();
		setHeaderTitle(R.string.twitter_text);
		hideHeaderButtons();

		Button login = (Button) findViewById(R.id.twitter_deconnect_btn);
		login.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// call logout twitter function
				logoutFromTwitter();

				// Launch Main activity
				Intent i = new Intent(TwitterDeconnectActivity.this, MapActivity.class);
				startActivity(i);
			}
		});

		// Despite its id, this is the cancel action: it returns to MapActivity and leaves the
		// stored user as it is.
		Button cancel = (Button) findViewById(R.id.twitter_confirm_btn);
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent i = new Intent(TwitterDeconnectActivity.this, MapActivity.class);
				startActivity(i);
			}
		});
	}

	/**
	 * Function to logout from twitter. It stores an empty twitter user
	 */
	public void logoutFromTwitter() {
		// Persistence service, delete twitter user
		PersistenceService.saveTwitterUser(new TwitterUser());
	}

	/**
	 * Get Strings defined on ExitApplication
	 */
	private void asignaResStrings() {
		PREF_KEY_OAUTH_TOKEN = ExitApplication.getPREF_KEY_OAUTH_TOKEN();
		PREF_KEY_OAUTH_SECRET = ExitApplication.getPREF_KEY_OAUTH_SECRET();
		PREF_KEY_TWITTER_LOGIN = ExitApplication.getPREF_KEY_TWITTER_LOGIN();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The hardware menu key opens the app menu and the event is marked handled; every other
		// key goes to the default handling.
		if (keyCode == KeyEvent.KEYCODE_MENU) {
			doMenu();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}
}
