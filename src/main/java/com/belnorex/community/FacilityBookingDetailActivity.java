/*
 * Shows one facility booking fetched from the web service and lets the user cancel it, open its
 * facility, or invite visitors for it. onCreate reads the stored token and credentials, opens a
 * loading dialog and registers one callback that handles every reply by its method name. The first
 * detail request is sent from onCreateOptionsMenu once the cancel menu item exists, because the
 * reply toggles that item. An expired token triggers a refresh when keep-login is set, and a
 * successful refresh stores the new token and repeats the detail request. The fetched booking is
 * kept in oBooking for the buttons that open other screens.
 */
package com.belnorex.community;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.belnorex.community.dialog.LoadingDialog;
import com.belnorex.community.dialog.MessageDialog;
import com.belnorex.community.request.WSOutput;
import com.belnorex.community.request.WSRequest;
import com.belnorex.community.util.DataEncription;
import com.belnorex.community.util.VCSharedPreference;
import com.belnorex.community.util.VCUtil;
import com.belnorex.community.util.model.FacilityBooking;

public class FacilityBookingDetailActivity extends AppCompatActivity {

    /**
     * Filled only by a successful detail reply; until then they keep whatever the layout gives
     * them.
     */
    private TextView txtFacilityName, txtPropertyName, txtUnitNo,
            txtBookingID, txtBookDateFrom, txtBookDateTo,
            txtBookType, txtApprovalStatus;
    private Button btnFacilityInfo, btnInviteVisitor;
    /**
     * Looked up in onCreateOptionsMenu; both the detail and cancel replies call setVisible on it,
     * so it has to exist before those replies arrive.
     */
    private MenuItem item_cancel;

    /**
     * The token goes with every request and is replaced after a successful refresh; UserLoginEmail
     * and LoginPass are only used to ask for that refresh.
     */
    private String AuthenticationToken, UserLoginEmail, LoginPass;
    private Boolean isKeepLogin;
    private WSRequest request;
    private LoadingDialog loadingDialog;

    /**
     * Null until a successful detail reply; the facility and invite buttons read it.
     */
    FacilityBooking oBooking;
    /**
     * Taken from the launching intent's "id" extra and reused for the detail, retry, cancel and
     * invite requests.
     */
    Integer bookingID;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_facility_booking_detail);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        txtFacilityName = findViewById(R.id.txtFacilityName);
        txtPropertyName = findViewById(R.id.txtPropName);
        txtUnitNo = findViewById(R.id.txtHostNo);
        txtBookingID = findViewById(R.id.txtBookingID);
        txtBookDateFrom = findViewById(R.id.txtBookDateFrom);
        txtBookDateTo = findViewById(R.id.txtBookDateTo);
        txtBookType = findViewById(R.id.txtBookType);
        txtApprovalStatus = findViewById(R.id.txtStatus);
        btnFacilityInfo = findViewById(R.id.btnFacilityInfo);
        btnInviteVisitor = findViewById(R.id.btnInviteVisitor);

        VCSharedPreference sharedPreferences = VCSharedPreference.getInstance(FacilityBookingDetailActivity.this, getString(R.string.pref_name_login_credential));
        AuthenticationToken = sharedPreferences.getString(getString(R.string.pref_key_login_AuthToken));

        sharedPreferences = VCSharedPreference.getInstance(FacilityBookingDetailActivity.this, getString(R.string.pref_name_login_credential));
        UserLoginEmail = sharedPreferences.getString(getString(R.string.pref_key_login_credential_id));

        try {
            DataEncription.getInstance();
            // The decrypted password is appended to the email before hashing, so email "a@b" and
            // password "pw" give the hash input "a@bpw".
            String originalLoginPass = DataEncription.decryptData(sharedPreferences.getString(getString(R.string.pref_key_login_credential_pass)));
            originalLoginPass = UserLoginEmail + originalLoginPass;

            LoginPass = DataEncription.GenerateSHA1Hash(originalLoginPass);


        } catch (Exception e) {
            // If decryption or hashing throws, LoginPass stays null and only the stack trace is
            // printed.
            e.printStackTrace();
        }

        sharedPreferences = VCSharedPreference.getInstance(FacilityBookingDetailActivity.this, getString(R.string.pref_name_login_credential));
        isKeepLogin = sharedPreferences.getBoolean(getString(R.string.pref_key_keep_Login));

        loadingDialog = new LoadingDialog(FacilityBookingDetailActivity.this);
        // Stays up until a detail reply or a failure path dismisses it; the token refresh path
        // leaves it showing for the retry.
        loadingDialog.startLoadingDialog();

        request = new WSRequest();
        // One listener serves detail, cancel and refresh replies, told apart by output.MethodName;
        // a reply with any other name changes nothing.
        request.setOnCallbackListener(new WSRequest.OnCallbackListener() {
            @Override
            public void onCallback(WSOutput output) {
                if (output != null) {
                    if (output.MethodName.equals("GetFacilityBookingDetail")) {
                        if (output.ReturnCode == WSOutput.Code.Success.getCode()) {
                            loadingDialog.dismissDialog();

                            oBooking = output.FacilityBooking;

                            txtFacilityName.setText(oBooking.getFacilityName());
                            txtPropertyName.setText(oBooking.getPropName());
                            txtUnitNo.setText(oBooking.getUnitNo());

                            // Zero-pads the id to ten digits, so 42 is shown as 0000000042.
                            txtBookingID.setText(String.format("%010d", oBooking.getFacilityBookID()));

                            txtBookDateFrom.setText(VCUtil.convertTimestampToDateTime(oBooking.getBookDateFrom(), true));
                            txtBookDateTo.setText(VCUtil.convertTimestampToDateTime(oBooking.getBookDateTo(), true));
                            // Type 1 is walk-in; every other value is shown as online.
                            txtBookType.setText(oBooking.getBookType() == 1 ? R.string.facility_booking_detail_label_book_type_walk_in : R.string.facility_booking_detail_label_book_type_Online);

                            Integer appStatus = oBooking.getApprovalStatus();
                            // Pending or approved bookings whose end time has passed are shown as expired
                            if ((appStatus == 0 || appStatus == 1)
                                    && (oBooking.getBookDateTo() * 1000L) - VCUtil.getCurrentUTCTime() < 0L) {
                                appStatus = 4;
                            }

                            // Cancel appears only for 0 (pending) and 1 (approved), and
                            // invite-visitor only for 1; 2 is rejected, 3 cancelled, 4 expired,
                            // and any other value leaves the status label untouched.
                            switch (appStatus) {
                                case 0:
                                    item_cancel.setVisible(true);
                                    txtApprovalStatus.setText(R.string.status_string_pending);
                                    txtApprovalStatus.setTextColor(getResources().getColor(R.color.colorPending));
                                    break;
                                case 1:
                                    item_cancel.setVisible(true);
                                    txtApprovalStatus.setText(R.string.facility_booking_list_status_string_approved);
                                    txtApprovalStatus.setTextColor(getResources().getColor(R.color.colorAccept));
                                    btnInviteVisitor.setVisibility(View.VISIBLE);
                                    break;
                                case 2:
                                    txtApprovalStatus.setText(R.string.status_string_rejected);
                                    txtApprovalStatus.setTextColor(getResources().getColor(R.color.colorReject));
                                    break;
                                case 3:
                                    txtApprovalStatus.setText(R.string.status_string_cancelled);
                                    txtApprovalStatus.setTextColor(getResources().getColor(R.color.colorReject));
                                    break;
                                case 4:
                                    txtApprovalStatus.setText(R.string.status_string_expired);
                                    txtApprovalStatus.setTextColor(getResources().getColor(R.color.colorExpired));
                                    break;
                            }
                        } else if (output.ReturnCode == WSOutput.Code.AuthTokenExpired.getCode()) {

                            // With keep-login the stored email and hashed password get a new token
                            // without asking the user; the empty last argument is passed as it
                            // stands.
                            if (isKeepLogin) {
                                WSRequest.RefreshToken refreshToken = new WSRequest.RefreshToken(FacilityBookingDetailActivity.this,
                                        UserLoginEmail,
                                        LoginPass,
                                        "");
                                refreshToken.execute();
                            } else {
                                loadingDialog.dismissDialog();

                                VCUtil.showSessionExpired(FacilityBookingDetailActivity.this);

                            }
                        } else {
                            // Any code other than success or expired token shows the server's
                            // error text and leaves the booking fields unset.
                            loadingDialog.dismissDialog();
                            MessageDialog.newInstance(FacilityBookingDetailActivity.this).showMessageDialog(output.ErrorMessage);
                        }
                    } else if (output.MethodName.equals("CancelBooking")) {
                        if (output.ReturnCode == WSOutput.Code.Success.getCode()) {
                            // The screen is updated in place rather than by fetching the booking
                            // again, so other fields keep their earlier values.
                            item_cancel.setVisible(false);

                            txtApprovalStatus.setText(R.string.status_string_cancelled);
                            txtApprovalStatus.setTextColor(getResources().getColor(R.color.colorReject));

                            MessageDialog.newInstance(FacilityBookingDetailActivity.this).showMessageDialog(R.string.dialog_cancelled);
                        } else {
                            MessageDialog.newInstance(FacilityBookingDetailActivity.this).showMessageDialog(output.ErrorMessage);
                        }

                    } else if (output.MethodName.equals("RefreshToken")) {
                        // A failed refresh ends the session as an expired token without keep-login
                        // does.
                        if (output.ReturnCode == WSOutput.Code.Success.getCode()) {
                            // The new token is saved to the same credentials store it was read
                            // from, then the detail request is repeated with it.
                            VCSharedPreference.getInstance(FacilityBookingDetailActivity.this, getString(R.string.pref_name_login_credential))
                                    .setString(getString(R.string.pref_key_login_AuthToken), output.ReturnData.toString());
                            AuthenticationToken = output.ReturnData.toString();

                            WSRequest.GetFacilityBookingDetail detail = new WSRequest.GetFacilityBookingDetail(FacilityBookingDetailActivity.this,
                                    AuthenticationToken,
                                    bookingID);
                            detail.execute();
                        } else {
                            loadingDialog.dismissDialog();

                            VCUtil.showSessionExpired(FacilityBookingDetailActivity.this);
                        }
                    }
                } else {
                    // A null reply, whichever request it answers, closes the loading dialog and
                    // shows a toast.
                    loadingDialog.dismissDialog();

                    Toast.makeText(FacilityBookingDetailActivity.this, getString(R.string.WSRequest_error_empty_data), Toast.LENGTH_SHORT).show();
                }
            }
        });

        // Without extras the screen closes at once; with extras but no "id" key, Bundle.getInt
        // gives 0 and that id is requested.
        Bundle bd = getIntent().getExtras();
        if (bd != null) {
            bookingID = bd.getInt("id");
        } else {
            loadingDialog.dismissDialog();
            Toast.makeText(FacilityBookingDetailActivity.this, R.string.dialog_empty_id, Toast.LENGTH_SHORT).show();
            finish();
        }

        btnFacilityInfo.setOnClickListener(view -> {
            Intent intent = new Intent(FacilityBookingDetailActivity.this, FacilityDetailActivity.class);
            // oBooking is only set by a successful detail reply; before it the button does nothing.
            if (oBooking == null) {
                return;
            }
            intent.putExtra("id", oBooking.getFacilityID());
            intent.putExtra("action", 1);
            startActivity(intent);
        });

        btnInviteVisitor.setOnClickListener(view -> {
            // The array order picks the target: index 0 opens InviteVisitorActivity and index 1
            // PreregisterInviteActivity, both given the same booking, property and unit extras
            // read from oBooking.
            CharSequence[] options = getResources().getTextArray(R.array.array_invite_visitor_method);
            new MaterialAlertDialogBuilder(FacilityBookingDetailActivity.this)
                    .setTitle(R.string.facility_booking_detail_dialog_title_invite_visitor_option)
                    .setItems(options, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (which == 0) {
                                Intent intent = new Intent(FacilityBookingDetailActivity.this, InviteVisitorActivity.class);
                                // The booking id is passed as "fbid", next to the property and
                                // unit ids and names from the fetched booking.
                                intent.putExtra("fbid", bookingID);
                                intent.putExtra("pid", oBooking.getPropID());
                                intent.putExtra("pname", oBooking.getPropName());
                                intent.putExtra("uid", oBooking.getUnitID());
                                intent.putExtra("uno", oBooking.getUnitNo());
                                startActivity(intent);
                            } else if (which == 1) {
                                Intent intent = new Intent(FacilityBookingDetailActivity.this, PreregisterInviteActivity.class);
                                intent.putExtra("fbid", bookingID);
                                intent.putExtra("pid", oBooking.getPropID());
                                intent.putExtra("pname", oBooking.getPropName());
                                intent.putExtra("uid", oBooking.getUnitID());
                                intent.putExtra("uno", oBooking.getUnitNo());
                                startActivity(intent);
                            }
                        }
                    })
                    .setNegativeButton(R.string.btn_cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Closing the chooser starts nothing.
                            dialog.dismiss();
                        }
                    }).show();

        });

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.top_app_bar_facility_booking_detail_menu, menu);

        item_cancel = menu.findItem(R.id.action_cancel);

        // Sent here rather than in onCreate because the reply calls setVisible on item_cancel,
        // which is only found just above.
        WSRequest.GetFacilityBookingDetail detail = new WSRequest.GetFacilityBookingDetail(FacilityBookingDetailActivity.this,
                AuthenticationToken,
                bookingID);
        detail.execute();

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here: cancel the booking or go back on Home/Up.
        int id = item.getItemId();

        switch (id) {
            case R.id.action_cancel:
                MessageDialog dialog = MessageDialog.newInstance(FacilityBookingDetailActivity.this);
                // The cancel request goes out only on the positive choice; its reply is handled by
                // the listener set in onCreate.
                dialog.setOnConfirmCallbackListener(isPositiveClick -> {
                    if (isPositiveClick) {
                        WSRequest.CancelBooking cancelBooking = new WSRequest.CancelBooking(FacilityBookingDetailActivity.this,
                                AuthenticationToken,
                                bookingID);
                        cancelBooking.execute();
                    }
                });
                // The dialog is shown after its listener is attached, so a quick confirm is not
                // missed.
                dialog.showActionDialog(R.string.dialog_confirmation_title, R.string.dialog_confirm_cancel);
                return true;
            case android.R.id.home:
                // Up or Home just closes this screen without any request.
                finish();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
