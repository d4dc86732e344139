/*
 * Lists the members of one unit and opens the edit screen, either on a tapped row or for a new
 * member. Each time the screen resumes it registers a callback and fetches the list again with
 * GetUnitMemberList, so changes made in the edit screen show on return. The callback fills the
 * adapter, handles an expired token by refreshing it and retrying or by logging out, and reports
 * an empty response. A progress bar replaces the list while a request is pending.
 */
package com.belnorex.community;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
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
import com.belnorex.community.util.adapter.UnitMemberAdapter;
import com.belnorex.community.util.model.UnitMember;

import java.util.ArrayList;

public class UnitMemberListActivity extends AppCompatActivity {
    private RecyclerView rvUnitMember;
    private UnitMemberAdapter unitMemberAdapter;
    private ProgressBar pbLoading;

    /**
     * Holds the WSRequest created in onResume that registers the callback for this screen's
     * requests.
     */
    private WSRequest request;
    private String AuthenticationToken;
    private String UserLoginEmail;
    /**
     * SHA-1 hash of the stored email joined with the decrypted stored password; used only for
     * RefreshToken, and null if building it throws.
     */
    private String LoginPass;
    private Boolean isKeepLogin;

    /**
     * Taken from the extras: unitID chooses which unit's members are fetched, and both ids are
     * passed on when adding a member.
     */
    private Integer propID;
    private Long unitID;
    private ArrayList<UnitMember> lstUnitMember;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_unit_member_list);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        rvUnitMember = findViewById(R.id.rvUnitMember);
        pbLoading = findViewById(R.id.Loading_Bar).findViewById(R.id.pbLoading);

        // Adding Item Decorator
        rvUnitMember.addItemDecoration(new DividerItemDecoration(this, LinearLayoutManager.VERTICAL));

        AuthenticationToken = VCSharedPreference.getInstance(this, getString(R.string.pref_name_login_credential)).getString(getString(R.string.pref_key_login_AuthToken));
        UserLoginEmail = VCSharedPreference.getInstance(this, getString(R.string.pref_name_login_credential)).getString(getString(R.string.pref_key_login_credential_id));
        try {
            LoginPass = DataEncription.getInstance().GenerateSHA1Hash(UserLoginEmail + DataEncription.decryptData(VCSharedPreference.getInstance(this, getString(R.string.pref_name_login_credential)).getString(getString(R.string.pref_key_login_credential_pass))));
        } catch (Exception e) {
            e.printStackTrace();
        }
        isKeepLogin = VCSharedPreference.getInstance(this, getString(R.string.pref_name_login_credential)).getBoolean(getString(R.string.pref_key_keep_Login));

        lstUnitMember = new ArrayList<>();
        unitMemberAdapter = new UnitMemberAdapter(lstUnitMember, this);

        rvUnitMember.setAdapter(unitMemberAdapter);
        rvUnitMember.setLayoutManager(new LinearLayoutManager(this));

        // Passes only "id", so the edit screen opens in edit mode and preselects from the member
        // record.
        unitMemberAdapter.setOnItemClickListener((view, id) -> {
            Intent intent = new Intent(UnitMemberListActivity.this, UnitMemberEditActivity.class);
            intent.putExtra("id", id);
            startActivity(intent);
        });

        // Retrieve the property and unit IDs from the bundle
        Bundle data = getIntent().getExtras();
        if (data != null) {
            // getInt and getLong return 0 when the key is missing.
            propID = data.getInt("pid");
            unitID = data.getLong("uid");
        }
        else {
            this.finish();
        }
    }

    @Override
    protected void onResume() {
        // Runs on every return to this screen, so the list reloads after an add, edit or removal.
        super.onResume();

        // Show Waiting Progress Bar
        showProgressBar(true);

        request = new WSRequest();
        request.setOnCallbackListener(output -> {
            // Hidden first for every result, so the list is visible again even when the request
            // failed.
            showProgressBar(false);

            String ErrorMessage;
            if (output != null) {
                if (output.MethodName.equals("GetUnitMemberList")) {
                    if (output.ReturnCode == WSOutput.Code.Success.getCode()) {
                        // The field is replaced and handed to the adapter through updateList, then
                        // the whole list is redrawn.
                        lstUnitMember = output.UnitMemberList;

                        unitMemberAdapter.updateList(lstUnitMember);
                        unitMemberAdapter.notifyDataSetChanged();
                    }
                    else if (output.ReturnCode == WSOutput.Code.NoRecordFound.getCode()) {
                        // A unit with no members left: the list is emptied.
                        lstUnitMember.clear();
                        unitMemberAdapter.notifyDataSetChanged();
                    }
                    else if (output.ReturnCode == WSOutput.Code.AuthTokenExpired.getCode()) {
                        // Same expiry handling as the edit screen: refresh silently when
                        // keep-login is set, otherwise confirm, log out and close.
                        if (isKeepLogin) {
                            WSRequest.RefreshToken refreshToken = new WSRequest.RefreshToken(UnitMemberListActivity.this, UserLoginEmail, LoginPass, "");
                            refreshToken.execute();
                        }
                        else {
                            VCUtil.showSessionExpired(UnitMemberListActivity.this);
                        }
                    }
                }
                else if (output.MethodName.equals("RefreshToken")) {
                    // Only a successful refresh stores the token and retries the list.
                    if (output.ReturnCode == WSOutput.Code.Success.getCode()) {
                        VCSharedPreference.getInstance(UnitMemberListActivity.this, getString(R.string.pref_name_login_credential)).setString(getString(R.string.pref_key_login_AuthToken), output.ReturnData.toString());
                        AuthenticationToken = output.ReturnData.toString();

                        WSRequest.GetUnitMemberList getUnitMemberList = new WSRequest.GetUnitMemberList(UnitMemberListActivity.this, AuthenticationToken, unitID);
                        getUnitMemberList.execute();
                    } else {
                        // A failed refresh ends the session as an expired token without keep-login does.
                        VCUtil.showSessionExpired(UnitMemberListActivity.this);
                    }
                }
            }
            else {
                // A null output means no data came back, and the user gets a short toast.
                ErrorMessage = getString(R.string.WSRequest_error_empty_data);
                Toast.makeText(UnitMemberListActivity.this, ErrorMessage, Toast.LENGTH_SHORT).show();
            }
        });

        // First fetch, made right after the callback is in place so the result has somewhere to
        // go.
        WSRequest.GetUnitMemberList getUnitMemberList = new WSRequest.GetUnitMemberList(this, AuthenticationToken, unitID);
        getUnitMemberList.execute();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.top_app_bar_unit_member_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();

        if (itemId == android.R.id.home) {
            finish();
            return true;
        }
        else if (itemId == R.id.action_new) {
            // No "id" extra is sent, so the edit screen starts in add mode with this property and
            // unit preselected.
            Intent intent = new Intent(UnitMemberListActivity.this, UnitMemberEditActivity.class);
            intent.putExtra("pid", propID);
            intent.putExtra("uid", unitID);
            startActivity(intent);
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Shows either the progress bar or the list, never both at once.
     */
    private void showProgressBar(boolean isShow) {
        if (isShow) {
            pbLoading.setVisibility(View.VISIBLE);
            rvUnitMember.setVisibility(View.GONE);
        }
        else {
            pbLoading.setVisibility(View.GONE);
            rvUnitMember.setVisibility(View.VISIBLE);
        }
    }
}
