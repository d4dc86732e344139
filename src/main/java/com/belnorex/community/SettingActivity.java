/*
 * Shows the keep-me-signed-in switch, which is loaded from and saved to the login credential
 * preferences, and opens the password change screen. Each toggle writes the preference at once.
 * The booking screens read it when they are created, so a change applies to screens opened
 * afterwards.
 */
package com.belnorex.community;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.switchmaterial.SwitchMaterial;
import com.belnorex.community.util.VCSharedPreference;

/**
 * The keep-me-signed-in switch and the way to change the password.
 */
public class SettingActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);

        ((MaterialToolbar) findViewById(R.id.toolbar)).setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Keep me signed in
        Boolean isKeepLogin = VCSharedPreference.getInstance(this, getString(R.string.pref_name_login_credential)).getBoolean(getString(R.string.pref_key_keep_Login));
        SwitchMaterial swKeepLogin = findViewById(R.id.swKeepLogin);
        // A missing value reads as off.
        swKeepLogin.setChecked(isKeepLogin != null && isKeepLogin);
        swKeepLogin.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Written on every change, with no separate save step. It decides whether screens
                // renew an expired token or end the session.
                VCSharedPreference.getInstance(SettingActivity.this, getString(R.string.pref_name_login_credential)).setBoolean(getString(R.string.pref_key_keep_Login), isChecked);
            }
        });

        // Change password
        TextView lblChangePassword = findViewById(R.id.lblChangePassword);
        lblChangePassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(SettingActivity.this, ChangePasswordActivity.class));
            }
        });
    }
}
