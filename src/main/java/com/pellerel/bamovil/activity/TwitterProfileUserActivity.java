/*
 * Shows the stored Twitter user's name and profile picture, with a link to the disconnect screen.
 * onCreate sets up the header and menu and reads the user from PersistenceService. It fills in the
 * name if present, loads the picture from the user's URL through ExitApplication and wires the
 * disconnect link. All of this sits in one try block, so an exception at any step is logged and
 * the remaining steps are skipped.
 */
package com.pellerel.bamovil.activity;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.pellerel.bamovil.R;
import com.pellerel.bamovil.service.PersistenceService;
import model.TwitterUser;

public class TwitterProfileUserActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_twitter_profile);

		// Load menu and header
		initHeader();
		setHeaderTitle(R.string.twitter_text);
		loadMenuItems();
		hideHeaderButtons();

		TextView name = (TextView) findViewById(R.id.twitter_profile_name);
		try {
			// Get twitter user
			TwitterUser tw = PersistenceService.getTwitterUser();

			String user_name = tw.getUser_name();
			// A null name leaves the text the layout gives the view.
			if (user_name != null) {
				name.setText(user_name);
			}

			ImageView profile_photo = (ImageView) findViewById(R.id.twitter_profile_photo);
			String tw_user_url_photo = tw.getUser_picture_url();

			Bitmap userPicture = ExitApplication.loadImageFromUrl(tw_user_url_photo);
			// A null bitmap leaves the layout's default image in place.
			if (userPicture != null) {
				profile_photo.setImageBitmap(userPicture);

			}

			TextView twitterDeconect = (TextView) findViewById(R.id.twitter_deconnect);
			twitterDeconect.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent i = new Intent(TwitterProfileUserActivity.this, TwitterDeconnectActivity.class);
					startActivity(i);
				}
			});

		} catch (Exception e) {
			Log.e("Error", ">>>>>>>>> " + e.getMessage());
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// As in TwitterDeconnectActivity, the menu key opens the app menu and is consumed; other
		// keys get the default handling.
		if (keyCode == KeyEvent.KEYCODE_MENU) {
			doMenu();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

}
