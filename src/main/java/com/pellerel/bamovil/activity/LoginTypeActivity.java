/*
 * Entry screen offering three routes to an account. The Facebook button opens the register popup
 * inherited from FacebookActivity, the email button opens LoginActivity, and the register button
 * brings RegisterTypeActivity forward.
 */
package com.pellerel.bamovil.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.pellerel.bamovil.R;

public class LoginTypeActivity extends FacebookActivity  {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_type);
        ((TextView) findViewById(R.id.header_text))
                .setText(R.string.activity_login_title);

        View facebookRegister = findViewById(R.id.activity_login_type_facebook_btn);
        facebookRegister.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showRegisterPopup();
            }
        });

        View loginButton = findViewById(R.id.activity_login_type_mail_btn);
        loginButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(LoginTypeActivity.this,
                        LoginActivity.class);
                startActivity(intent);
            }
        });
        Button registerButton = (Button) findViewById(R.id.activity_login_type_register);
        registerButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(LoginTypeActivity.this,
                        RegisterTypeActivity.class);
                // REORDER_TO_FRONT brings an existing RegisterTypeActivity in the task forward
                // instead of stacking a new one; the email button, by contrast, starts a new
                // LoginActivity on each tap.
                intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                startActivity(intent);

            }
        });
    }



}
