/*
 * Lists a property's facilities fetched from the web service and opens the detail screen in
 * booking mode when one is tapped. onCreate loads the saved token and credentials, registers a
 * callback listener, reads the property id and unit from the intent extras, then starts
 * GetFacilityList. A successful list fills the RecyclerView through a FacilityAdapter. An expired
 * token starts RefreshToken when keep-login is set, and a successful refresh stores the new token
 * and repeats the list request with the saved property id.
 */
package com.belnorex.community;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.belnorex.community.request.WSOutput;
import com.belnorex.community.request.WSRequest;
import com.belnorex.community.util.DataEncription;
import com.belnorex.community.util.VCSharedPreference;
import com.belnorex.community.util.VCUtil;
import com.belnorex.community.util.adapter.FacilityAdapter;
import com.belnorex.community.util.model.Facility;

import java.util.ArrayList;

public class FacilityListActivity extends AppCompatActivity {

    // Initialize Variable
    private RecyclerView rvFacility;
    /**
     * Lives inside the included Loading_Bar layout, which is why it is looked up through that
     * view.
     */
    private ProgressBar pbLoading;
    /**
     * The unit id and number come from the intent and are passed to the detail screen on each tap.
     */
    private Long unitID;
    private String unitNo;

    // Intent
    private Integer propID;

    private WSRequest request;

    private String AuthenticationToken;
    private Boolean isKeepLogin;
    /**
     * LoginPass is the SHA-1 hash of the email joined with the decrypted stored password, used
     * only for RefreshToken.
     */
    private String UserLoginEmail, LoginPass;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_facility_list);

        // Toolbar
        setSupportActionBar(findViewById(R.id.toolbar));

        // Initialize
        rvFacility = findViewById(R.id.rvFacility);
        pbLoading = findViewById(R.id.Loading_Bar).findViewById(R.id.pbLoading);

        rvFacility.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));

        // Retrieve shared preference
        AuthenticationToken = VCSharedPreference.getInstance(this, getString(R.string.pref_name_login_credential)).getString(getString(R.string.pref_key_login_AuthToken));
        UserLoginEmail = VCSharedPreference.getInstance(this, getString(R.string.pref_name_login_credential)).getString(getString(R.string.pref_key_login_credential_id));
        // If decryption or hashing throws, the exception is only printed and LoginPass stays null.
        try {
            DataEncription.getInstance();
            LoginPass = DataEncription.GenerateSHA1Hash(UserLoginEmail +
                    DataEncription.decryptData(
                            VCSharedPreference.getInstance(this, getString(R.string.pref_name_login_credential)).getString(getString(R.string.pref_key_login_credential_pass))));
        } catch (Exception e) {
            e.printStackTrace();
        }
        isKeepLogin = VCSharedPreference.getInstance(this, getString(R.string.pref_name_login_credential)).getBoolean(getString(R.string.pref_key_keep_Login));

        request = new WSRequest();
        request.setOnCallbackListener(output -> {
            // Every callback result, including null, hides the progress bar and shows the list
            // area.
            showProgressBar(false);
            if (output != null) {
                // The same listener receives list and refresh results, so the method name picks
                // the branch.
                if (output.MethodName.equals("GetFacilityList")) {
                    if (output.ReturnCode == WSOutput.Code.Success.getCode()) {
                        ArrayList<Facility> facilityList = output.FacilityList;

                        // A new adapter is built for each successful list, including the one that
                        // follows a refresh.
                        FacilityAdapter adapter = new FacilityAdapter(facilityList, FacilityListActivity.this);
                        rvFacility.setAdapter(adapter);
                        rvFacility.setLayoutManager(new LinearLayoutManager(FacilityListActivity.this));
                        // The click supplies booking and maintenance flags, but only the facility
                        // id is forwarded; the detail screen decides from its own fetched data.
                        adapter.setOnItemClickListener((view, facilityRunID, enableBooking, maintenanceInProgress) -> {
                            Intent intent = new Intent(FacilityListActivity.this, FacilityDetailActivity.class);
                            intent.putExtra("id", facilityRunID);
                            intent.putExtra("uid", unitID);
                            intent.putExtra("uno", unitNo);
                            // Action 2 makes the detail screen read the unit extras and allows its
                            // book button to appear.
                            intent.putExtra("action", 2);

                            startActivity(intent);
                        });
                    } else if (output.ReturnCode == WSOutput.Code.AuthTokenExpired.getCode()) {
                        if (isKeepLogin) {
                            // The refresh uses the stored email and hashed LoginPass, and its
                            // result comes back here as "RefreshToken".
                            WSRequest.RefreshToken refreshToken = new WSRequest.RefreshToken(FacilityListActivity.this, UserLoginEmail, LoginPass, "");
                            refreshToken.execute();
                        } else {
                            VCUtil.showSessionExpired(FacilityListActivity.this);
                        }
                    }
                } else if (output.MethodName.equals("RefreshToken")) {
                    if (output.ReturnCode == WSOutput.Code.Success.getCode()) {
                        // Store the new auth token
                        VCSharedPreference.getInstance(FacilityListActivity.this, getString(R.string.pref_name_login_credential)).setString(getString(R.string.pref_key_login_AuthToken), output.ReturnData.toString());

                        // Kept in memory as well as stored so the retried list request below uses
                        // the new token.
                        AuthenticationToken = output.ReturnData.toString();
                        WSRequest.GetFacilityList getFacilityList = new WSRequest.GetFacilityList(FacilityListActivity.this,
                                AuthenticationToken, propID, false);
                        getFacilityList.execute();
                    } else {
                        // A failed refresh ends the session as an expired token without keep-login does.
                        VCUtil.showSessionExpired(FacilityListActivity.this);
                    }
                }
            } else {
                Toast.makeText(FacilityListActivity.this, FacilityListActivity.this.getString(R.string.WSRequest_error_empty_data), Toast.LENGTH_SHORT).show();
            }
        });

        Bundle bnd = getIntent().getExtras();
        if (bnd != null) {
            // The property defaults to -1 and the unit to -1 and "" when the caller omits them.
            propID = bnd.getInt("pid", -1);
            unitID = bnd.getLong("uid", -1);
            unitNo = bnd.getString("uno", "");

            WSRequest.GetFacilityList getFacilityList = new WSRequest.GetFacilityList(FacilityListActivity.this,
                    AuthenticationToken, propID, false);
            getFacilityList.execute();
        } else {
            // Without extras there is no property to list, so the screen closes without a request.
            finish();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The toolbar's home arrow closes this screen.
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Shows either the progress bar or the list, never both, and hides the other with GONE.
     */
    private void showProgressBar(boolean showProgressBar) {
        if (showProgressBar) {
            pbLoading.setVisibility(View.VISIBLE);
            rvFacility.setVisibility(View.GONE);
        } else {
            pbLoading.setVisibility(View.GONE);
            rvFacility.setVisibility(View.VISIBLE);
        }
    }
}
