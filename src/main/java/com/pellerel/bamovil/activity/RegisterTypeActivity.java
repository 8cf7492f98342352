/*
 * Lets the user pick how to register: the mail button opens RegisterActivity with no extras, so it
 * runs in plain email mode, and the Facebook button calls the inherited showRegisterPopup. A login
 * button switches to LoginTypeActivity, and an analytics session is opened and closed with the
 * activity's visible lifetime.
 */
package com.pellerel.bamovil.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.pellerel.bamovil.R;

/**
 * This activity allow users to decide what type of registration they want to make
 */
public class RegisterTypeActivity extends FacebookActivity {
	



	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register_type);
		((TextView)findViewById(R.id.header_text)).setText(R.string.activity_register_title);

		View mailRegister  = findViewById(R.id.activity_register_type_mail_btn);
		mailRegister.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(RegisterTypeActivity.this, RegisterActivity.class);
				startActivity(intent);
			}
		});
		
		View facebookRegister  = findViewById(R.id.activity_register_type_facebook_btn);
		facebookRegister.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showRegisterPopup();
			}
		});
		
		Button loginButton = (Button) findViewById(R.id.activity_register_type_login);
		loginButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(RegisterTypeActivity.this, LoginTypeActivity.class);
				// REORDER_TO_FRONT reuses an existing LoginTypeActivity instance in the task
				// instead of stacking a new one.
				intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				startActivity(intent);
			}
		});
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		// Paired with onEndSession in onStop so each analytics session covers exactly the span the
		// screen is visible.
		FlurryAgent.onStartSession(this, ExitApplication.getFlurryAPIKey());
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		FlurryAgent.onEndSession(this);
	}
}
