/*
 * Shows one notification, fetched by id from the web service, and for some notification types
 * offers a button that opens the screen of the related record. onCreate reads login values from
 * shared preferences, wires the toolbar and the respond button, registers a response callback,
 * then starts the detail request with the id from the intent extras. The callback fills the labels
 * and stores the result in oNotification, and the respond button reads that field when pressed. A
 * loading dialog opens before the request and closes in the callback, or at once when no extras
 * arrived.
 */
package com.belnorex.community;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.belnorex.community.dialog.LoadingDialog;
import com.belnorex.community.request.WSOutput;
import com.belnorex.community.request.WSRequest;
import com.belnorex.community.util.VCSharedPreference;
import com.belnorex.community.util.VCUtil;
import com.belnorex.community.util.model.Notification;

/**
 * Inbox Detail Screen. Show details for a notification
 */

public class InboxDetailActivity extends AppCompatActivity {

    // UI
    private Button btnRespond;
    private TextView lblTitle, lblPropName, lblDate, lblSender, lblContent;
    private LoadingDialog loadingDialog;
    // Data
    private Notification oNotification;
    private String AuthenticationToken;
    private String UserLoginEmail;
    private Boolean isKeepLogin;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_inbox_detail);

        // Load login credentials
        AuthenticationToken = VCSharedPreference.getInstance(this, getString(R.string.pref_name_login_credential)).getString(getString(R.string.pref_key_login_AuthToken));
        // The authentication token read just above is what the detail request sends.
        UserLoginEmail = VCSharedPreference.getInstance(this, getString(R.string.pref_name_login_credential)).getString(getString(R.string.pref_key_login_credential_id));
        isKeepLogin = VCSharedPreference.getInstance(this, getString(R.string.pref_name_login_credential)).getBoolean(getString(R.string.pref_key_keep_Login));

        // UI Initialize
        // Set navigation back button listener.
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Init loading dialog
        loadingDialog = new LoadingDialog(this);
        // Opened before the request is built, so the screen is covered until the callback or the
        // no-extras branch dismisses it.
        loadingDialog.startLoadingDialog();

        // Init UI components
        lblTitle = findViewById(R.id.lblTitle);
        lblPropName = findViewById(R.id.lblPropName);
        lblDate = findViewById(R.id.lblDate);
        lblSender = findViewById(R.id.lblSender);
        lblContent = findViewById(R.id.lblContent);

        // Init button
        btnRespond = findViewById(R.id.btnRespond);
        // The type picks the target screen: 2 opens visitor detail, 3 opens facility booking
        // detail and 4 opens invoice detail. Any other type does nothing. Each target gets the
        // notification's parent id under the key "id". For type 3 it is put as an int through
        // intValue(), while the other two branches put the value as it is returned.
        btnRespond.setOnClickListener(v -> {
            if (oNotification.getNotType() == 2) { // Visitor Invitation

                Intent _intent = new Intent(InboxDetailActivity.this, VisitorDetailActivity.class);
                _intent.putExtra("id", oNotification.getNotParentID());
                startActivity(_intent);

            } else if (oNotification.getNotType() == 3) { // Facility Booking

                Intent _intent = new Intent(InboxDetailActivity.this, FacilityBookingDetailActivity.class);
                _intent.putExtra("id", oNotification.getNotParentID().intValue());
                startActivity(_intent);

            } else if (oNotification.getNotType() == 4){
                Intent _intent = new Intent(InboxDetailActivity.this, InvoiceDetailActivity.class);
                _intent.putExtra("id", oNotification.getNotParentID());
                startActivity(_intent);
            }
        });

        // Initialise WS Call back
        WSRequest request = new WSRequest();
        // Runs on each web service response. The dialog is dismissed first, so it also closes for
        // a null response, for a different method name and for a non-success code. A null response
        // shows a toast. The other two cases leave the screen unchanged.
        request.setOnCallbackListener(res -> {

            loadingDialog.dismissDialog();
            if (res != null) {

                if (res.MethodName.equals("GetNotificationDetail")) {
                    if (res.ReturnCode == WSOutput.Code.Success.getCode()) {

                        oNotification = res.NotificationDetail;

                        // Set notification info.
                        lblTitle.setText(oNotification.getTitle());
                        lblPropName.setText(oNotification.getPropName());
                        lblDate.setText(VCUtil.convertTimestampToDateTime(oNotification.getDate(), false));
                        // Set respond button text according to different type.
                        if (oNotification.getNotType() > 1) {
                            // Only types above 1 reveal the button. Type 3 and type 4 get their
                            // own labels, and type 2 keeps the text the layout gives it, so the
                            // label matches the screen the click handler opens.
                            btnRespond.setVisibility(View.VISIBLE);
                            if (oNotification.getNotType() == 3) { // Facility Booking
                                btnRespond.setText(R.string.btn_booking_respond);
                            } else if (oNotification.getNotType() == 4){  //Invoice
                                btnRespond.setText(R.string.btn_invoice_respond);
                            }
                        }

                        // Check sender type.
                        switch (oNotification.getSenderType()) {
                            // Sender types 0 and 4 both show the system label. Any value outside 0
                            // to 4 leaves lblSender as the layout set it.
                            case 0:
                                lblSender.setText(R.string.label_sender_system);
                                break;
                            case 1:
                                lblSender.setText(R.string.label_sender_super_admin);
                                break;
                            case 2:
                                lblSender.setText(R.string.label_sender_admin);
                                break;
                            case 3:
                                lblSender.setText(R.string.label_sender_resident);
                                break;
                            case 4:
                                lblSender.setText(R.string.label_sender_system);
                                break;
                        }

                        lblContent.setText(oNotification.getContent());

                    }
                }

            } else {
                Toast.makeText(this, getString(R.string.WSRequest_error_empty_data), Toast.LENGTH_SHORT).show();
            }
        });

        // Receive notification id
        Bundle _bundle = getIntent().getExtras();
        if (_bundle != null) {

            // Execute Web Service Call
            Integer id = _bundle.getInt("id");
            // Bundle.getInt returns 0 when "id" is absent, so extras that lack that key still send
            // a request, with id 0.
            new WSRequest.GetNotificationDetail(this, AuthenticationToken, id).execute();

        } else {
            // With no extras there is no id to load, so the dialog is closed before the toast and
            // finish().
            loadingDialog.dismissDialog();
            Toast.makeText(this, R.string.dialog_empty_id, Toast.LENGTH_SHORT).show();
            finish();
        }
    }
}
