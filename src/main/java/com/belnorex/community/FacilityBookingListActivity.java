/*
 * Lists the signed-in user's facility bookings and leads both to booking detail and to new
 * bookings. The list is fetched in onResume, so it reloads each time the screen comes back to the
 * front, for example after a booking is made. A progress bar replaces the list while it loads. The
 * result listener then fills the shared adapter or, on an expired token, renews the token with the
 * stored credentials and fetches the list again.
 */
package com.belnorex.community;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.belnorex.community.request.WSOutput;
import com.belnorex.community.request.WSRequest;
import com.belnorex.community.util.DataEncription;
import com.belnorex.community.util.VCSharedPreference;
import com.belnorex.community.util.VCUtil;
import com.belnorex.community.util.adapter.FacilityBookingAdapter;
import com.belnorex.community.util.model.FacilityBooking;

import java.util.ArrayList;

public class FacilityBookingListActivity extends AppCompatActivity {
    private WSRequest request;
    private String AuthenticationToken;
    private String UserLoginEmail;
    private String LoginPass;
    /**
     * Read once in onCreate; it decides whether an expired token is renewed or the session ends.
     */
    private Boolean isKeepLogin;

    private RecyclerView rvBooking;
    private TextView lblEmpty;
    private ProgressBar pbLoading;
    private FloatingActionButton fabBooking;
    private FacilityBookingAdapter bookingAdapter;
    /**
     * The adapter is built over this list, but each reload hands the new list to it through
     * updateList.
     */
    private ArrayList<FacilityBooking> lstBooking;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_facility_booking_list);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        rvBooking = findViewById(R.id.rvBooking);
        lblEmpty = findViewById(R.id.lblEmpty);
        fabBooking = findViewById(R.id.fabBooking);
        // The progress bar sits inside the included Loading_Bar view, so it is looked up within
        // that view.
        pbLoading = findViewById(R.id.Loading_Bar).findViewById(R.id.pbLoading);
        rvBooking.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));

        UserLoginEmail = VCSharedPreference.getInstance(this, getString(R.string.pref_name_login_credential)).getString(getString(R.string.pref_key_login_credential_id));

        try {
            DataEncription.getInstance();
            // LoginPass is the SHA-1 hash of the email followed by the decrypted stored password;
            // any failure leaves it null.
            LoginPass = DataEncription.GenerateSHA1Hash(UserLoginEmail + DataEncription.decryptData(VCSharedPreference.getInstance(this, getString(R.string.pref_name_login_credential)).getString(getString(R.string.pref_key_login_credential_pass))));
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        isKeepLogin = VCSharedPreference.getInstance(this, getString(R.string.pref_name_login_credential)).getBoolean(getString(R.string.pref_key_keep_Login));

        lstBooking = new ArrayList<>();
        bookingAdapter = new FacilityBookingAdapter(lstBooking, FacilityBookingListActivity.this);
        rvBooking.setAdapter(bookingAdapter);
        rvBooking.setLayoutManager(new LinearLayoutManager(FacilityBookingListActivity.this));

        // The adapter reports the clicked booking's id, which is passed on to the detail screen as
        // extra "id".
        bookingAdapter.setOnItemClickListener((view, facilityBookingID) -> {
            Intent intent = new Intent(FacilityBookingListActivity.this, FacilityBookingDetailActivity.class);
            intent.putExtra("id", facilityBookingID);
            startActivity(intent);
        });

        // New booking: property -> unit -> facility list (action 3) -> facility detail -> booking form
        fabBooking.setOnClickListener(view -> {
            Intent intent = new Intent(FacilityBookingListActivity.this, PropertyListActivity.class);
            // Extra "action" value 3 selects the facility-booking path described above.
            intent.putExtra("action", 3);
            startActivity(intent);
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        showProgressBar(true);
        // Read again on each return: another screen may have refreshed the token meanwhile
        AuthenticationToken = VCSharedPreference.getInstance(this, getString(R.string.pref_name_login_credential)).getString(getString(R.string.pref_key_login_AuthToken));
        // The request and its listener are built again on every resume, before the fetch at the
        // end of this method starts.
        request = new WSRequest();
        request.setOnCallbackListener(output -> {
            showProgressBar(false);
            if (output != null) {
                if (output.MethodName.equals("GetFacilityBookingList")) {
                    // NoRecordFound counts as a success with an empty list, and a null list
                    // becomes an empty one, so the empty label shows instead of an error. Any
                    // other code leaves the list as it was.
                    if (output.ReturnCode == WSOutput.Code.Success.getCode() || output.ReturnCode == WSOutput.Code.NoRecordFound.getCode()) {
                        lstBooking = output.FacilityBookingList != null ? output.FacilityBookingList : new ArrayList<>();
                        bookingAdapter.updateList(lstBooking);
                        // updateList swaps in the data, and notifyDataSetChanged then redraws
                        // every row.
                        bookingAdapter.notifyDataSetChanged();
                        // showProgressBar(false) leaves the label hidden, so it is set here from
                        // the new list.
                        lblEmpty.setVisibility(lstBooking.isEmpty() ? View.VISIBLE : View.GONE);
                    } else if (output.ReturnCode == WSOutput.Code.AuthTokenExpired.getCode()) {
                        if (isKeepLogin) {
                            // The renewal result comes back to this same listener under MethodName
                            // "RefreshToken".
                            new WSRequest.RefreshToken(FacilityBookingListActivity.this, UserLoginEmail, LoginPass, "").execute();
                        } else {
                            VCUtil.showSessionExpired(FacilityBookingListActivity.this);
                        }
                    }
                } else if (output.MethodName.equals("RefreshToken")) {
                    if (output.ReturnCode == WSOutput.Code.Success.getCode()) {
                        VCSharedPreference
                                .getInstance(FacilityBookingListActivity.this, getString(R.string.pref_name_login_credential))
                                .setString(getString(R.string.pref_key_login_AuthToken), output.ReturnData.toString());
                        // Both the preference and the field get the new token. The field feeds the
                        // fetch below, and the next onResume reads the preference.
                        AuthenticationToken = output.ReturnData.toString();
                        new WSRequest.GetFacilityBookingList(FacilityBookingListActivity.this, AuthenticationToken).execute();
                    } else {
                        // A failed refresh ends the session as an expired token without keep-login does.
                        VCUtil.showSessionExpired(FacilityBookingListActivity.this);
                    }
                }
            } else {
                Toast.makeText(FacilityBookingListActivity.this, getString(R.string.WSRequest_error_empty_data), Toast.LENGTH_SHORT).show();
            }
        });
        new WSRequest.GetFacilityBookingList(this, AuthenticationToken).execute();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * While loading, the list and the empty label are hidden. Afterwards the list comes back, but
     * the empty label is left for the result handler to decide.
     */
    private void showProgressBar(boolean isShow) {
        if (isShow) {
            pbLoading.setVisibility(View.VISIBLE);
            rvBooking.setVisibility(View.GONE);
            lblEmpty.setVisibility(View.GONE);
        } else {
            pbLoading.setVisibility(View.GONE);
            rvBooking.setVisibility(View.VISIBLE);
        }
    }
}
