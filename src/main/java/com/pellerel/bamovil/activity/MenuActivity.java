/*
 * Builds the options menu screen. Each row opens another activity, except logout, which asks for
 * confirmation first. The social row picks a destination from the stored Twitter user. The profile
 * and logout rows are shown only if PersistenceService reports a login when the screen is created.
 * initOptions passes every row through setButtonsToView so its icon and label switch between an on
 * and an off look on focus and touch. A touch listener on the scroll view resets all rows to the
 * off look whenever a finger lifts.
 */
package com.pellerel.bamovil.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.View.OnTouchListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.pellerel.bamovil.R;
import com.pellerel.bamovil.service.PersistenceService;
import model.TwitterUser;

public class MenuActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_menu);
		setParentView(findViewById(R.id.menu_scrollView));
		
		initHeader();
		initOptions();
		hideHeaderButtons();
		setHeaderTitle(R.string.header_more_title);
		findViewById(R.id.activity_menu_button_about_ba).setOnClickListener(new OnClickListener() {	
			@Override
			public void onClick(View v) {
				Intent aboutBa = new Intent(MenuActivity.this, StaticInfoActivity.class);
					// The "exitInfoScreenKey" extra tells StaticInfoActivity which content to
					// show; the terms row sends the same key with a different constant.
					aboutBa.putExtra("exitInfoScreenKey", StaticInfoActivity.INFO_ABOUT_BA);
					startActivity(aboutBa);
						
			}
		});
		
		View socialButton  = findViewById(R.id.activity_menu_button_socials);
		socialButton.setOnClickListener(new OnClickListener() {
			
			private String PREF_KEY_TWITTER_LOGIN;
			@Override
			public void onClick(View v) {
			PREF_KEY_TWITTER_LOGIN = ExitApplication.getPREF_KEY_TWITTER_LOGIN();
			Intent intent = new Intent();
			 // Two cases open SocialActivity: no stored Twitter user (null), or a stored user
			 // whose login flag is false. Only a stored, logged-in user opens the Twitter profile
			 // screen.
			 TwitterUser tw =  PersistenceService.getTwitterUser();
			
			 if(tw != null )
			 {
			  if(tw.getIsTwitterLogedIn()){
				  
					 intent.setClass(MenuActivity.this, TwitterProfileUserActivity.class);

				  
			  }
			  else 
			  {
				  intent.setClass(MenuActivity.this, SocialActivity.class);

			  }
			 }
			 else 
			 {
				 intent.setClass(MenuActivity.this, SocialActivity.class);

			 }
			 startActivity(intent);
				
			}
		});
		
		
		
		findViewById(R.id.activity_menu_button_terms_and_conditions).setOnClickListener(new OnClickListener() {	
			@Override
			public void onClick(View v) {
				Intent terms = new Intent(MenuActivity.this, StaticInfoActivity.class);
				terms.putExtra("exitInfoScreenKey", StaticInfoActivity.INFO_TERMS_ANDS_CONDITIONS);
				startActivity(terms);
				
			}
		});
		
		View profileButton = findViewById(R.id.activity_menu_button_profile);
		profileButton.setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MenuActivity.this,UserProfileInfoActivity.class);
				startActivity(intent);
			}
		});
		
		findViewById(R.id.activity_menu_button_frequently_asked_questions).setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MenuActivity.this,FAQActivity.class);
				MenuActivity.this.startActivity(intent);
			}
		});
		// Visibility is decided once, from the login state at creation. A login or logout that
		// happens while this activity stays alive is not reflected until it is created again.
		final View logoutButton = findViewById(R.id.activity_menu_logout);
		if (!PersistenceService.isLogged()) {
			logoutButton.setVisibility(View.GONE);
			profileButton.setVisibility(View.GONE);
		} else {
			logoutButton.setVisibility(View.VISIBLE);
			profileButton.setVisibility(View.VISIBLE);
		}
		logoutButton.setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View arg0) {
				MenuActivity.this.logoutDialog();
				
				
			}
		});
	}
	private void logoutDialog(){
		// Reuses the shared custom_dialog layout. The password field is hidden and the
		// accept/cancel button group is shown, so the dialog acts as a plain yes/no confirmation.
		final Dialog dialog = new Dialog(this, R.style.fullHeightDialog);
		dialog.setContentView(R.layout.custom_dialog);
		final TextView textView = (TextView)dialog.findViewById(R.id.simple_dialog_text);
		textView.setText(getString(R.string.activity_menu_logout_dialog));

		EditText pass = (EditText) dialog.findViewById(R.id.pass_txt);
		pass.setVisibility(View.GONE);
		LinearLayout btn_group = (LinearLayout) dialog.findViewById(R.id.group_btn);
		btn_group.setVisibility(View.VISIBLE);
		Button accept = (Button) dialog.findViewById(R.id.accept_btn);
		accept.setVisibility(View.VISIBLE);
		 accept.setOnClickListener(new OnClickListener() {
			 
			 @Override
			 public void onClick(View v) {
				 // Logout runs before navigation. FLAG_ACTIVITY_REORDER_TO_FRONT brings an
				 // existing MapActivity in the task forward instead of stacking a new one. finish
				 // then removes this menu so Back does not return to it.
				 ExitApplication.logout(MenuActivity.this);
					Intent redirect = new Intent(MenuActivity.this, MapActivity.class);
					redirect.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
					startActivity(redirect);
					finish();
					dialog.dismiss();
			
			 }
		 });
		 Button cancel = (Button) dialog.findViewById(R.id.cancel_btn);
		 cancel.setOnClickListener(new OnClickListener() {
			 
			 @Override
			 public void onClick(View v) {
			 dialog.dismiss();
			 }
		 });
		 dialog.show();
	}
	
	private void initOptions(){
		// Each call links one row to its icon, its on and off drawables, and its label. A row
		// added to the layout needs its own call here and a matching reset line in the scroll
		// listener below.
		setButtonsToView(findViewById(R.id.activity_menu_button_profile), (ImageView)findViewById(R.id.activity_menu_user_profile_img), R.drawable.option_menu_profile_on, R.drawable.option_menu_profile_off, (TextView)findViewById(R.id.activity_menu_user_profile_text));
		setButtonsToView(findViewById(R.id.activity_menu_button_about_ba), (ImageView)findViewById(R.id.activity_menu_about_ba_img), R.drawable.option_menu_about_ba_on, R.drawable.option_menu_about_ba_off, (TextView)findViewById(R.id.activity_menu_about_ba_text));
		setButtonsToView(findViewById(R.id.activity_menu_button_socials), (ImageView)findViewById(R.id.activity_menu_image_socials), R.drawable.option_menu_social_on, R.drawable.option_menu_social_off, (TextView)findViewById(R.id.activity_menu_text_socials));
		setButtonsToView(findViewById(R.id.activity_menu_button_terms_and_conditions), (ImageView)findViewById(R.id.activity_menu_terms_and_conditions_img), R.drawable.option_menu_terms_on, R.drawable.option_menu_terms_off, (TextView)findViewById(R.id.activity_menu_terms_and_conditions_text));
		setButtonsToView(findViewById(R.id.activity_menu_button_frequently_asked_questions), (ImageView)findViewById(R.id.activity_menu_frequently_asked_questions_img), R.drawable.option_menu_questions_on, R.drawable.option_menu_questions_off, (TextView)findViewById(R.id.activity_menu_frequently_asked_questions_text));
		setButtonsToView(findViewById(R.id.activity_menu_logout), (ImageView)findViewById(R.id.activity_menu_logout_img), R.drawable.option_menu_logout_on, R.drawable.option_menu_logout_off, (TextView)findViewById(R.id.activity_menu_logout_text));
		ScrollView scrollView = (ScrollView)findViewById(R.id.menu_scrollView);
		// When a press on a row turns into a scroll, the ScrollView takes over the gesture and the
		// row gets ACTION_CANCEL, which setButtonsToView ignores. Resetting every icon and label
		// on ACTION_UP here clears any row left in its on look.
		scrollView.setOnTouchListener(new OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(event.getAction() == MotionEvent.ACTION_UP){
					((ImageView)findViewById(R.id.activity_menu_logout_img)).setImageResource(R.drawable.option_menu_logout_off);
					((ImageView)findViewById(R.id.activity_menu_user_profile_img)).setImageResource(R.drawable.option_menu_profile_off);
					((ImageView)findViewById(R.id.activity_menu_about_ba_img)).setImageResource(R.drawable.option_menu_about_ba_off);
					((ImageView)findViewById(R.id.activity_menu_terms_and_conditions_img)).setImageResource(R.drawable.option_menu_terms_off);
					((ImageView)findViewById(R.id.activity_menu_frequently_asked_questions_img)).setImageResource(R.drawable.option_menu_questions_off);
					((ImageView)findViewById(R.id.activity_menu_image_socials)).setImageResource(R.drawable.option_menu_social_off);
					
					((TextView)findViewById(R.id.activity_menu_logout_text)).setTextColor(getResources().getColor(R.color.black));
					((TextView)findViewById(R.id.activity_menu_frequently_asked_questions_text)).setTextColor(getResources().getColor(R.color.black));
					((TextView)findViewById(R.id.activity_menu_terms_and_conditions_text)).setTextColor(getResources().getColor(R.color.black));
					((TextView)findViewById(R.id.activity_menu_about_ba_text)).setTextColor(getResources().getColor(R.color.black));
					((TextView)findViewById(R.id.activity_menu_text_socials)).setTextColor(getResources().getColor(R.color.black));
					((TextView)findViewById(R.id.activity_menu_user_profile_text)).setTextColor(getResources().getColor(R.color.black));				}
				
				// Returning false leaves the event unconsumed, so the ScrollView still scrolls
				// normally.
				return false;
			}
		});
	}
	
	/**
	 * Gaining focus (for example from keyboard or D-pad navigation) or receiving ACTION_DOWN shows
	 * the on drawable with white text. Losing focus or ACTION_UP shows the off drawable with black
	 * text. Other touch actions leave the look unchanged.
	 */
	private void setButtonsToView(View button, final ImageView image, final int drawable_on, final int drawable_off, final TextView text){
		button.setOnFocusChangeListener(new OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(hasFocus){
					image.setImageResource(drawable_on);
					text.setTextColor(getResources().getColor(R.color.white));
				}else{
					image.setImageResource(drawable_off);
					text.setTextColor(getResources().getColor(R.color.black));
				}
				
				
			}
		});
		button.setOnTouchListener(new OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(event.getAction() == MotionEvent.ACTION_UP){
					image.setImageResource(drawable_off);
					text.setTextColor(getResources().getColor(R.color.black));
				}else if(event.getAction() == MotionEvent.ACTION_DOWN){
					image.setImageResource(drawable_on);
					text.setTextColor(getResources().getColor(R.color.white));
				}
				
				// Returning false lets the view keep handling the touch, so the click listeners
				// set in onCreate still fire.
				return false;
			}
		});
		
	}

}
