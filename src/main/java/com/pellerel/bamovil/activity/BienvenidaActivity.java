/*
 * Shows the welcome screen with a condensed font loaded from assets on its two text views. Its
 * button calls PersistenceService.primeraVez, opens MapActivity, and closes this screen.
 */
package com.pellerel.bamovil.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.pellerel.bamovil.R;
import com.pellerel.bamovil.service.PersistenceService;

public class BienvenidaActivity extends Activity{

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.bienvenida);
		// The path is relative to the app's assets folder, and createFromAsset throws if the font
		// file is missing.
		String customFontPath = "font/RobotoCondensed-Regular.ttf";
		Typeface tf = Typeface.createFromAsset(getAssets(), customFontPath);

		TextView bienvenidaBV = (TextView) findViewById(R.id.bienvenidaBV);
		bienvenidaBV.setTypeface(tf);

		TextView bienvenidaInfo = (TextView) findViewById(R.id.bienvenidaInfo);
		bienvenidaInfo.setTypeface(tf);

		TextView bienvenidaBtn = (TextView) findViewById(R.id.bienvenidaBtn);
		bienvenidaBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				PersistenceService.primeraVez();

				Intent i = new Intent(BienvenidaActivity.this, MapActivity.class);
				startActivity(i);
				
				// Finishing removes the welcome screen from the back stack, so pressing back on
				// the map does not return here.
				finish();
			}
		});
	}
}
