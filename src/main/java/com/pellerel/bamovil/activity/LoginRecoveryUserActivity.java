/*
 * Lets a user whose email login was refused set a new password, then logs in with it. The button
 * validates three password fields, persists a User with the intent's email and the old password,
 * and starts RecoveryAsyncTask. That task calls recoverUser and rewrites the stored password to
 * the new one. Its onPostExecute then chains a LoginAsyncTask with the new password. On success
 * that login stores the fetched profile, opens MapViewActivity and broadcasts. Each task passes
 * its outcome from doInBackground to onPostExecute through its own flag fields.
 */
package com.pellerel.bamovil.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.pellerel.bamovil.R;
import com.pellerel.bamovil.registry.FacebookSessionRegistry;
import com.pellerel.bamovil.service.PersistenceService;
import com.pellerel.bamovil.service.RestApiServiceImpl;
import com.pellerel.bamovil.util.UIUtils;

import exception.LoginUserException;
import exception.RecoveryUserException;
import exception.TimeoutException;
import exception.UserAuthenticationException;

import model.User;

import service.RestApiService;

public class LoginRecoveryUserActivity extends BaseActivity {

    /**
     * Blocks a second recovery while one is pending or running; the follow-up login task is not
     * tracked here.
     */
    private RecoveryAsyncTask recoveryAsyncTask;

    /**
     * Applied to the old password and the first new password. For example, "abc12" (5 characters)
     * fails and "abc123" passes.
     */
    private final static int MIN_PASSWORD_LENGTH = 6;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recovery_user_login);
        initHeader();
        setHeaderTitle(R.string.recovery_title);
        hideHeaderButtons();
        UIUtils.showSimpleDialog(this, getResources().getString(R.string.recovery_predialog), true);

        Button login = (Button) findViewById(R.id.recovery_enter_button);
        login.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                // Set as the "email" extra by the screen that opened this one; it is read again on
                // every tap.
                String email = getIntent().getStringExtra("email");

                EditText oldPasswordEditText = (EditText) findViewById(R.id.recovery_old_password);
                EditText newPassword1EditText = (EditText) findViewById(R.id.recovery_new_password_1);
                EditText newPassword2EditText = (EditText) findViewById(R.id.recovery_new_password_2);

                String oldPassword = oldPasswordEditText.getText().toString();
                String newPassword1 = newPassword1EditText.getText().toString();
                String newPassword2 = newPassword2EditText.getText().toString();

                String passwordLengthError = null;

                // The checks run in a fixed order and only the first failure is shown: empty old,
                // empty new, empty confirmation, mismatch, then the lengths of the old and new
                // passwords. The confirmation's length follows from it matching the new one.
                if (oldPassword == null || oldPassword.equals("")) {
                    UIUtils.showSimpleDialog(LoginRecoveryUserActivity.this,
                            R.string.activity_login_error_empty_password);
                } else if (newPassword1 == null || newPassword1.equals("")) {

                    UIUtils.showSimpleDialog(LoginRecoveryUserActivity.this,
                            R.string.activity_login_error_empty_password);
                } else if (newPassword2 == null || newPassword2.equals("")) {
                    UIUtils.showSimpleDialog(LoginRecoveryUserActivity.this,
                            R.string.activity_login_error_empty_password);
                } else if (!newPassword1.equals(newPassword2)) {
                    UIUtils.showSimpleDialog(LoginRecoveryUserActivity.this,
                            R.string.recovery_password_should_be_same);
                } else if (oldPassword == null || oldPassword.length() < MIN_PASSWORD_LENGTH) {
                    passwordLengthError = getString(
                            R.string.activity_register_error_password_length, MIN_PASSWORD_LENGTH);
                    UIUtils.showSimpleDialog(LoginRecoveryUserActivity.this, passwordLengthError);

                } else if (newPassword1 == null || newPassword1.length() < MIN_PASSWORD_LENGTH) {
                    passwordLengthError = getString(
                            R.string.activity_register_error_password_length, MIN_PASSWORD_LENGTH);
                    UIUtils.showSimpleDialog(LoginRecoveryUserActivity.this, passwordLengthError);
                } else {

                    // The change is authenticated with the old password; the new one is stored after it, for the login that follows.
                    User user = new User();
                    user.setEmail(email);
                    user.setPassword(oldPassword);
                    PersistenceService.saveUser(user);

                    if (recoveryAsyncTask == null
                            || (!AsyncTask.Status.RUNNING.equals(recoveryAsyncTask
                            .getStatus()) && !AsyncTask.Status.PENDING
                            .equals(recoveryAsyncTask.getStatus()))) {
                        // The task receives the new password; the old one exists only in the user
                        // persisted just above.
                        recoveryAsyncTask = new RecoveryAsyncTask(email, newPassword1);
                        recoveryAsyncTask.execute();
                    }

                }
            }
        });

    }

    /**
     * Same login flow as in LoginActivity, started only by RecoveryAsyncTask after a clean
     * recovery, using the new password. Unlike that version, it opens MapViewActivity and skips
     * ExitApplication.logout on failure. It also treats LoginUserException like any other
     * rejection.
     */
    private class LoginAsyncTask extends AsyncTask<Void, Void, Void> {

        private ProgressDialog progressDialog;
        private String pass;
        private String email;
        private boolean isLogged = false;
        private boolean conectivityError = false;
        /**
         * Consecutive getProfile timeouts; reset after a response and after the third timeout.
         */
        private int timeoutCounter = 0;

        public LoginAsyncTask(String password, String email) {
            this.pass = password;
            this.email = email;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            progressDialog = new ProgressDialog(LoginRecoveryUserActivity.this);
            progressDialog.setMessage(getString(R.string.generic_loading_message));
            progressDialog.setIndeterminate(true);
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            progressDialog.dismiss();

            if (isLogged) {

                ExitApplication.setFlurryUserData();
                FacebookSessionRegistry.getInstance().logout(LoginRecoveryUserActivity.this);
                Intent intent = new Intent(LoginRecoveryUserActivity.this,
                        MapViewActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                startActivity(intent);

                Intent redirectBroadcast = new Intent();
                redirectBroadcast.setAction("redirectToReportKey");
                LoginRecoveryUserActivity.this.sendBroadcast(redirectBroadcast);

                finish();

            } else {
                // Connectivity failures get the connectivity dialog, and three consecutive
                // timeouts count as one. Any rejection gets recovery_login_fail.
                if (conectivityError) {
                    UIUtils.showSimpleDialog(LoginRecoveryUserActivity.this,
                            R.string.conectivity_error);
                } else {
                    UIUtils.showErrorDialog(LoginRecoveryUserActivity.this,
                            R.string.recovery_login_fail);
                }
            }
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                login();
            } catch (UserAuthenticationException | RecoveryUserException | LoginUserException e) {
                isLogged = false;
            } catch (Exception e) {
                conectivityError = true;
            }
            return null;
        }

        /**
         * Makes up to three getProfile requests, retrying by recursion on timeout. The third
         * timeout resets the counter and throws, and doInBackground reports that as a connectivity
         * error. After a nested retry returns, the outer frame returns at once rather than acting
         * on its own null profile.
         */
        private void login() throws UserAuthenticationException, TimeoutException,
                RecoveryUserException, LoginUserException {

            RestApiService restApiService = RestApiServiceImpl.getInstance();
            User profile = null;
            try {
                profile = restApiService.getProfile();
            } catch (TimeoutException e) {
                timeoutCounter = timeoutCounter + 1;
                if (timeoutCounter >= 3) {
                    timeoutCounter = 0;
                    throw new TimeoutException();
                } else {
                    login();
                }
                return;
            }

            timeoutCounter = 0;
            if (profile == null) {
                this.isLogged = false;
            } else {
                profile.setEmail(email);
                profile.setPassword(pass);
                PersistenceService.saveUser(profile);
                this.isLogged = true;
            }
        }
    }

    /**
     * Sends the new password for the stored email through recoverUser, then updates the persisted
     * user to hold the new password. Its two flags are set in separate catch blocks, so at most
     * one of them is true.
     */
    private class RecoveryAsyncTask extends AsyncTask<Void, Void, Void> {

        private boolean conectivityError = false;
        private boolean httpError = false;
        private String email;
        private String password;

        public RecoveryAsyncTask(String email, String password) {
            this.email = email;
            this.password = password;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);

            // Only a clean recovery chains the login task, started here on the UI thread;
            // httpError is checked before conectivityError.
            if (!conectivityError && !httpError) {
                LoginAsyncTask loginAsyncTask = new LoginAsyncTask(password, email);
                loginAsyncTask.execute();
            } else if (httpError) {
                UIUtils.showErrorDialog(LoginRecoveryUserActivity.this,
                        R.string.recovery_login_fail);
            } else {
                UIUtils.showSimpleDialog(LoginRecoveryUserActivity.this,
                        R.string.conectivity_error);
            }
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                RestApiServiceImpl.getInstance().recoverUser(email, password);
                // Reads the user persisted by the button handler, still holding the old password,
                // and overwrites that password. These lines run only after recoverUser returns
                // without an exception.
                User user = PersistenceService.getUser();
                user.setPassword(password);
                PersistenceService.saveUser(user);

            } catch (RecoveryUserException e) {
                httpError = true;
            } catch (Exception e) {
                conectivityError = true;
            }
            return null;
        }
    }

}
