/*
 * Shows the stored user's profile read-only. The email view gets the text before the "@". When a
 * name is stored, the full name, formatted birthdate, gender, identity number and phone are filled
 * in. When no name is stored, a no-data panel is shown in place of the data panel.
 */
package com.pellerel.bamovil.activity;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.pellerel.bamovil.R;
import com.pellerel.bamovil.service.PersistenceService;

import java.text.SimpleDateFormat;

import model.User;

public class UserProfileInfoActivity extends BaseActivity {

    private User user;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_profile_info);
        initHeader();
        hideHeaderButtons();

        TextView emailView = (TextView) findViewById(R.id.activity_user_profile_info_email);
        user = PersistenceService.getUser();
        if (user.getEmail() != null) {
            String email = user.getEmail();
            int atPosition = email.indexOf("@");
            String usuario = email.substring(0, atPosition);
            emailView.setText(usuario);
        }

        setHeaderTitle(R.string.header_profile);

        // A missing name is taken to mean there is no profile to show.
        if (user.getName() == null) {
            findViewById(R.id.activity_user_profile_no_user_data).setVisibility(View.VISIBLE);
            findViewById(R.id.activity_user_profile_show_user_data).setVisibility(View.GONE);
        } else {
            showUserData(emailView);
        }

    }

    private void showUserData(TextView emailView) {
        TextView usernameView = (TextView) findViewById(R.id.activity_user_profile_info_username);
        TextView birthdayView = (TextView) findViewById(R.id.activity_user_profile_info_birthday);
        TextView genderView = (TextView) findViewById(R.id.activity_user_profile_info_gender);
        TextView identityNumberView = (TextView) findViewById(R.id.activity_user_profile_info_identity_number);
        TextView phoneView = (TextView) findViewById(R.id.activity_user_profile_info_phone);

        if (user.getName() != null){
            StringBuffer fullName = new StringBuffer(user.getName());
            fullName.append(" ").append(user.getLastName());
            usernameView.setText(fullName.toString());
        }

        if (user.getBirthdateAsDate() != null) {
            // The display pattern comes from the date_format string resource.
            SimpleDateFormat formatter = new SimpleDateFormat(getString(R.string.date_format));
            String format = formatter.format(user.getBirthdateAsDate());
            birthdayView.setText(format);
        }

        // Any gender other than "female" in any case, including null, shows the male label.
        if ("female".equalsIgnoreCase(user.getGender())) {
            genderView.setText(R.string.user_profile_gender_female);
        } else {
            genderView.setText(R.string.user_profile_gender_male);
        }

        // Views whose value is null keep whatever text the layout gives them.
        if (user.getIdentityDocument() != null) {
            identityNumberView.setText(user.getIdentityDocument());
        }

        if (user.getPhoneNumber() != null) {
            phoneView.setText(user.getPhoneNumber());
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }
}
