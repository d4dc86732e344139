/*
 * Shows one facility's details from the web service and, when opened for booking, offers a button
 * that passes the facility and unit on to the booking form. onCreate reads the saved auth token
 * and login credentials, registers a callback listener, then reads the intent extras and starts
 * GetFacilityDetail. The callback branches on the result's method name. A successful detail fills
 * the views. An expired token starts RefreshToken when keep-login is set, and a successful refresh
 * stores the new token and repeats the detail request. The loading dialog opened in onCreate is
 * dismissed on the outcomes that end this request chain.
 */
package com.belnorex.community;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Base64;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.imageview.ShapeableImageView;
import com.belnorex.community.dialog.LoadingDialog;
import com.belnorex.community.dialog.MessageDialog;
import com.belnorex.community.request.WSOutput;
import com.belnorex.community.request.WSRequest;
import com.belnorex.community.util.DataEncription;
import com.belnorex.community.util.VCSharedPreference;
import com.belnorex.community.util.VCUtil;
import com.belnorex.community.util.model.Facility;

public class FacilityDetailActivity extends AppCompatActivity {

    // Initialize Variable
    private ShapeableImageView imgFacility;
    private TextView txtPropName, txtFacilityName, txtDescription, txtNoOfLevel, txtOperationHrs, txtPersonInCharge, txtPersonInChargeContact, lblRules, txtRules;
    private Button btnBook;
    /**
     * Only the value 2, which the facility list passes, makes onCreate read the unit extras and
     * lets the book button appear.
     */
    private Integer action;
    private Integer facilityId;
    /**
     * Set only when action is 2 and forwarded unchanged to the booking form; otherwise it stays
     * null.
     */
    private Long unitID;
    private String unitNo;

    private WSRequest request;
    private LoadingDialog loadingDialog;

    /**
     * Read from preferences at start and replaced in memory after a successful token refresh so
     * the retried request uses the new token.
     */
    private String AuthenticationToken;
    private Boolean isKeepLogin;
    /**
     * LoginPass is the SHA-1 hash of the email joined with the decrypted stored password, and is
     * used only to request a token refresh.
     */
    private String UserLoginEmail, LoginPass;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_facility_detail);

        // Toolbar
        // Initialize
        setSupportActionBar(findViewById(R.id.toolbar));
        imgFacility = findViewById(R.id.imgFacility);
        txtPropName = findViewById(R.id.txtPropName);
        txtFacilityName = findViewById(R.id.txtFacilityName);
        txtDescription = findViewById(R.id.txtDescription);
        txtNoOfLevel = findViewById(R.id.txtNoOfLevel);
        txtOperationHrs = findViewById(R.id.txtOperatingHrs);
        txtPersonInCharge = findViewById(R.id.txtPersonInCharge);
        txtPersonInChargeContact = findViewById(R.id.txtPersonInChargeContact);
        lblRules = findViewById(R.id.lblRules);
        txtRules = findViewById(R.id.txtRules);
        btnBook = findViewById(R.id.btnBook);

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

        loadingDialog = new LoadingDialog(this);
        // Started before any request so it covers the whole fetch, including a refresh and retry.
        loadingDialog.startLoadingDialog();
        request = new WSRequest();
        request.setOnCallbackListener(new WSRequest.OnCallbackListener() {
            @Override
            public void onCallback(WSOutput output) {
                if (output != null) {
                    // One listener receives both the detail and the refresh results, so the method
                    // name decides which branch runs.
                    if (output.MethodName.equals("GetFacilityDetail")) {
                        if (output.ReturnCode == WSOutput.Code.Success.getCode()) {
                            // Dismissed here only on success; an expired token with keep-login
                            // leaves it open while refresh and retry run.
                            loadingDialog.dismissDialog();

                            Facility facility = output.Facility;

                            txtPropName.setText(facility.getPropName());
                            txtFacilityName.setText(facility.getFacilityName());
                            txtDescription.setText(facility.getDescription());
                            txtNoOfLevel.setText(facility.getNoOfLevel());
                            // Shown as the open and close values joined by " - ", for example
                            // "08:00 - 22:00".
                            txtOperationHrs.setText(facility.getOpenTime() + " - " + facility.getCloseTime());
                            txtPersonInCharge.setText(facility.getPersonInCharge());
                            txtPersonInChargeContact.setText(facility.getPersonInChargeContact());
                            // A missing or empty rules link hides both the label and the value
                            // instead of showing a blank row.
                            if (VCUtil.isNullOrEmpty(facility.getRulzLink())) {
                                lblRules.setVisibility(View.GONE);
                                txtRules.setVisibility(View.GONE);
                            } else {
                                txtRules.setText(facility.getRulzLink());
                            }
                            // The photo arrives as Base64 text that is decoded to bytes and then
                            // to a bitmap; with no photo the layout's own image stays.
                            if (!VCUtil.isNullOrEmpty(facility.getPhoto())) {
                                byte[] decodedPhoto = Base64.decode(facility.getPhoto(), Base64.DEFAULT);
                                Bitmap photoBitmap = BitmapFactory.decodeByteArray(decodedPhoto, 0, decodedPhoto.length);

                                imgFacility.setImageBitmap(photoBitmap);
                            }
                            // The button appears only for action 2 with booking enabled and no
                            // maintenance in progress; otherwise it keeps the visibility set in
                            // the layout.
                            if (action == 2 && facility.getEnableBooking() && !facility.getMaintenanceInProgress()) {
                                btnBook.setVisibility(View.VISIBLE);
                            }

                        } else if (output.ReturnCode == WSOutput.Code.AuthTokenExpired.getCode()) {
                            if (isKeepLogin) {
                                // The refresh uses the stored email and the hashed LoginPass, and
                                // its result returns through this same callback as "RefreshToken".
                                WSRequest.RefreshToken refreshToken = new WSRequest.RefreshToken(FacilityDetailActivity.this, UserLoginEmail, LoginPass, "");
                                refreshToken.execute();
                            } else {
                                loadingDialog.dismissDialog();

                                VCUtil.showSessionExpired(FacilityDetailActivity.this);
                            }
                        } else {
                            loadingDialog.dismissDialog();
                            // Any other return code shows the server's error message in a dialog.
                            MessageDialog.newInstance(FacilityDetailActivity.this).showMessageDialog(output.ErrorMessage);
                        }
                    } else if (output.MethodName.equals("RefreshToken")) {
                        if (output.ReturnCode == WSOutput.Code.Success.getCode()) {
                            // Store the new auth token
                            VCSharedPreference.getInstance(FacilityDetailActivity.this, getString(R.string.pref_name_login_credential)).setString(getString(R.string.pref_key_login_AuthToken), output.ReturnData.toString());

                            AuthenticationToken = output.ReturnData.toString();
                            // The retry reuses the facilityId read from the intent extras.
                            WSRequest.GetFacilityDetail getFacilityDetail = new WSRequest.GetFacilityDetail(FacilityDetailActivity.this, AuthenticationToken, facilityId);
                            getFacilityDetail.execute();
                        } else {
                            // A failed refresh ends the session as an expired token without
                            // keep-login does.
                            loadingDialog.dismissDialog();

                            VCUtil.showSessionExpired(FacilityDetailActivity.this);
                        }
                    }
                } else {
                    // A null output means the service returned no data, so the wait ends with a
                    // short toast.
                    loadingDialog.dismissDialog();

                    Toast.makeText(FacilityDetailActivity.this, FacilityDetailActivity.this.getString(R.string.WSRequest_error_empty_data), Toast.LENGTH_SHORT).show();
                }
            }
        });

        Bundle bnd = getIntent().getExtras();
        if (bnd != null) {
            // getInt returns 0 when the key is absent, so a missing id still sends a request.
            facilityId = bnd.getInt("id");
            action = bnd.getInt("action");

            if (action == 2) {
                // The unit defaults to -1 and "" when the list did not supply them.
                unitID = bnd.getLong("uid", -1);
                unitNo = bnd.getString("uno", "");
            }

            WSRequest.GetFacilityDetail getFacilityDetail = new WSRequest.GetFacilityDetail(FacilityDetailActivity.this,
                    AuthenticationToken, facilityId);
            getFacilityDetail.execute();
        } else {
            // Without extras there is nothing to load, so the dialog closes, a toast explains why,
            // and the activity finishes.
            loadingDialog.dismissDialog();

            Toast.makeText(this, R.string.dialog_empty_id, Toast.LENGTH_SHORT).show();

            finish();
        }

        // The booking form receives the same facility id plus the unit id and number taken from
        // this screen's extras.
        btnBook.setOnClickListener(v -> {
            Intent book = new Intent(FacilityDetailActivity.this, FacilityBookingFormActivity.class);
            book.putExtra("id", facilityId);
            book.putExtra("uid", unitID);
            book.putExtra("uno", unitNo);

            startActivity(book);
        });
    }

    /**
     * The toolbar's home arrow closes this screen.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
