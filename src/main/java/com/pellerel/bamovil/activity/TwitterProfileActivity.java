/*
 * Shows a Twitter profile screen with the BaseActivity header and a link that opens the disconnect
 * screen. Unlike TwitterProfileUserActivity, it loads no menu items and reads no stored user.
 */
package com.pellerel.bamovil.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.pellerel.bamovil.R;

public class TwitterProfileActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_twitter_profile);

		// Load header
		initHeader();
		setHeaderTitle(R.string.twitter_text);
		hideHeaderButtons();

		TextView profileName = (TextView) findViewById(R.id.twitter_profile_name);

		TextView twitterDeconect = (TextView) findViewById(R.id.twitter_deconnect);
		twitterDeconect.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent(TwitterProfileActivity.this, TwitterDeconnectActivity.class);
				startActivity(i);
			}
		});
	}
}
