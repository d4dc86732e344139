/*
 * Lists the units a user owns in one property and turns a tap on a unit into the action the caller
 * chose. onCreate reads the stored auth token, login email, hashed password and keep-login flag.
 * It then registers one result listener that dispatches on the output's MethodName and fetches the
 * units for the property id passed in the intent extras. An expired token leads to a token refresh
 * when keep-login is set. A successful refresh stores the new token and repeats the unit fetch;
 * otherwise the session-expired flow is shown. Without extras the activity closes at once.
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

import com.belnorex.community.dialog.MessageDialog;
import com.belnorex.community.request.WSOutput;
import com.belnorex.community.request.WSRequest;
import com.belnorex.community.util.DataEncription;
import com.belnorex.community.util.VCSharedPreference;
import com.belnorex.community.util.VCUtil;
import com.belnorex.community.util.adapter.UnitAdapter;
import com.belnorex.community.util.model.PropertyUnit;

import java.util.ArrayList;

public class UnitListActivity extends AppCompatActivity {

    private ProgressBar pbLoading;
    private RecyclerView rvUnit;

    // request data
    private WSRequest request;
    /**
     * Token passed to each web-service call here; replaced both in memory and in preferences after
     * a successful refresh.
     */
    private String AuthenticationToken;
    /**
     * SHA-1 of the login email followed by the decrypted stored password; here it is used only for
     * a token refresh.
     */
    private String LoginPass;
    private String UserLoginEmail;
    private Boolean isKeepLogin;
    /**
     * Property id from extra "id", -1 when the key is absent.
     */
    private Integer propID;
    /**
     * Tap behaviour from extra "action": 1 changes the default property, 2 opens the member list,
     * 3 the facility list, 4 the invoice list; any other value, including the default -1, makes a
     * tap do nothing.
     */
    private Integer action;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_unit_list);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        rvUnit = findViewById(R.id.rvUnit);
        // The progress bar sits inside an included layout, so it is looked up through that
        // container.
        pbLoading = findViewById(R.id.Loading_Bar).findViewById(R.id.pbLoading);
        rvUnit.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));

        AuthenticationToken = VCSharedPreference.getInstance(this, getString(R.string.pref_name_login_credential))
                .getString(getString(R.string.pref_key_login_AuthToken));

        UserLoginEmail = VCSharedPreference.getInstance(this, getString(R.string.pref_name_login_credential))
                .getString(getString(R.string.pref_key_login_credential_id));
        // A failure in decryption or hashing is only logged, which leaves LoginPass null for any
        // later refresh attempt.
        try {
            DataEncription.getInstance();
            LoginPass = DataEncription.GenerateSHA1Hash( UserLoginEmail +
                    DataEncription.decryptData(VCSharedPreference.getInstance(this, getString(R.string.pref_name_login_credential))
                            .getString(getString(R.string.pref_key_login_credential_pass))));
        } catch (Exception e) {
            e.printStackTrace();
        }
        isKeepLogin = VCSharedPreference.getInstance(this, getString(R.string.pref_name_login_credential))
                .getBoolean(getString(R.string.pref_key_keep_Login));

        // Initial WSRequest
        request = new WSRequest();
        // Every output first hides the spinner and shows the list, whatever the method or result.
        request.setOnCallbackListener(output -> {
            showProgressBar(false);
            if( null != output ){
                if(output.MethodName.equals("GetUnitsOwned")){
                    if( output.ReturnCode == WSOutput.Code.Success.getCode() ){
                        final ArrayList<PropertyUnit> unitList = output.PropertyList;
                        // The adapter and layout manager are rebuilt on each successful fetch, so
                        // the repeat fetch after a token refresh replaces the list.
                        UnitAdapter adapter = new UnitAdapter(unitList);
                        rvUnit.setAdapter(adapter);
                        rvUnit.setLayoutManager(new LinearLayoutManager(this));
                        adapter.setOnItemClickListener((view, unitId, unitNo) -> {
                            if(action == 1){
                                MessageDialog dialog = MessageDialog.newInstance(this);
                                dialog.setOnConfirmCallbackListener(isConfirm -> {
                                    if(isConfirm) {
                                        // Sent only after the user confirms; its result is handled
                                        // by the ChangeDefaultProperty branch whenever it reaches
                                        // this listener.
                                        new WSRequest.ChangeDefaultProperty(this, AuthenticationToken, propID, unitId).execute();
                                    }
                                });
                                dialog.showActionDialog(R.string.dialog_confirmation_title, R.string.dialog_confirm_change_default_property);
                            } else if( action == 2) {
                                Intent intent = new Intent(this, UnitMemberListActivity.class);
                                intent.putExtra("pid", propID);
                                intent.putExtra("uid", unitId);
                                startActivity(intent);
                            } else if( action == 3) {
                                Intent intent = new Intent(this, FacilityListActivity.class);
                                intent.putExtra("pid", propID);
                                intent.putExtra("uid", unitId);
                                // Only the facility list also receives the unit number, under
                                // "uno".
                                intent.putExtra("uno", unitNo);
                                startActivity(intent);
                            } else if( action == 4){
                                Intent intent = new Intent(this, InvoiceListActivity.class);
                                intent.putExtra("pid", propID);
                                intent.putExtra("uid", unitId);
                                startActivity(intent);
                            }
                        });
                    } else if( output.ReturnCode == WSOutput.Code.AuthTokenExpired.getCode()) {
                        // With keep-login the stored email and hashed password are used to obtain
                        // a new token without asking the user. Without it the session-expired flow
                        // is shown. Other failure codes from GetUnitsOwned fall through with no
                        // message.
                        if( isKeepLogin ){
                            // Refresh Token
                            new WSRequest.RefreshToken(this, UserLoginEmail, LoginPass, "").execute();
                        } else {
                            VCUtil.showSessionExpired(UnitListActivity.this);
                        }
                    }
                } else if (output.MethodName.equals("RefreshToken")){
                    if( output.ReturnCode == WSOutput.Code.Success.getCode()){
                        VCSharedPreference.getInstance(this, getString(R.string.pref_name_login_credential))
                                .setString(getString(R.string.pref_key_login_AuthToken), output.ReturnData.toString());
                        // The field is updated as well as the preference so the repeated fetch and
                        // later calls use the new token.
                        AuthenticationToken = output.ReturnData.toString();
                        // Recall WS Request
                        new WSRequest.GetUnitsOwned(this, AuthenticationToken, propID).execute();
                    } else {
                        // A failed refresh ends the session as an expired token without keep-login
                        // does.
                        VCUtil.showSessionExpired(UnitListActivity.this);
                    }
                } else if (output.MethodName.equals("ChangeDefaultProperty")){
                    MessageDialog dialog = MessageDialog.newInstance(this);
                    if( output.ReturnCode == WSOutput.Code.Success.getCode()){
                        // On success the activity finishes when the dialog's confirm callback
                        // fires, whatever flag it passes. Both branches show the text of
                        // output.ErrorMessage; on failure the list stays open.
                        dialog.setOnConfirmCallbackListener( isConfirm -> finish());
                        dialog.showMessageDialog(output.ErrorMessage);
                    } else {
                        dialog.showMessageDialog(output.ErrorMessage);
                    }
                }
            } else {
                // A null output only raises a short toast and leaves the current list as it is.
                Toast.makeText(this, getString(R.string.WSRequest_error_empty_data), Toast.LENGTH_SHORT).show();
            }
        });

        Bundle params = getIntent().getExtras();
        if( params != null ){
            // getInt falls back to -1 when a key is missing, and the fetch is still sent with that
            // id.
            propID = params.getInt("id",-1);
            action = params.getInt("action", -1);
            new WSRequest.GetUnitsOwned(this, AuthenticationToken, propID).execute();
        } else {
            finish();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();
        switch(id){
            // The toolbar's up arrow closes this screen, and returning true marks the item as
            // handled.
            case android.R.id.home:
                finish();
                break;
            default:
                return super.onOptionsItemSelected(item);
        }
        return true;
    }

    /**
     * Switches between spinner and list so that exactly one of them is visible.
     */
    private void showProgressBar(boolean isShow) {
        if( isShow ){
            pbLoading.setVisibility(View.VISIBLE);
            rvUnit.setVisibility(View.GONE);
        } else {
            pbLoading.setVisibility(View.GONE);
            rvUnit.setVisibility(View.VISIBLE);
        }
    }
}
