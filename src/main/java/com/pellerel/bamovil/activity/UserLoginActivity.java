/*
 * Runs the login screen: email and password login, Facebook login followed by server registration,
 * a password-recovery dialog and a jump to signup. Each path writes a User to PersistenceService
 * and does its network work in an AsyncTask, whose onPostExecute decides on the UI thread whether
 * the activity finishes with RESULT_OK. The static user field links the Facebook profile callback
 * to RegisterAsyncTask, so the profile must be loaded before registration starts. The profile and
 * Facebook-registration calls retry on TimeoutException and give up after the third in a row.
 * Flurry sessions follow onStart and onStop.
 */
package com.pellerel.bamovil.activity;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.pellerel.bamovil.R;
import com.pellerel.bamovil.service.PersistenceService;
import com.pellerel.bamovil.service.RestApiServiceImpl;
import com.pellerel.bamovil.util.ToastUtils;
import com.pellerel.bamovil.util.UIUtils;
import com.sromku.simple.fb.Permission;
import com.sromku.simple.fb.SimpleFacebook;
import com.sromku.simple.fb.entities.Profile;
import com.sromku.simple.fb.listeners.OnLoginListener;
import com.sromku.simple.fb.listeners.OnProfileListener;
import com.urucas.utils.Utils;

import exception.AlreadyRegisteredException;
import exception.InternalServerErrorException;
import exception.LoginUserException;
import exception.RecoveryUserException;
import exception.TimeoutException;
import exception.UserAuthenticationException;

import model.User;

import org.apache.commons.validator.EmailValidator;

import service.RestApiService;

public class UserLoginActivity extends Activity {
	
	private EditText loginEmail, loginPass;
    private Button loginRegistrarme, loginSend, loginFb;
	/**
	 * Request code passed to startActivityForResult in goSignup and matched again in
	 * onActivityResult.
	 */
	private static int SIGNUP_INTENT = 1;
    private ProgressDialog dialog;
	private Object loginAsyncTask;
    private View linearLayout2;
    private AsyncTask<Void, Void, Void> registerTask;
    private SimpleFacebook mSimpleFacebook;
    /**
     * Static, so it is shared by every instance of this activity; login and the Facebook profile
     * callback write it, and RegisterAsyncTask reads it.
     */
    private static User user;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_login);

        ((TextView) findViewById(R.id.title_header_2015)).setText(R.string.login);

        ImageView backBtn = (ImageView) findViewById(R.id.back_h_2015);
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
                finish();
            }
        });

        loginEmail = (EditText) findViewById(R.id.loginEmail);
        loginPass = (EditText) findViewById(R.id.loginPass);

        loginRegistrarme = (Button) findViewById(R.id.loginRegistrarme);
        loginRegistrarme.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goSignup();
            }
        });

        loginSend = (Button) findViewById(R.id.loginSend);
        loginSend.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
            	login();
            }
        });

        loginFb = (Button) findViewById(R.id.loginFb);
        loginFb.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                fbLogin();
            }
        });

        // Tapping this layout, not a button, opens the password recovery dialog.
        linearLayout2 = findViewById(R.id.linearLayout2);
        linearLayout2.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                recover();
            }
        });
		
	}

    /**
     * If the SDK already reports a session, the login UI is skipped and the profile is fetched at
     * once; otherwise the listener's onLogin leads to the same step.
     */
    private void fbLogin() {

        // Create login listener
        mSimpleFacebook = SimpleFacebook.getInstance(this);
        if (mSimpleFacebook.isLogin()) {
            fbLoginSuccess();

        } else {
            mSimpleFacebook.login(new OnLoginListener() {

                @Override
                public void onLogin() {
                    fbLoginSuccess();
                }

                @Override
                public void onNotAcceptingPermissions(Permission.Type type) {
                    // User didn't accept read permissions
                }

                @Override
                public void onThinking() {
                    Utils.Toast(UserLoginActivity.this, "iniciando sesion...");
                }

                @Override
                public void onException(Throwable throwable) {
                    Utils.Toast(UserLoginActivity.this, throwable.getMessage());
                }

                @Override
                public void onFail(String reason) {
                    // Failed to login
                    Log.i("error login", reason);
                    Utils.Toast(UserLoginActivity.this, "Failed to login");
                }
            });
        }
    }

    /**
     * Uses getInstance() without a context, which relies on fbLogin having already created the
     * SimpleFacebook instance.
     */
    private void fbLoginSuccess() {
        SimpleFacebook.getInstance().getProfile(new OnProfileListener() {

            @Override
            public void onThinking() {
               Utils.Toast(UserLoginActivity.this, "obteniendo perfil...", 0);
            }

            @Override
            public void onException(Throwable throwable) {
                Utils.Toast(UserLoginActivity.this, "Ha ocurrido un error al intentar loguearte con facebook", 0);
            }

            @Override
            public void onFail(String reason) {
                Utils.Toast(UserLoginActivity.this, "Ha ocurrido un error al intentar loguearte con facebook", 0);
            }


            @Override
            public void onComplete(Profile response) {
                user = new User();

                user.setEmail(response.getEmail());
                user.setValidEmail(true);
                user.setName(response.getFirstName());
                user.setGender(response.getGender());
                user.setLastName(response.getLastName());
                user.setBirthdate(response.getBirthday());
                user.setFacebookId(response.getId());
                // The session is read when the profile arrives; the expiration date is stored in
                // its Date.toString() form.
                user.setFacebookExpires(mSimpleFacebook.getSession().getExpirationDate().toString());
                user.setFacebookToken(mSimpleFacebook.getSession().getAccessToken());
                user.setPassword("");

                // Persisted before registration, so local storage holds the Facebook data even if
                // the server call then fails.
                PersistenceService.saveUser(user);

                registerFBUser(user);
            }
        });
    }

    /**
     * Starts a registration only when no task exists yet or the earlier one has finished; a tap
     * while one is pending or running is ignored. RegisterAsyncTask reads the static user, not
     * this parameter.
     */
    private void registerFBUser(User user) {
        if (registerTask == null || (!AsyncTask.Status.RUNNING.equals(registerTask.getStatus())
                && !AsyncTask.Status.PENDING.equals(registerTask.getStatus()))) {
            registerTask = new RegisterAsyncTask().execute();
        }

    }

    private void login() {

        String pass = loginPass.getText().toString();
        String email = loginEmail.getText().toString();

        EmailValidator validator = EmailValidator.getInstance();
        if (!validator.isValid(email)) {
            UIUtils.showSimpleDialog(UserLoginActivity.this, R.string.error_invalid_email);
        } else if (pass == null || pass.equals("")) {
            UIUtils.showSimpleDialog(UserLoginActivity.this, R.string.activity_login_error_empty_password);
        } else {

            // save the credentials in local persistence before asking the server for the profile
            this.user = new User();
            this.user.setEmail(email);
            this.user.setPassword(pass);
            PersistenceService.saveUser(user);

            loginAsyncTask = new LoginAsyncTask(pass, email).execute();

        }
    }

    private void goSignup() {
        Intent intent = new Intent(UserLoginActivity.this, UserSignupActivity.class);
        startActivityForResult(intent, SIGNUP_INTENT);
    }

    @Override
    protected void onActivityResult(int eventCode, int responseCode, Intent data) {
        super.onActivityResult(eventCode, responseCode, data);
        try {
            // Forwards the result so the Facebook SDK can complete a login it started; any
            // exception is swallowed so the signup check below still runs.
            mSimpleFacebook.onActivityResult(this, eventCode, responseCode, data);

        } catch (Exception e) {

        }
        // Only a successful signup closes this screen, passing RESULT_OK back with the intent this
        // activity was started with; a cancelled signup leaves the user here.
        if (eventCode == SIGNUP_INTENT) {
            if (responseCode == Activity.RESULT_OK) {
                Intent intent = getIntent();
                setResult(RESULT_OK, intent);
                finish();
            }
        }
    }

    /**
     * Runs the profile request off the UI thread behind a non-cancelable progress dialog;
     * doInBackground sets the two flags and onPostExecute reads them on the UI thread.
     */
    private class LoginAsyncTask extends AsyncTask<Void, Void, Void> {

        private boolean isLogged = false;
        private boolean conectivityError = false;
        private ProgressDialog progressDialog;
        private String pass;
        private String email;
        /**
         * Counts consecutive timeouts across the recursive login calls; reset after a successful
         * call or after the third timeout.
         */
        private int timeoutCounter = 0;

        public LoginAsyncTask(String password, String email) {
            this.pass = password;
            this.email = email;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(UserLoginActivity.this);
            progressDialog.setMessage(UserLoginActivity.this.getString(R.string.generic_loading_message));
            progressDialog.setIndeterminate(true);
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            progressDialog.dismiss();

            // On success finishes with RESULT_OK; otherwise calls ExitApplication.logout and shows
            // a connectivity dialog if a non-authentication exception occurred, or else the
            // generic login error dialog.
            if (isLogged) {
                ExitApplication.setFlurryUserData();
                Intent intent = UserLoginActivity.this.getIntent();
                setResult(RESULT_OK, intent);
                finish();
                finish();
            } else {
                ExitApplication.logout(UserLoginActivity.this);
                if (conectivityError) {
                    UIUtils.showSimpleDialog(UserLoginActivity.this, R.string.conectivity_error);
                } else {
                    UIUtils.showErrorDialog(UserLoginActivity.this, R.string.activity_login_new_error);
                }
            }
        }

        @Override
        protected Void doInBackground(Void... arg0) {
            // Authentication and login exceptions leave isLogged false and lead to the login error
            // dialog; any other exception, including the TimeoutException thrown after three
            // timeouts and RecoveryUserException, counts as a connectivity error.
            try {
                // call validation service
                login();
            } catch (UserAuthenticationException e) {
                isLogged = false;
            } catch (LoginUserException e) {
                isLogged = false;
                Log.i("aca error", "se"); e.printStackTrace();
            } catch (Exception e) {
                conectivityError = true;
            }
            return null;
        }

        /**
         * Example: timeouts on the first and second calls raise the counter to 1 and 2 and
         * recurse; a third makes it 3, resets it to 0 and throws, so getProfile is tried at most
         * three times in a row. The return after the recursive call skips the code below, which
         * the successful inner call already ran.
         */
        private void login() throws UserAuthenticationException, TimeoutException, RecoveryUserException, LoginUserException {

            RestApiService restApiService = RestApiServiceImpl.getInstance();
            // call validation service, retrying up to three times on timeout
            User profile;
            try {
                profile = restApiService.getProfile();
            } catch (TimeoutException e) {
                timeoutCounter++;
                if (timeoutCounter >= 3) {
                    timeoutCounter = 0;
                    throw new TimeoutException();
                } else {
                    login();
                    return;
                }

            }
            timeoutCounter = 0;
            // no profile returned: not logged in
            if (profile == null) {
                isLogged = false;
            } else { // store the profile together with the entered credentials
                // The email and password the user typed replace those in the server profile before
                // saving, so the stored record carries the entered credentials.
                profile.setEmail(email);
                profile.setPassword(pass);
                PersistenceService.saveUser(profile);
                isLogged = true;

            }
        }
    }

    /**
     * Registers the Facebook user held in the static user field with the server, under the same
     * three-attempt timeout rule as LoginAsyncTask.
     */
    private class RegisterAsyncTask extends AsyncTask<Void, Void, Void> {

        private boolean error = false;
        /**
         * Initialised when the task is constructed, which happens on the UI thread in
         * registerFBUser.
         */
        final ProgressDialog progressDialog = new ProgressDialog(UserLoginActivity.this);
        private int timeoutCounter = 0;
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog.setMessage(UserLoginActivity.this.getString(R.string.generic_loading_message));
            progressDialog.setIndeterminate(true);
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            progressDialog.dismiss();

            // On error nothing happens here, because the toast was already posted from
            // doInBackground. On success the Facebook session is logged out, with any exception
            // ignored, and the activity finishes with RESULT_OK.
            if (!error) {
                try {
                    SimpleFacebook.getInstance().logout(null);
                } catch (Exception e) {

                }

                Utils.Toast(UserLoginActivity.this, "te has logueado con exito...");
                Intent intent = UserLoginActivity.this.getIntent();
                setResult(RESULT_OK, intent);
                finish();

            }
        }

        @Override
        protected Void doInBackground(Void... arg0) {
            try {
                // call Facebook registration service
                User profile = register();

                // register returns the static user itself, so these lines copy its own email and
                // password back onto it before saving it again.
                profile.setEmail(user.getEmail());
                profile.setPassword(user.getPassword());
                PersistenceService.saveUser(profile);
            } catch (UserAuthenticationException e) {
                error = true;
                // The toast is posted with runOnUiThread because this runs on the background
                // thread; UserAuthenticationException shows the same already-exists message as
                // AlreadyRegisteredException.
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        Log.i("aca", "sep");
                        ToastUtils.showToast(R.string.activity_register_error_already_exist);
                    }
                });

            } catch (AlreadyRegisteredException e) {
                error = true;
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        ToastUtils.showToast(R.string.activity_register_error_already_exist);
                    }
                });
            } catch (Exception e) {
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

        private User register() throws AlreadyRegisteredException, TimeoutException, UserAuthenticationException, RecoveryUserException, LoginUserException, InternalServerErrorException {

            RestApiService restApiService = RestApiServiceImpl.getInstance();
            try {
                // The result of registerFB is not read; on success the static user, unchanged, is
                // saved and returned.
                restApiService.registerFB(user.getFacebookId(), user.getFacebookToken(), user.getFacebookExpirationString());
            } catch (TimeoutException e) {
                timeoutCounter++;
                if (timeoutCounter >= 3) {
                    timeoutCounter = 0;
                    throw new TimeoutException();
                } else {
                    // Returns the result of the recursive attempt; a third timeout in a row resets
                    // the counter and throws, and doInBackground reports that as a connectivity
                    // error.
                    return register();
                }

            }
            PersistenceService.saveUser(user);
            return user;
        }
    }

	/**
	 * Fills the form fields and then takes the same validation and login path as the send button.
	 */
	private void alreadyRegister(String user, String pass) {
		loginEmail.setText(user);
		loginPass.setText(pass);
		
		login();
	}

	/**
	 * Builds the recovery dialog from custom_dialog, reusing its pass_txt field as an email input
	 * and showing the button group, which starts out hidden.
	 */
	private void recover() {
		final Dialog dialog = new Dialog(UserLoginActivity.this, R.style.fullHeightDialog);
		dialog.setContentView(R.layout.custom_dialog);

        TextView title = (TextView) dialog.findViewById(R.id.simple_dialog_text);
		title.setText(R.string.activity_login_recover_passwort_dialog);

        final EditText emailInput = (EditText) dialog.findViewById(R.id.pass_txt);
        emailInput.setHint(R.string.activity_register_email);
        emailInput.setVisibility(View.VISIBLE);

        LinearLayout btn_group = (LinearLayout) dialog.findViewById(R.id.group_btn);
        btn_group.setVisibility(View.VISIBLE);

		Button accept = (Button) dialog.findViewById(R.id.accept_btn);
        accept.setVisibility(View.VISIBLE);
        accept.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
                String email = emailInput.getText().toString();
                EmailValidator validator = EmailValidator.getInstance();
                // An invalid email keeps the dialog open with a toast; a valid one starts
                // RecoverPasswordAsyncTask and closes the dialog at once, without waiting for the
                // result.
                if (validator.isValid(email)) {
                    new RecoverPasswordAsyncTask(email).execute();
                    dialog.dismiss();
                } else {
                    ToastUtils.showToast(R.string.error_invalid_email);
                }
            }
		});

		Button cancel = (Button) dialog.findViewById(R.id.cancel_btn);
		cancel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		
		dialog.show();
		
	}

    /**
     * Sends one recovery request with no retries; any exception leads to a connectivity toast,
     * otherwise a success dialog is shown.
     */
    private class RecoverPasswordAsyncTask extends AsyncTask<Void, Void, Void> {

        private boolean conectivityError = false;

        private String email;

        public RecoverPasswordAsyncTask(String email) {
            this.email = email;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            if (!conectivityError) {
                UIUtils.showSuccessDialog(UserLoginActivity.this, R.string.activity_login_recover_success);
            } else {
                ToastUtils.showToast(R.string.conectivity_error);
            }
        }

        @Override
        protected Void doInBackground(Void... arg0) {
            try {
                RestApiServiceImpl.getInstance().recoverPassword(email);
            } catch (Exception e) {
                conectivityError = true;
            }
            return null;
        }
    }

    /**
     * The Flurry session spans the time this activity is visible: opened here with the key from
     * ExitApplication and closed in onStop.
     */
    @Override
    protected void onStart() {
        super.onStart();
        FlurryAgent.onStartSession(this, ExitApplication.getFlurryAPIKey());
    }

    @Override
    protected void onStop() {
        super.onStop();
        FlurryAgent.onEndSession(this);
    }
}
