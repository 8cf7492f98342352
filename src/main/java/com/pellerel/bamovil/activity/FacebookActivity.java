/*
 * Logs a user in through Facebook, then registers them with the app's own server.
 * showRegisterPopup starts Facebook authorization, and onActivityResult hands the login result
 * back to the Facebook client. On success, a background task fetches the "me" profile and stores a
 * User with the Facebook id, token and expiry. It then registers with the REST service, retrying
 * on timeouts, and saves the server profile. Afterwards the map screen is brought forward and a
 * redirect broadcast is sent; on any failure the session and user are cleared and a toast is
 * shown. Subclasses also get a Flurry session tied to onStart and onStop.
 */
package com.pellerel.bamovil.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;

import com.facebook.android.DialogError;
import com.facebook.android.Facebook;
import com.facebook.android.FacebookError;
import com.facebook.android.Util;
import com.flurry.android.FlurryAgent;
import com.pellerel.bamovil.R;
import com.pellerel.bamovil.registry.FacebookSessionRegistry;
import com.pellerel.bamovil.service.PersistenceService;
import com.pellerel.bamovil.service.RestApiServiceImpl;
import com.pellerel.bamovil.util.ToastUtils;

import exception.AlreadyRegisteredException;
import exception.InternalServerErrorException;
import exception.LoginUserException;
import exception.RecoveryUserException;
import exception.TimeoutException;
import exception.UserAuthenticationException;

import java.text.SimpleDateFormat;
import java.util.Date;

import model.User;

import org.json.JSONObject;

public abstract class FacebookActivity extends Activity {
	public static final String TAG = "FACEBOOK";
	public static final String APP_ID = "YOUR_FACEBOOK_APP_ID";
	
	private Facebook mFacebook;
	
	/**
	 * These are the read permissions requested at login; parseResponse uses only the id field of
	 * the returned profile.
	 */
	private static final String[] PERMS = new String[] { "user_birthday", "email" };
	
   
    public void showRegisterPopup() {
    	// A fresh client is created on every call and replaces any earlier one. This is the only
    	// place mFacebook is assigned, so onActivityResult and the background task rely on this
    	// method having run first.
    	mFacebook = new Facebook(APP_ID);
        mFacebook.authorize(this, PERMS, -1, new LoginDialogListener());
    }
    
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	    // Passes the login screen's result back to the client so it can finish authorization and
	    // call LoginDialogListener.
	    mFacebook.authorizeCallback(requestCode, resultCode, data);
	}

	

    protected void onStart() {
        super.onStart();
        FlurryAgent.onStartSession(this, ExitApplication.getFlurryAPIKey());
    }

    protected void onStop() {
        super.onStop();
        FlurryAgent.onEndSession(this);
    }
    
    private class LoginDialogListener implements Facebook.DialogListener {
        public void onComplete(Bundle values) {
        	Log.d(TAG, "LoginONComplete");
        	// Only a completed login moves on; the error and cancel callbacks just log, so no
        	// session or user is saved on those paths.
        	new GetFBProfileAsyncTask().execute();
        }
        
        public void onFacebookError(FacebookError error) {
        	Log.d(TAG, "FacebookError", error);
        }
        
        public void onError(DialogError error) {
        	Log.d(TAG, "FB Dialog Error", error);
        }

        public void onCancel() {
        	Log.d(TAG, "OnCancel");
        }
    }
    
    private class GetFBProfileAsyncTask extends AsyncTask<Void, Void, Void> {
    	private ProgressDialog progressDialog;
    	
    	private int timeoutCounter = 0;
    	
    	private boolean error = false;
    	
    	@Override
    	protected void onPreExecute() {
    		super.onPreExecute();
    		progressDialog = new ProgressDialog(FacebookActivity.this);
			progressDialog.setMessage(FacebookActivity.this.getString(R.string.generic_message_wait));
			progressDialog.setIndeterminate(true);
			progressDialog.setCancelable(false);
			progressDialog.show();
    	}
    	
    	@Override
    	protected void onPostExecute(Void result) {
    		super.onPostExecute(result);
    		// error is set by doInBackground and its helpers on the worker thread, and read here
    		// on the UI thread after they finish.
    		if (!error) {
    			Intent mapActIntent = new Intent(FacebookActivity.this, MapActivity.class);
    			// REORDER_TO_FRONT brings an existing MapActivity forward instead of stacking a
    			// second copy.
    			mapActIntent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		    	startActivity(mapActIntent);
		    	
		    	Intent redirectIntent = new Intent();
		    	redirectIntent.setAction("redirectToReportKey");
		    	sendBroadcast(redirectIntent);
    		} else {
    			// On failure the session is cleared, and an empty User overwrites the partial one
    			// that parseResponse may already have saved.
    			FacebookSessionRegistry.getInstance().setSession(null);
    			PersistenceService.saveUser(new User());
    			ToastUtils.showToast(FacebookActivity.this.getString(R.string.conectivity_error));
    		}
    		
    		// The dialog is dismissed on both paths; because it is not cancelable, this is the
    		// only way it closes.
    		progressDialog.dismiss();
    	}
    	
    	@Override
		protected Void doInBackground(Void... params) {
			try {
				// This is a blocking network call, which is why it runs in doInBackground.
				// Exceptions from it set error; parseResponse catches its own errors and sets the
				// same flag.
				String response = mFacebook.request("me");
                parseResponse(response);
			} catch (Exception e) {
				Log.d(TAG, "Exception Requesting FB profile", e);
				error = true;
			}
			return null;
		}
    	
    	private void parseResponse(String response) {
    		try {
        		JSONObject profile = Util.parseJson(response);
        		String id = profile.getString("id");
        		String accessToken = mFacebook.getAccessToken();
    			long accessExpires = mFacebook.getAccessExpires();
    			Log.d(TAG, "IDRequestONComplete");
        		Log.d(TAG, "Response: " + response);
        		Log.d(TAG, "AccessToken received: " + (accessToken != null));
        		Log.d(TAG, "AccessExpires: " + accessExpires);
        		Log.d(TAG, "id = " + id);
        		
        		SimpleDateFormat formatterResult = new SimpleDateFormat("yyyyMMdd HH:mm:ss");
        		Date expiresDate = new Date(accessExpires);
        		String accessExpiresFormateado = formatterResult.format(expiresDate);	// "yyyyMMdd HH:mm:ss"
        		Log.d(TAG, "tokenExpiresFormatted: " + accessExpiresFormateado);
        		
        		User u = new User();
        		// The same millisecond value is stored twice, as text and as a long, because
        		// expiresDate.getTime() returns accessExpires unchanged.
        		u.setFacebookExpires(String.valueOf(accessExpires));
        		u.setFacebookExpiresLong(expiresDate.getTime());
        		u.setFacebookToken(accessToken);
        		u.setFacebookId(id);
        		// This first save holds only the Facebook fields; if the server login below
        		// returns a profile, that profile replaces it.
        		PersistenceService.saveUser(u);
        		FacebookSessionRegistry.getInstance().setSession(mFacebook);
        		
        		RestApiServiceImpl restApiService = RestApiServiceImpl.getInstance();
        		// Sends the expiry as text formatted with the default time zone; a null result
        		// counts as failure, just like an exception.
        		User user = facebookLogin(id, accessToken, accessExpiresFormateado, restApiService);
        		if (user != null) {
        			PersistenceService.saveUser(user);
        		} else {
        			error = true;
        		}
    			
    		} catch (Throwable e) {
    			Log.d(TAG, "Error processing facebook profile", e);
    			error = true;
    		}
    	}
    	
    	private User facebookLogin(String id, String accessToken, String accessExpiresFormateado, RestApiServiceImpl restApiService) throws AlreadyRegisteredException, TimeoutException, UserAuthenticationException, RecoveryUserException, LoginUserException, InternalServerErrorException {
    		User profile = null;
    		try {
    			restApiService.facebookRegister(id, accessToken, accessExpiresFormateado);
        		profile = restApiService.getProfile();	
    		} catch (TimeoutException te) {
    			timeoutCounter++;
    			// Each timeout increments the counter and retries by recursion, calling
    			// facebookRegister again each time. Attempt 1 times out (counter 1) and retries,
    			// attempt 2 times out (counter 2) and retries, attempt 3 times out (counter 3):
    			// the counter resets and the exception goes up to parseResponse, which sets error.
    			if (timeoutCounter >= 3) {
    				timeoutCounter = 0;
    				throw new TimeoutException();
    			} else {
    				profile = facebookLogin(id, accessToken, accessExpiresFormateado, restApiService);
    			}
    		}
    		
    		return profile;
    	}
    }
}
