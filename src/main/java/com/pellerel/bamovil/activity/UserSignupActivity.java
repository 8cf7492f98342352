/*
 * Registers a new account from an email, a password and a repeated password. signup checks the
 * input in order and starts RegisterAsyncTask only when no earlier task is pending or running. The
 * task calls the REST service, retrying on timeouts, stores the user locally and then stores the
 * fetched profile with the typed credentials. On success the activity finishes with RESULT_OK
 * after a Facebook logout. On failure a toast is shown and the screen stays open.
 */
package com.pellerel.bamovil.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.pellerel.bamovil.R;
import com.pellerel.bamovil.service.PersistenceService;
import com.pellerel.bamovil.service.RestApiServiceImpl;
import com.pellerel.bamovil.util.ToastUtils;
import com.pellerel.bamovil.util.UIUtils;
import com.sromku.simple.fb.SimpleFacebook;

import exception.AlreadyRegisteredException;
import exception.InternalServerErrorException;
import exception.LoginUserException;
import exception.RecoveryUserException;
import exception.TimeoutException;
import exception.UserAuthenticationException;

import model.User;

import org.apache.commons.validator.EmailValidator;

import service.RestApiService;

public class UserSignupActivity extends Activity {

    /**
     * Passwords shorter than this are rejected, and the number is also put into the error message.
     */
    private static final int MIN_PASSWORD_LENGTH = 6;

    private EditText loginPass;
    private EditText loginRePass;
    private EditText loginEmail;
    private Button loginCancel;
    private Button loginSend;

    private User user;

    /**
     * Kept so a second registration is not started while one is still pending or running.
     */
    private AsyncTask<Void, Void, Void> registerTask;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_user_signup);
        ((TextView) findViewById(R.id.title_header_2015)).setText(R.string.activity_register_title);
        ImageView backBtn = ((ImageView) findViewById(R.id.back_h_2015));
        backBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Leaves through the normal back handling, then finishes explicitly.
                onBackPressed();
                finish();
            }
        });

        UIUtils.ampliarAreaTouch(backBtn);

        loginCancel = (Button) findViewById(R.id.loginCancel);
        loginCancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent i = getIntent();
                // Returns the launching intent with RESULT_CANCELED.
                setResult(RESULT_CANCELED,i);
                finish();
            }
        });

        loginSend = (Button) findViewById(R.id.loginSend);
        loginSend.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                signup();
            }
        });

        loginRePass = (EditText) findViewById(R.id.loginRePass);
        loginPass = (EditText) findViewById(R.id.loginPass);
        loginEmail = (EditText) findViewById(R.id.loginEmail);

    }

    private void signup() {
        String passwordText = loginPass.getText().toString();
        String passwordRepeatText = loginRePass.getText().toString();
        String emailText = loginEmail.getText().toString();

        // Built before validation. The task later reads this object's email and password from the
        // background thread.
        user = new User();
        user.setEmail(emailText);
        user.setPassword(passwordText);

        EmailValidator validator = EmailValidator.getInstance();
        // Checks run in order and stop at the first failure: email format, empty password, length
        // below MIN_PASSWORD_LENGTH, then whether the repeat matches.
        if (!validator.isValid(emailText)) {
            UIUtils.showSimpleDialog(this, R.string.error_invalid_email);
        } else if (passwordText == null || "".equals(passwordText)) {
            UIUtils.showSimpleDialog(this, R.string.activity_register_error_empty_password);
        } else if (passwordText == null || passwordText.length() < MIN_PASSWORD_LENGTH) {
            String error = getString(R.string.activity_register_error_password_length, MIN_PASSWORD_LENGTH);
            UIUtils.showSimpleDialog(this, error);
        } else if (!passwordText.equals(passwordRepeatText)) {
            UIUtils.showSimpleDialog(this, R.string.activity_register_error_repeat_password);
        } else if (registerTask == null || !(AsyncTask.Status.RUNNING.equals(registerTask.getStatus()) || AsyncTask.Status.PENDING.equals(registerTask.getStatus()))) {
            registerTask = new RegisterAsyncTask(emailText, passwordText).execute();
        }
    }


    private class RegisterAsyncTask extends AsyncTask<Void, Void, Void> {

        private String email;
        private final String password;
        private boolean error;
        /**
         * Built when the task is constructed on the main thread, so onPreExecute and onPostExecute
         * can show and dismiss it.
         */
        final ProgressDialog progressDialog = new ProgressDialog(UserSignupActivity.this);
        /**
         * Counts consecutive timeouts for this task's register calls.
         */
        private int timeoutCounter;

        public RegisterAsyncTask(String email, String password) {
            this.error = false;
            this.timeoutCounter = 0;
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
            // On error the screen stays open. doInBackground has already shown the matching toast.
            if (!error) {
                try{
                    // Any failure during the Facebook logout is ignored, so it cannot stop the
                    // result from being set.
                    SimpleFacebook.getInstance().logout(null);
                }catch (Exception e){

                }
                Intent i = getIntent();
                setResult(RESULT_OK,i);
                finish();
            }
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                // The fetched profile gets the typed email and password and is saved, replacing
                // the user that register stored.
                User profile = register();

                profile.setEmail(user.getEmail());
                profile.setPassword(user.getPassword());
                PersistenceService.saveUser(profile);
            } catch (UserAuthenticationException e) {
                error = true;
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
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
                // Everything else, including the TimeoutException from the third timeout, shows
                // the connectivity toast.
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

        // Retries the registration on timeout, giving up after three attempts.
        private User register() throws AlreadyRegisteredException, TimeoutException, UserAuthenticationException,
                RecoveryUserException, LoginUserException, InternalServerErrorException {
            RestApiService restApiService = RestApiServiceImpl.getInstance();
            try {
                // Each timeout recurses: the first and second timeouts retry, and the third makes
                // three calls in all and then throws.
                restApiService.register(email, password);
            } catch (TimeoutException e) {
                timeoutCounter++;
                if (timeoutCounter >= 3) {
                    // Reset before throwing, so the counter is back at zero after a give-up.
                    timeoutCounter = 0;
                    throw new TimeoutException();
                }
                return register();
            }

            // The credentials are saved locally before getProfile is called. doInBackground then
            // saves again over them.
            user.setEmail(email);
            user.setPassword(password);
            PersistenceService.saveUser(user);
            return restApiService.getProfile();
        }
    }
}
