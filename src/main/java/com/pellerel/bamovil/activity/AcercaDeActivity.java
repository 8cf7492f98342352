/*
 * Shows the about screen. It sets a fixed header title and wires a back arrow to leave the screen.
 * It fills the version line from the installed package's versionName. Tapping the more-apps text
 * opens a store search by publisher through a market: URI.
 */
package com.pellerel.bamovil.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.pellerel.bamovil.R;
import com.pellerel.bamovil.util.UIUtils;

public class AcercaDeActivity extends Activity {

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.info_about_ba);

		TextView title = (TextView) findViewById(R.id.title_header_2015);
		title.setText("Acerca de esta aplicaci\u00f3n");

		ImageView backBtn = (ImageView) findViewById(R.id.back_h_2015);
		backBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				AcercaDeActivity.this.onBackPressed();
				AcercaDeActivity.this.finish();
			}
		});

		UIUtils.ampliarAreaTouch(backBtn);
		
		PackageInfo pInfo = null;
		try {
			pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
			String version = pInfo.versionName;
			String versionText = getString(R.string.version);
			// The R.string.version resource is used as a format pattern, so it must hold one
			// specifier that takes the version name; a versionName of 2.1 is inserted at that
			// specifier.
			versionText = String.format(versionText, version);
			
			TextView versionTxt = (TextView) findViewById(R.id.aboutVersion);
			versionTxt.setText(versionText);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		
		TextView masAppBtn = (TextView) findViewById(R.id.masAppbtn);
		masAppBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
	    		Intent i = new Intent(Intent.ACTION_VIEW);
	    		// The query searches the store by publisher rather than opening a single app
	    		// listing.
	    		i.setData(Uri.parse("market://search?q=pub:Gobierno de la Ciudad Aut\u00f3noma de Buenos Aires"));
	    		startActivity(i);
			}
		});
		
	}

}
