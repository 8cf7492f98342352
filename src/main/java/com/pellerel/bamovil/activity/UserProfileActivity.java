/*
 * Shows a form prefilled from the stored user, checks its fields in a fixed order when send is
 * pressed, copies them into the user and uploads it on a background task. onCreate loads the user
 * and builds the form. The send listener validates the fields, fills the user, starts
 * UserProfileAsyncTask and then opens the progress dialog that the task dismisses when it ends.
 * The birthdate is kept as separate year, month and day values and turned into a yyyyMMdd string
 * by getCurrentDate. After a successful upload, the next screen depends on whether a current user
 * location is known.
 */
package com.pellerel.bamovil.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.pellerel.bamovil.R;
import com.pellerel.bamovil.adapter.SpinnerAdapter;
import com.pellerel.bamovil.registry.CurrentLocation;
import com.pellerel.bamovil.service.PersistenceService;
import com.pellerel.bamovil.service.RestApiServiceImpl;
import com.pellerel.bamovil.util.ToastUtils;
import com.pellerel.bamovil.util.UIUtils;

import exception.UserAuthenticationException;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import model.User;

public class UserProfileActivity extends BaseActivity {

    public static final String RESET_PROFILE_INTENT = "exitErrorUpdatingProfile";
    public static final int RESULT_CODE_ERROR = 4536;
    /**
     * Set as the activity result as soon as an upload starts, before its outcome is known.
     */
    public static final int RESULT_CODE_UPDATING_PROFILE = 5621;

    private static final String[] GENDERS = new String[]{
            "Masculino", "Femenino"
    };

    /**
     * Holds the latest string from getCurrentDate, e.g. 19900307. It stays null after onCreate
     * when the stored user has no birthdate.
     */
    private String currentBirthdate;

    AutoCompleteTextView gender;

    private User user;
    /**
     * Birthdate parts, with the month counted from 1. When no birthdate is stored they start at
     * today's date.
     */
    private int mYear = 0;
    private int mMonth = 0;
    private int mDay = 0;
    private Spinner genderSpinner;

    /**
     * Created by the send listener after the upload task starts, and dismissed in the task's
     * onPostExecute.
     */
    protected ProgressDialog progressDialog;
    /**
     * Label of the spinner row last reported as selected. This can be the placeholder at position
     * 0.
     */
    protected String gender_itemSelected;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_profile_form2);

        // Must be loaded before initUserProfileForm, which reads the user's fields straight away.
        user = PersistenceService.getUser();
        initHeader();
        this.setCurrentFilter(MapActivity.FILTER_TRAFFIC);
        this.initUserProfileForm();

        LinearLayout background = (LinearLayout) findViewById(R.id.user_profile_form_layout);
        // Tapping the outer layout closes the screen without saving anything.
        background.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Shows the profile-incomplete message every time the screen starts. The click listener
        // does nothing, so the dialog only informs the user.
        UIUtils.showSimpleDialog(this, R.string.user_error_profile_complete, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
            }
        }, true);

        // Replaces the user read in onCreate. The send listener writes into whichever object this
        // field holds when it is clicked.
        user = PersistenceService.getUser();
    }

    private void initUserProfileForm() {
        final TextView name = (TextView) findViewById(R.id.user_profile_name);
        final TextView lastName = (TextView) findViewById(R.id.user_profile_last_name);
        final TextView identityNumber = (TextView) findViewById(R.id.user_profile_identity_number);
        genderSpinner = (Spinner) findViewById(R.id.user_profile_identity_gender);
        final TextView day = (TextView) findViewById(R.id.user_profile_dia);
        final TextView month = (TextView) findViewById(R.id.user_profile_mes);
        final TextView year = (TextView) findViewById(R.id.user_profile_anio);
        final TextView phone = (TextView) findViewById(R.id.user_profile_phone);

        final Date birthdate = user.getBirthdateAsDate();
        // With no stored birthdate, the parts default to today. Calendar.MONTH counts from 0,
        // hence the +1.
        if (birthdate == null) {
            final Calendar c = Calendar.getInstance();
            mYear = c.get(Calendar.YEAR);
            mMonth = c.get(Calendar.MONTH) + 1;
            mDay = c.get(Calendar.DAY_OF_MONTH);
        } else {
            // Formatting as yyyy-MM-dd and splitting on '-' gives a month that already counts from
            // 1: 7 March 1990 becomes "1990-03-07", so the parts are 1990, 3 and 7.
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
            String temp = formatter.format(birthdate);
            String[] split = temp.split("-");
            mYear = Integer.parseInt(split[0]);
            mMonth = Integer.parseInt(split[1]);
            mDay = Integer.parseInt(split[2]);
            this.currentBirthdate = getCurrentDate(this.mYear, this.mMonth, this.mDay);
        }

        name.setText(user.getName());
        lastName.setText(user.getLastName());
        identityNumber.setText(user.getIdentityDocument());
        phone.setText(user.getPhoneNumber());
        // Position 0 is a placeholder label. The gender check on send rejects it because it
        // matches neither gender string.
        ArrayList<String> genders = new ArrayList<String>();
        genders.add("Sexo");
        genders.add(getString(R.string.user_profile_gender_male));
        genders.add(getString(R.string.user_profile_gender_female));
        ArrayAdapter<String> genderAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, genders);
        SpinnerAdapter sadapter = new SpinnerAdapter(this, genders);
        genderSpinner.setAdapter(sadapter);
        // Starts on the placeholder so the user has to choose a gender.
        genderSpinner.setSelection(0);
        genderSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                gender_itemSelected = parentView.getItemAtPosition(position).toString();
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });


        Button send = (Button) findViewById(R.id.user_profile_form_send_button);
        send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the first empty field is reported. The order is name, last name and
                // identity number, then gender. Only when a gender is chosen are the day, month,
                // year, phone and birthdate string checked.
                currentBirthdate = getCurrentDate(mYear, mMonth, mDay);
                String errorField = null;
                if (name.getText().length() < 1) {
                    errorField = getString(R.string.user_profile_name);
                } else if (lastName.getText().length() < 1) {
                    errorField = getString(R.string.user_profile_last_name);
                } else if (identityNumber.getText().length() < 1) {
                    errorField = getString(R.string.user_profile_identity_number);
                } else if (gender_itemSelected.equalsIgnoreCase(getString(R.string.user_profile_gender_male))
                        || gender_itemSelected.equalsIgnoreCase(getString(R.string.user_profile_gender_female))) {
                    if(day.getText().length() < 1){
                        errorField = getString(R.string.register_type_dia);
                    }else if(month.getText().length() < 1){
                        errorField = getString(R.string.register_type_mes);
                    }else if(year.getText().length() < 1){
                        errorField = getString(R.string.register_type_anio);
                    } else if (phone.getText().length() < 1) {
                        errorField = getString(R.string.user_profile_phone_number);
                    } else if (currentBirthdate == null || currentBirthdate.length() < 1) {
                errorField = getString(R.string.user_profile_birthdate);
            } else {
                // Only the first letter of the chosen label decides the stored value: "m" in
                // either case gives "male", anything else gives "female".
                if(String.valueOf(gender_itemSelected.charAt(0)).equalsIgnoreCase("m")){
                    user.setGender("male");
                } else {
                    user.setGender("female");
                }
                StringBuffer phoneNumber = new StringBuffer(phone.getText().toString());

                user.setName(name.getText().toString());
                user.setLastName(lastName.getText().toString());
                user.setPhoneNumber(phoneNumber.toString());
                user.setIdentityDocument(identityNumber.getText().toString());
                // The birthdate sent is rebuilt from the typed day, month and year, replacing the
                // value built from mYear, mMonth and mDay above. For example, 7, 3 and 1990 become
                // 19900307.
                currentBirthdate = getCurrentDate(Integer.parseInt(year.getText().toString()),
                        Integer.parseInt(month.getText().toString()), Integer.parseInt(day.getText().toString()));
                user.setBirthdate(currentBirthdate);

                // The task's onPostExecute runs later on the main thread, after this handler has
                // returned, so progressDialog is already assigned when it is dismissed.
                new UserProfileAsyncTask().execute();

                        ToastUtils.showToast(R.string.activity_user_profile_updating);
                        progressDialog = new ProgressDialog(UserProfileActivity.this);
                        progressDialog.setMessage(getString(R.string.activity_user_profile_updating));
                        progressDialog.setIndeterminate(true);
                        progressDialog.setCancelable(false);
                        progressDialog.show();
                        setResult(RESULT_CODE_UPDATING_PROFILE);
                    }
                } else {
                    // Reached when the selection is the placeholder, or any label other than the
                    // two gender strings.
                    errorField = getString(R.string.user_profile_gender);
                }

                if (errorField != null) {
                    // The empty-field message names the field through its format argument.
                    UIUtils.showSimpleDialog(UserProfileActivity.this, getString(R.string.user_profile_error_empty_field, errorField));
                }
            }
        });
    }


    private void updateDateView() {
        TextView user_profile_dia = (TextView) findViewById(R.id.user_profile_dia);
        TextView user_profile_mes = (TextView) findViewById(R.id.user_profile_mes);
        TextView user_profile_anio = (TextView) findViewById(R.id.user_profile_anio);

        user_profile_dia.setText(mDay);
        user_profile_mes.setText(mMonth);
        user_profile_anio.setText(mYear);
    }


    // Builds the date as yyyyMMdd, zero-padding month and day.
    private String getCurrentDate(int year, int monthOfYear, int dayOfMonth) {
        StringBuffer dateText = new StringBuffer("")
                .append(year).append("");

        // A month or day below 10 gets one leading zero, so 1990, 3 and 7 give 19900307. Values of
        // 10 and above are appended as they are.
        if (monthOfYear < 10) {
            dateText.append(0);
        }
        dateText.append(monthOfYear).append("");

        if (dayOfMonth < 10) {
            dateText.append(0);
        }
        dateText.append(dayOfMonth);

        return dateText.toString();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Uploads the edited user off the main thread and records a failure in two flags that
     * onPostExecute reads.
     */
    private class UserProfileAsyncTask extends AsyncTask<Void, Void, Void> {

        private boolean error;
        private boolean authenticationError;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            progressDialog.dismiss();
            // On success, the next screen is chosen by whether a user location is known:
            // SelectLocationActivity when none is, UserReportActivity otherwise.
            if (!error && !authenticationError) {
                Location userLocation = CurrentLocation.getInstance().getUserLocation();
                Intent intent;
                if (userLocation == null) {
                    intent = new Intent(UserProfileActivity.this, SelectLocationActivity.class);
                    // Passes false under setActivityResult to the location picker.
                    intent.putExtra("setActivityResult", false);
                } else {
                    intent = new Intent(UserProfileActivity.this, UserReportActivity.class);
                }
                startActivityForResult(intent, 0);
            } else {
                // Both kinds of failure show the same toast and leave the form open.
                ToastUtils.showToast(R.string.activity_user_profile_updating_error);
            }
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                // The user is saved locally only when setProfile returns without throwing. Any
                // exception skips both setFlurryUserData and saveUser.
                RestApiServiceImpl.getInstance().setProfile(user);
                ExitApplication.setFlurryUserData();

                PersistenceService.saveUser(user);
            } catch (UserAuthenticationException e) {
                // An authentication failure gets its own flag, but onPostExecute treats it the
                // same as any other error.
                this.authenticationError = true;
            } catch (Exception e) {
                this.error = true;
            }
            return null;
        }
    }
}
