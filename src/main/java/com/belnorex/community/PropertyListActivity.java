/*
 * Lists the properties the user owns and, when one is tapped, opens UnitListActivity with that
 * property's id and the "action" extra this screen received. It reads the stored token and email
 * and derives LoginPass, a SHA-1 hash of the email joined to the decrypted stored password, for
 * token refresh. One WSRequest callback handles both GetPropertiesOwned and RefreshToken. An
 * expired token with keep-login enabled triggers RefreshToken, whose success stores the new token
 * and repeats the property request; without keep-login, or when the refresh fails, the
 * session-expired screen is shown.
 */
package com.belnorex.community;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.belnorex.community.request.WSOutput;
import com.belnorex.community.request.WSRequest;
import com.belnorex.community.util.DataEncription;
import com.belnorex.community.util.VCSharedPreference;
import com.belnorex.community.util.VCUtil;
import com.belnorex.community.util.adapter.PropertyAdapter;
import com.belnorex.community.util.model.PropertyUnit;

import java.util.ArrayList;

public class PropertyListActivity extends AppCompatActivity {
    private RecyclerView rvProperty;
    private ProgressBar pbLoading;
    private WSRequest request;
    private String AuthenticationToken, UserLoginEmail, LoginPass;
    /**
     * Taken from the launching intent, or -1 if the extras lack it, and forwarded unchanged to
     * UnitListActivity.
     */
    private Integer action;
    private Boolean isKeepLogin;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_property_list);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        rvProperty = findViewById(R.id.rvProperty);
        pbLoading = findViewById(R.id.Loading_Bar).findViewById(R.id.pbLoading);
        rvProperty.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));

        AuthenticationToken = VCSharedPreference.getInstance(
                this,
                getString(R.string.pref_name_login_credential)
        ).getString(
                getString(R.string.pref_key_login_AuthToken)
        );

        UserLoginEmail = VCSharedPreference.getInstance(
                this,
                getString(R.string.pref_name_login_credential)
        ).getString(
                getString(R.string.pref_key_login_credential_id)
        );

        // Any failure while decrypting or hashing leaves LoginPass unset; the exception is only
        // printed.
        try {
            LoginPass = DataEncription.GenerateSHA1Hash(
                            UserLoginEmail +
                            DataEncription.getInstance().decryptData(
                                    VCSharedPreference.getInstance(
                                            this,
                                            getString(R.string.pref_name_login_credential)
                                    ).getString(
                                            getString(R.string.pref_key_login_credential_pass)
                                    )
                            )
            );
        } catch (Exception e) {
            e.printStackTrace();
        }

        isKeepLogin = VCSharedPreference.getInstance(
                this,
                getString(R.string.pref_name_login_credential)
        ).getBoolean(
                getString(R.string.pref_key_keep_Login)
        );

        request = new WSRequest();
        // The progress bar is hidden on every reply, including failed or empty ones.
        request.setOnCallbackListener(result -> {
            showProgressBar(false);

            if (result != null) {
                if (result.MethodName.equals("GetPropertiesOwned")) {
                    if (result.ReturnCode == WSOutput.Code.Success.getCode()) {
                        ArrayList<PropertyUnit> PropertyList = result.PropertyList;
                        PropertyAdapter adapter = new PropertyAdapter(PropertyList);
                        // The adapter and layout manager are set on each successful reply, so a
                        // reload after a token refresh replaces the earlier list.
                        rvProperty.setAdapter(adapter);
                        rvProperty.setLayoutManager(new LinearLayoutManager(this));

                        adapter.setOnItemClickListener((view, propID) -> {
                            Intent intent = new Intent(PropertyListActivity.this, UnitListActivity.class);
                            intent.putExtra("id", propID);
                            intent.putExtra("action", action);
                            startActivity(intent);
                        });
                    } else if(result.ReturnCode == WSOutput.Code.AuthTokenExpired.getCode()) {
                        // Keep-login lets the screen refresh the token with the stored credentials
                        // instead of ending the session.
                        if(isKeepLogin) {
                            new WSRequest.RefreshToken(this, UserLoginEmail, LoginPass, "").execute();
                        } else {
                            VCUtil.showSessionExpired(PropertyListActivity.this);
                        }
                    }
                } else if (result.MethodName.equals("RefreshToken")) {
                    if (result.ReturnCode == WSOutput.Code.Success.getCode()) {
                        // The new token is saved so that later reads of the stored token get it,
                        // and it is also kept in the field for the retry below.
                        VCSharedPreference.getInstance(
                                this,
                                getString(R.string.pref_name_login_credential)
                        ).setString(
                                getString(R.string.pref_key_login_AuthToken),
                                result.ReturnData.toString()
                        );

                        AuthenticationToken = result.ReturnData.toString();
                        new WSRequest.GetPropertiesOwned(
                                PropertyListActivity.this,
                                AuthenticationToken,
                                false
                        ).execute();
                    } else {
                        // A failed refresh ends the session as an expired token without keep-login does.
                        VCUtil.showSessionExpired(PropertyListActivity.this);
                    }
                }
            } else {
                Toast.makeText(this, getString(R.string.WSRequest_error_empty_data), Toast.LENGTH_SHORT).show();
            }
        });

        // The caller must supply extras. Without them the activity finishes, and "action" falls
        // back to -1 when the key is missing.
        Bundle bundle = getIntent().getExtras();
        if(bundle != null) {
            action = bundle.getInt("action", -1);
        } else {
            finish();
        }
        // Starts the initial load; its reply and any later retry are handled by the callback
        // above.
        new WSRequest.GetPropertiesOwned(this, AuthenticationToken, false).execute();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id) {
            case android.R.id.home:
                finish();
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Shows exactly one of the spinner or the list at a time.
     */
    private void showProgressBar(boolean IsShow) {
        if(IsShow) {
            pbLoading.setVisibility(View.VISIBLE);
            rvProperty.setVisibility(View.GONE);
        } else {
            pbLoading.setVisibility(View.GONE);
            rvProperty.setVisibility(View.VISIBLE);
        }
    }
}
