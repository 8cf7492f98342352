/*
 * Social-network screen that sets up the shared menu and header from BaseActivity and opens
 * TwitterConnectActivity from its connect button. The hardware menu key is routed to doMenu.
 */
package com.pellerel.bamovil.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;

import com.pellerel.bamovil.R;

public class SocialActivity extends BaseActivity{
	
	
    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_social_connect);
        
        loadMenuItems();
        initHeader();
        setHeaderTitle(R.string.activity_menu_redes_sociales);
		hideHeaderButtons();
		
		Button login = (Button)findViewById(R.id.twitter_connect_btn);
      
		//opens the Twitter connect screen
		login.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(SocialActivity.this, TwitterConnectActivity.class);
				startActivity(intent);
			}
		});
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
    	boolean result = true;
    	// The menu key is consumed after calling doMenu, so the default menu handling never runs;
    	// any other key goes to the superclass.
    	if (keyCode == KeyEvent.KEYCODE_MENU) {
        	doMenu();
        } else {
        	result = super.onKeyDown(keyCode, event);
        }
 	
    	return result;
    }
}
