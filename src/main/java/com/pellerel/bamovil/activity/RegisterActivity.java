/*
 * Registers a new account by email and password, optionally prefilled from Facebook profile data
 * passed in the launching intent's extras. onCreate builds a User from those extras and wires a
 * terms toggle and a register button whose handler validates the form and starts
 * RegisterAsyncTask. The task calls the REST service off the UI thread and stores the user through
 * PersistenceService. On success it closes the Facebook session, brings MapActivity to the front
 * and sends a "redirectToReportKey" broadcast. The acceptTerms, useFacebook and user fields are
 * shared between the listeners and the task.
 */
package com.pellerel.bamovil.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.pellerel.bamovil.R;
import com.pellerel.bamovil.registry.FacebookSessionRegistry;
import com.pellerel.bamovil.service.PersistenceService;
import com.pellerel.bamovil.service.RestApiServiceImpl;
import com.pellerel.bamovil.util.ToastUtils;
import com.pellerel.bamovil.util.UIUtils;

import exception.AlreadyRegisteredException;
import exception.InternalServerErrorException;
import exception.LoginUserException;
import exception.RecoveryUserException;
import exception.TimeoutException;
import exception.UserAuthenticationException;

import model.User;

import org.apache.commons.validator.EmailValidator;

import service.RestApiService;

/**
 * Users will be able to register using Facebook or email
 *
 */
public class RegisterActivity extends BaseActivity {
	
	/**
	 * Flipped only by termCheckState; the register handler refuses to submit while it is false.
	 */
	private boolean acceptTerms = false;
	
	private boolean useFacebook = false;
	
	/**
	 * Non-null once onCreate runs; register() writes the submitted email and password into it, and
	 * doInBackground copies those two fields onto the profile returned by the server.
	 */
	private User user = null;
	
	public static final String FACEBOOK_ACCESS_TOKEN = "facebookAccessToken";
	public static final String FACEBOOK_EXPIRES = "facebookExpires";
	public static final String FACEBOOK_USER_EMAIL = "facebookUserEmail";
	public static final String FACEBOOK_USER_BIRTHDAY = "facebookUserBirthday";
	public static final String FACEBOOK_USER_FIRST_NAME = "facebookUserFirstName";
	public static final String FACEBOOK_USER_LAST_NAME = "facebookUserLastName";
	public static final String FACEBOOK_USER_GENDER = "facebookUserGender";
	
	/**
	 * Example: a five-character password such as "abc12" passes the empty check but fails the
	 * length check, and the error string is formatted with 6.
	 */
	private static final int MIN_PASSWORD_LENGTH = 6;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register);
		
		initHeader();
		hideHeaderButtons();
		setHeaderTitle(R.string.activity_register_title);
		hideHeaderButtons();
		
		Bundle extras = getIntent().getExtras();
		
		user = new User();
		// Any non-null extras bundle switches to Facebook mode, even one without these keys, in
		// which case the matching fields are left null.
		if (extras != null){
			useFacebook = true;
			user.setBirthdate(extras.getString(FACEBOOK_USER_BIRTHDAY));
			user.setEmail(extras.getString(FACEBOOK_USER_EMAIL));
			user.setName(extras.getString(FACEBOOK_USER_FIRST_NAME));
			user.setGender(extras.getString(FACEBOOK_USER_GENDER));
			user.setLastName(extras.getString(FACEBOOK_USER_LAST_NAME));
			String facebookExpires = extras.getString(FACEBOOK_EXPIRES);
			user.setFacebookExpires(facebookExpires);
			user.setFacebookToken(extras.getString(FACEBOOK_ACCESS_TOKEN));

			EditText email = (EditText)findViewById(R.id.activity_register_email);
			email.setText(user.getEmail());
			email.setEnabled(false);
		}
		
		TextView term = (TextView) findViewById(R.id.activity_register_terms_and_conditions);
		term.setOnClickListener( new View.OnClickListener() { 
			public void onClick(View arg0) {
				Intent termsAndConditions = new Intent(RegisterActivity.this, StaticInfoActivity.class);
				
				// special key to open "terms and conditions tab"
				termsAndConditions.putExtra("exitInfoScreenKey", StaticInfoActivity.INFO_TERMS_ANDS_CONDITIONS_REGISTER);
				startActivity(termsAndConditions);
				
			}
		});
		
		final Button register = (Button)findViewById(R.id.activity_register_button);
		register.setClickable(false);
		final ImageButton radio = (ImageButton)findViewById(R.id.activity_register_terms_checkbox);
		
		// acceptTerms starts false, so this first call flips it to true and shows the selected
		// drawable: the terms start out accepted.
		termCheckState(register, radio);

		radio.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				termCheckState(register, radio);
			}
		});

		
		register.setOnClickListener(new View.OnClickListener() {
	            // Kept per listener so repeated taps cannot start a second registration while one
	            // is pending or running.
	            private AsyncTask<Void, Void, Void> registerTask;

				@Override
				public void onClick(View v) {
					// validate email address
					EditText email = (EditText)findViewById(R.id.activity_register_email);
					
					EditText password = (EditText)findViewById(R.id.activity_register_password);
					EditText passwordRepeat = (EditText)findViewById(R.id.activity_register_password_repeat);
					String passwordText = password.getText().toString();
					String passwordRepeatText = passwordRepeat.getText().toString();
					
					// Checks run in this order and stop at the first failure: terms accepted,
					// email valid per commons-validator, password non-empty, at least
					// MIN_PASSWORD_LENGTH characters, then equal to the repeat field; each failure
					// shows a dialog and nothing is sent.
					String emailText = email.getText().toString();
					
					// let's check if email is right
			        EmailValidator validator = EmailValidator.getInstance();
					//show error message if terms are not accepted
					if (! acceptTerms){
						UIUtils.showSimpleDialog(RegisterActivity.this, R.string.activity_register_terms_and_conditions_msg);
					}else if (! validator.isValid(emailText)){
						UIUtils.showSimpleDialog(RegisterActivity.this, R.string.error_invalid_email);
					}else if (passwordText == null || "".equals(passwordText)){
						UIUtils.showSimpleDialog(RegisterActivity.this, R.string.activity_register_error_empty_password);
					}else if (passwordText == null || passwordText.length() < MIN_PASSWORD_LENGTH){
						String error = getString(R.string.activity_register_error_password_length, MIN_PASSWORD_LENGTH);
						UIUtils.showSimpleDialog(RegisterActivity.this, error);
					}else if (! passwordText.equals(passwordRepeatText)){
						UIUtils.showSimpleDialog(RegisterActivity.this, R.string.activity_register_error_repeat_password);
					}else{
						// A new task starts only when none exists or the previous one has
						// FINISHED; an AsyncTask instance can execute only once, so a fresh
						// instance replaces the finished one.
						if (registerTask == null || 
								(!AsyncTask.Status.RUNNING.equals(registerTask.getStatus()) && 
								 !AsyncTask.Status.PENDING.equals(registerTask.getStatus()))){
							
							registerTask = new RegisterAsyncTask(emailText, passwordText).execute();
						}
					}
				}
			});
	}


	private void termCheckState(final View register, final ImageButton radio) {

		if (acceptTerms){
			radio.setImageDrawable(getResources().getDrawable(R.drawable.radio_button));
			acceptTerms = false;
		}else{
			radio.setImageDrawable(getResources().getDrawable(R.drawable.radio_button_selected));
			acceptTerms = true;
		}
	}
	
	/**
	 * Makes a async call to the server to register the user
	 *
	 */
	private class RegisterAsyncTask extends AsyncTask<Void, Void, Void>{

		/**
		 * Set in doInBackground and read in onPostExecute, which AsyncTask runs on the UI thread
		 * after doInBackground returns; only when it stays false does the screen navigate away.
		 */
		private boolean error = false;
		final ProgressDialog progressDialog = new ProgressDialog(RegisterActivity.this);

		private String email;
		private final String password;
		/**
		 * Counts timeouts across the recursive retries in register() and is reset to 0 when the
		 * limit is reached.
		 */
		private int timeoutCounter = 0;
		
		public RegisterAsyncTask(String email, String password) {
			super();
			this.email = email;
			this.password = password;
		}


		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressDialog.setMessage(getString(R.string.generic_loading_message));
			progressDialog.setIndeterminate(true);
			progressDialog.setCancelable(false);
			progressDialog.show();
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			progressDialog.dismiss();
			if (! error){
				//user registered, Facebook session can be closed
				FacebookSessionRegistry.getInstance().logout(RegisterActivity.this);
				//closes this screen and brings the MapActivity to the front
				finish();
				Intent intent = new Intent(RegisterActivity.this, MapActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				startActivity(intent);
				Intent broadCastIntent = new Intent();
				broadCastIntent.setAction("redirectToReportKey");
				sendBroadcast(broadCastIntent);
				
			}
				
		}

		@Override
		protected Void doInBackground(Void... params) {
			
			try {
				//gets the user updated
				User user = register();
				user.setEmail(RegisterActivity.this.user.getEmail());
				user.setPassword(RegisterActivity.this.user.getPassword());
				
				PersistenceService.saveUser(user);
			}catch(UserAuthenticationException e){
				// Authentication and already-registered failures show the same message; any other
				// exception, including the TimeoutException thrown after three attempts, gets the
				// connectivity toast, posted with runOnUiThread because this method runs off the
				// UI thread.
				error = true;
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						ToastUtils.showToast(R.string.activity_register_error_already_exist);
					}
				});
			}catch (AlreadyRegisteredException e) {
				error = true;
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						ToastUtils.showToast(R.string.activity_register_error_already_exist);
					}
				});
			}catch (Exception e){
				error = true;
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						ToastUtils.showToast(R.string.conectivity_error);
					}
				});
			}
			
			return null;
		}
		
		
		/**
		 * Retries on timeout by recursion: three timeouts in a row take the counter to 1, 2, then
		 * 3, and the third throws, so at most three register calls are made. On success it saves
		 * the credentials, uploads the Facebook profile when useFacebook is set, and returns the
		 * server's full profile.
		 */
		private User register() throws AlreadyRegisteredException, 
		TimeoutException, 
		UserAuthenticationException, 
		RecoveryUserException,
		LoginUserException,
		InternalServerErrorException{
			RestApiService restApiService = RestApiServiceImpl.getInstance();

			try{
				restApiService.register(email, password);
			}catch(TimeoutException e){
				timeoutCounter++;
				if (timeoutCounter >= 3){
					timeoutCounter = 0;
					throw new TimeoutException();
				}else{
					//retry
					return register();
				}
			}
			
			//save user 
			user.setEmail(email);
			user.setPassword(password);
			PersistenceService.saveUser(user);
			
			if (useFacebook){
				restApiService.setProfile(user);
			}
			
			//gets full user data
			return restApiService.getProfile();
		}
	}
}
