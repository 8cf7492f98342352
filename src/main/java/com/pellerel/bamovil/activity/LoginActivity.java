/*
 * Runs email sign-in and password-reset requests from one screen. The login button checks the
 * address with Commons Validator and requires a non-empty password. It then persists a User
 * holding the typed credentials and runs LoginAsyncTask. That task fetches the profile off the UI
 * thread; on success it stores the returned profile with those credentials, opens MapActivity and
 * sends a broadcast. The recover-password link opens a dialog, and an accepted address goes to
 * RecoverPasswordAsyncTask. Each task sets flag fields in doInBackground and reads them in
 * onPostExecute, which AsyncTask runs afterwards on the UI thread.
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

import com.pellerel.bamovil.R;
import com.pellerel.bamovil.registry.FacebookSessionRegistry;
import com.pellerel.bamovil.service.PersistenceService;
import com.pellerel.bamovil.service.RestApiServiceImpl;
import com.pellerel.bamovil.util.ToastUtils;
import com.pellerel.bamovil.util.UIUtils;

import exception.LoginUserException;
import exception.RecoveryUserException;
import exception.TimeoutException;
import exception.UserAuthenticationException;

import model.User;

import org.apache.commons.validator.EmailValidator;

import service.RestApiService;

public class LoginActivity extends Activity {

    /**
     * Last login task started, kept so that taps while it is pending or running do not start a
     * second one.
     */
    private LoginAsyncTask loginAsyncTask;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        /*Header*/
        ((TextView) findViewById(R.id.title_header_2015)).setText(R.string.activity_login_title);
        ImageView backBtn  = (ImageView)findViewById(R.id.back_h_2015);
        // The header's back arrow acts like the system back key and then closes this screen.
        backBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onBackPressed();
                finish();
            }
        });
        UIUtils.ampliarAreaTouch(backBtn);


        Button login = (Button) findViewById(R.id.activity_login_button);
        login.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                EditText mail = (EditText) findViewById(R.id.activity_login_email);
                EditText password = (EditText) findViewById(R.id.activity_login_password);
                String pass = password.getText().toString();
                String email = mail.getText().toString();


                // The address is checked before the password, so a bad address with an empty
                // password reports only the address error.
                EmailValidator validator = EmailValidator.getInstance();
                if (!validator.isValid(email)) {
                    UIUtils.showSimpleDialog(LoginActivity.this,
                            R.string.error_invalid_email);
                } else if (pass == null || pass.equals("")) {
                    UIUtils.showSimpleDialog(LoginActivity.this,
                            R.string.activity_login_error_empty_password);
                } else {

                    User user = new User();
                    user.setEmail(email);
                    user.setPassword(pass);
                    // Persisted before the task starts, and it stays persisted even if the request
                    // later fails; getProfile receives no credentials as arguments.
                    PersistenceService.saveUser(user);

                    // A new task starts only when none exists or the last one has FINISHED; an
                    // AsyncTask instance can execute only once, so a fresh one is built each time.
                    if (loginAsyncTask == null
                            || (!AsyncTask.Status.RUNNING.equals(loginAsyncTask
                            .getStatus()) && !AsyncTask.Status.PENDING
                            .equals(loginAsyncTask.getStatus()))) {
                        loginAsyncTask = new LoginAsyncTask(pass, email);
                        loginAsyncTask.execute();
                    }

                }
            }
        });


        //recuperar password
        TextView recoverPassword=(TextView) findViewById(R.id.activity_login_recover_password);
        recoverPassword.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Reuses the generic custom_dialog layout and turns on its input field and button
                // group for the address prompt.
                final Dialog dialog = new Dialog(LoginActivity.this,R.style.fullHeightDialog);
                dialog.setContentView(R.layout.custom_dialog);

                TextView text= (TextView)dialog.findViewById(R.id.simple_dialog_text);
                text.setText(R.string.activity_login_recover_passwort_dialog);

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
                        // An invalid address keeps the dialog open and shows a toast so the user
                        // can correct it; a valid one starts a fresh task and closes the dialog.
                        if (validator.isValid(email)) {
                            RecoverPasswordAsyncTask task = new RecoverPasswordAsyncTask(email);
                            task.execute();
                            dialog.dismiss();
                        } else
                            ToastUtils.showToast(R.string.error_invalid_email);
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
        });
    }


    /**
     * Sends a password-reset request for one address with no progress dialog. Any exception from
     * the call counts as a connectivity failure and shows a toast; otherwise a success dialog is
     * shown.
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
                UIUtils.showSuccessDialog(LoginActivity.this,
                        R.string.activity_login_recover_success);
            } else {
                ToastUtils.showToast(R.string.conectivity_error);
            }
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                RestApiServiceImpl.getInstance().recoverPassword(email);

            } catch (Exception e) {
                conectivityError = true;
            }
            return null;
        }
    }




    /**
     * Performs the login request off the UI thread. The progress dialog is dismissed first in
     * onPostExecute, which then reads isLogged and conectivityError to choose between navigation
     * and an error dialog.
     */
    private class LoginAsyncTask extends AsyncTask<Void, Void, Void> {

        private ProgressDialog progressDialog;
        private String pass;
        private String email;
        private boolean isLogged = false;
        private boolean conectivityError = false;
        /**
         * Consecutive getProfile timeouts within one attempt; login() resets it after a response
         * and after the third timeout.
         */
        private int timeoutCounter = 0;

        public LoginAsyncTask(String password, String email) {
            this.pass = password;
            this.email = email;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            progressDialog = new ProgressDialog(LoginActivity.this);
            progressDialog.setMessage(getString(R.string.generic_loading_message));
            progressDialog.setIndeterminate(true);
            // Not cancelable, so the form cannot be used again until onPostExecute dismisses it.
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            progressDialog.dismiss();
            Log.i("post execute","login");
            if (isLogged) {
                Log.i("post execute","islogged");

                // On success it sets analytics user data, ends any Facebook session and brings
                // MapActivity forward. It then notifies receivers of the redirectToReportKey
                // action and closes this screen.
                ExitApplication.setFlurryUserData();
                FacebookSessionRegistry.getInstance().logout(LoginActivity.this);
                Intent intent = new Intent(LoginActivity.this,
                        MapActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                startActivity(intent);

                Intent redirectBroadcast = new Intent();
                redirectBroadcast.setAction("redirectToReportKey");
                LoginActivity.this.sendBroadcast(redirectBroadcast);

                finish();

            } else {
                // Every failure clears the session through ExitApplication.logout before the
                // message. conectivityError selects the connectivity dialog; otherwise the generic
                // login error is shown.
                ExitApplication.logout(LoginActivity.this);
                if (conectivityError) {
                    UIUtils.showSimpleDialog(LoginActivity.this,
                            R.string.conectivity_error);
                } else {
                    UIUtils.showErrorDialog(LoginActivity.this,
                            R.string.activity_login_new_error);
                }
            }
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                login();
            } catch (UserAuthenticationException e) {
                // A rejection sets no other flag, so onPostExecute shows the login error dialog.
                isLogged = false;
            } catch (LoginUserException e1) {
                isLogged = false;
                // Opens LoginRecoveryUserActivity with the email as the "email" extra, which that
                // screen reads. Because isLogged stays false, onPostExecute here still logs out
                // and shows the login error dialog.
                Intent intent = new Intent(LoginActivity.this,
                        LoginRecoveryUserActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                intent.putExtra("email", email);
                startActivity(intent);
            } catch (Exception e) {
                // Everything else lands here, including RecoveryUserException and the
                // TimeoutException thrown after three timeouts, and is reported as a connectivity
                // error.
                conectivityError = true;
            }
            return null;
        }

        /**
         * Calls getProfile and retries by recursion on timeout. The first and second timeouts
         * raise timeoutCounter to 1 and 2 and call login() again; the third sets it to 3, resets
         * it to 0 and throws, so at most three requests are made. A null profile leaves isLogged
         * false; a non-null one gets the typed email and password and replaces the persisted user.
         */
        private void login() throws UserAuthenticationException,
                TimeoutException, RecoveryUserException, LoginUserException {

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
                // Reached after a nested retry finished; that inner call already set isLogged, so
                // this frame must not go on with its own null profile.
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

}
