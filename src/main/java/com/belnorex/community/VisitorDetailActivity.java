/*
 * Shows one visitor invitation and lets the host accept, reject, cancel or share it. A single
 * web-service listener chains the calls: GetFace loads the photo, then GetHistoryDetail fills the
 * text fields, then GetAccessMethod reads which entry methods the property allows.
 * UpdateInviteStatus changes the invitation and, on acceptance, reruns the detail chain. When the
 * token has expired, RefreshToken stores a new one and restarts the chain from GetFace. The menu
 * items, the accept button and the share text all depend on fields set by these responses, so they
 * are only meaningful after the chain has run.
 */
package com.belnorex.community;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;
import android.view.Menu;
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
import com.belnorex.community.util.model.AccessMethod;
import com.belnorex.community.util.model.Visitor;

import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

public class VisitorDetailActivity extends AppCompatActivity {
    private Button btnAccept;
    private ShapeableImageView imgFace;
    private TextView txtName, txtICPassport, txtEmail, txtPhoneNo, txtVehicleNo, txtNationality, txtVisitorNo;
    private TextView txtVenue, txtUnit, txtVisitPurpose, txtStartDate, txtEndDate;

    /**
     * Session token sent with every request; it is read from preferences here and replaced
     * whenever RefreshToken succeeds.
     */
    String AuthenticationToken;
    /**
     * Card number from the visitor detail, paired with visId to build the encrypted QR parameter
     * when sharing.
     */
    private String cardNo;
    private WSRequest request;
    /**
     * Invitation id taken from the launching intent; it is the key for GetFace, GetHistoryDetail
     * and UpdateInviteStatus.
     */
    Long visId;
    /**
     * Credentials are used only for RefreshToken. LoginPass is a hash built from the stored email
     * and password, and stays null if building it fails.
     */
    private String UserLoginEmail, LoginPass;
    private Boolean isKeepLogin;
    /**
     * Status of the invitation, known only once the detail arrives: 0 offers accept and reject, 1
     * offers share and cancel. It is overwritten with the status returned by UpdateInviteStatus.
     */
    private Integer inviteState;
    /**
     * Entry-method flags, all false until GetAccessMethod succeeds; each one decides whether its
     * link is appended to the share text.
     */
    private boolean qr, lpr, fr;
    private MenuItem item_share, item_accept, item_cancel;
    /**
     * Set only after a successful acceptance, so the GetAccessMethod reply that follows the
     * refresh shows the accepted dialog and offers sharing. The shown code never resets it.
     */
    private boolean isInviteAccepted;

    /**
     * Loading indicator shared by the whole request chain; it is dismissed on the GetAccessMethod
     * reply, on a failed GetHistoryDetail or UpdateInviteStatus reply, on a null reply, on session
     * expiry or when no id was passed.
     */
    LoadingDialog loadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_visitor_detail);
        // Link to layout xml
        linkLayout();
        // Get token from SP
        AuthenticationToken = VCSharedPreference.getInstance(VisitorDetailActivity.this,
                getString(R.string.pref_name_login_credential)).getString(getString(R.string.pref_key_login_AuthToken));
        // The login email serves both as the user id for RefreshToken and as the prefix of the
        // hashed password below.
        UserLoginEmail = VCSharedPreference.getInstance(VisitorDetailActivity.this,
                getString(R.string.pref_name_login_credential)).getString(getString(R.string.pref_key_login_credential_id));
        try{
            String loginPassKey = UserLoginEmail;
            DataEncription.getInstance();
            // The stored password is decrypted, appended to the email, and the result is hashed
            // with SHA-1; any exception is only printed, so LoginPass remains null.
            LoginPass = DataEncription.GenerateSHA1Hash(loginPassKey+ DataEncription.decryptData(VCSharedPreference.getInstance(VisitorDetailActivity.this,
                    getString(R.string.pref_name_login_credential)).getString(getString(R.string.pref_key_login_credential_pass))));
        }catch (Exception e){
            e.printStackTrace();
        }
        // Check Keep Login
        isKeepLogin=VCSharedPreference.getInstance(VisitorDetailActivity.this,getString(R.string.pref_name_login_credential)).getBoolean((getString(R.string.pref_key_keep_Login)));
        // Loading Dialog
        loadingDialog = new LoadingDialog(this);
        // Shown before any request starts so the screen is blocked until the first chain
        // completes.
        loadingDialog.startLoadingDialog();
        // Handle web service responses
        request = new WSRequest();
        // One listener handles every reply and dispatches on output.MethodName; each branch
        // decides which request comes next, so the order of calls is driven from here.
        request.setOnCallbackListener(new WSRequest.OnCallbackListener() {
            @Override
            public void onCallback(WSOutput output) {
                if(output!=null){
                    if(output.MethodName.equals("GetHistoryDetail")){
                        // On success the views are filled, menu visibility is set from the time
                        // window and status, and GetAccessMethod is requested for the visitor's
                        // property and unit.
                        if(output.ReturnCode == WSOutput.Code.Success.getCode()){
                            // proceed
                            Visitor visitor = output.VisitorDetail;
                            // Set data
                            txtName.setText(visitor.getVisitorName());
                            // Optional fields that arrive as empty strings are shown as "-" rather
                            // than left blank.
                            txtICPassport.setText(visitor.getVisitorIDNo().equals("") ? "-":visitor.getVisitorIDNo());
                            txtPhoneNo.setText(visitor.getVisitorMobile().equals("") ? "-":visitor.getVisitorMobile());
                            txtEmail.setText(visitor.getVisitorEmail().equals("") ? "-":visitor.getVisitorEmail());
                            txtVehicleNo.setText(visitor.getVehicleNo().equals("") ? "-":visitor.getVehicleNo());
                            txtNationality.setText(visitor.getVisitorNationality());
                            // The id is zero-padded to ten digits, so an id of 42 appears as
                            // 0000000042; this is the visitor number later placed in the share
                            // text.
                            txtVisitorNo.setText(String.format("%010d",visitor.getID()));
                            txtVenue.setText(visitor.getPropertyName());
                            txtUnit.setText(visitor.getUnitNo());
                            txtVisitPurpose.setText(visitor.getPurpose());
                            txtStartDate.setText(VCUtil.convertTimestampToDateTime(visitor.getDateTimeFrom(), true));
                            txtEndDate.setText(VCUtil.convertTimestampToDateTime(visitor.getDateTimeTo(), true));
                            Long dateTimeTo = visitor.getDateTimeTo();
                            inviteState = visitor.getInviteStatus();
                            cardNo = visitor.getCardNo();

                            Log.d("test", String.valueOf(VCUtil.getCurrentUTCTime()));
                            // The end time is multiplied by 1000 to match the scale of
                            // VCUtil.getCurrentUTCTime. Only a positive difference, meaning the
                            // visit has not ended, enables any action.
                            long timeLeft = dateTimeTo*1000 - VCUtil.getCurrentUTCTime();
                            if(timeLeft>0){
                                // Status 0 shows accept (menu item and button) plus the reject
                                // option. Status 1 shows share and relabels the same cancel item
                                // for cancelling an accepted invite.
                                if(inviteState==0){
                                    item_accept.setVisible(true);
                                    btnAccept.setVisibility(View.VISIBLE);
                                    item_cancel.setVisible(true);
                                }if(inviteState==1){
                                    item_share.setVisible(true);
                                    item_cancel.setVisible(true);
                                    item_cancel.setTitle(getString(R.string.nav_top_action_cancel_invite_detail));
                                }
                            }

                            // Get Feature access
                            new WSRequest.GetAccessMethod(VisitorDetailActivity.this, AuthenticationToken, visitor.getPropID(), visitor.getUnitID()).execute();
                        }else if(output.ReturnCode == WSOutput.Code.AuthTokenExpired.getCode()){
                            // The chain restarts from GetFace, whose expired-token branch refreshes
                            // the token or ends the session.
                            new WSRequest.GetFace(VisitorDetailActivity.this, AuthenticationToken, visId).execute();
                        }else{
                            loadingDialog.dismissDialog();
                            MessageDialog.newInstance(VisitorDetailActivity.this).showMessageDialog(output.ErrorMessage);
                        }
                    }else if(output.MethodName.equals("GetFace")){
                        if(output.ReturnCode == WSOutput.Code.Success.getCode()){
                            // proceed
                            if(!output.ReturnData.toString().equals("")) {
                                // The photo arrives as a Base64 string. BitmapFactory returns null
                                // for bytes it cannot decode, which leaves the image view empty.
                                byte[] faceBytes = Base64.decode(output.ReturnData.toString(), Base64.DEFAULT);
                                Bitmap faceBitmap = BitmapFactory.decodeByteArray(faceBytes, 0, faceBytes.length);
                                imgFace.setImageBitmap(faceBitmap);
                            }
                            // continue access detail, with or without a photo
                            new WSRequest.GetHistoryDetail(VisitorDetailActivity.this, AuthenticationToken, visId).execute();
                        }else if(output.ReturnCode == WSOutput.Code.AuthTokenExpired.getCode()){
                            // With keep-login enabled, the token is refreshed silently, and the
                            // RefreshToken branch restarts the chain from GetFace.
                            if(isKeepLogin){
                                // KeepLogin, re-login to refresh token
                                new WSRequest.RefreshToken(VisitorDetailActivity.this, UserLoginEmail, LoginPass,"").execute();
                            }else{
                                // Without keep-login, the loading dialog is dismissed and
                                // confirming the session-expired dialog logs out and closes this
                                // screen.
                                loadingDialog.dismissDialog();
                                VCUtil.showSessionExpired(VisitorDetailActivity.this);
                            }
                        }else{
                            // otherwise continue access detail
                            new WSRequest.GetHistoryDetail(VisitorDetailActivity.this, AuthenticationToken, visId).execute();
                        }
                    }else if(output.MethodName.equals("GetAccessMethod")){
                        // This reply ends the chain, so the loading dialog is dismissed whatever
                        // the return code.
                        loadingDialog.dismissDialog();
                        if(output.ReturnCode == WSOutput.Code.Success.getCode()){
                            // proceed
                            AccessMethod accessMethod = output.AccessMethod;
                            // On failure the earlier flag values stay in place, which are false
                            // unless a previous call succeeded.
                            fr = accessMethod.getEnableFacialRecognition();
                            lpr = accessMethod.getEnableLPR();
                            qr = accessMethod.getEnableQRCode();
                        }
                        // Reached after an acceptance refresh. Confirming the dialog shares at
                        // once, using the flags that were just loaded.
                        if(isInviteAccepted){
                            MessageDialog modifyDialog = MessageDialog.newInstance(VisitorDetailActivity.this);
                            modifyDialog.setOnConfirmCallbackListener(returnBoolean -> {
                                if (returnBoolean) {
                                    try {
                                        // Every checked exception from encrypting the QR parameter
                                        // is only printed, so a failure simply means no share
                                        // sheet opens.
                                        ShareInvitation();
                                    } catch (NoSuchPaddingException e) {
                                        e.printStackTrace();
                                    } catch (InvalidKeyException e) {
                                        e.printStackTrace();
                                    } catch (UnsupportedEncodingException e) {
                                        e.printStackTrace();
                                    } catch (IllegalBlockSizeException e) {
                                        e.printStackTrace();
                                    } catch (BadPaddingException e) {
                                        e.printStackTrace();
                                    } catch (NoSuchAlgorithmException e) {
                                        e.printStackTrace();
                                    } catch (InvalidAlgorithmParameterException e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                            modifyDialog.showActionDialog(R.string.dialog_accepted);
                        }
                    }else if(output.MethodName.equals("UpdateInviteStatus")){
                        loadingDialog.dismissDialog();
                        if(output.ReturnCode == WSOutput.Code.Success.getCode()){
                            // ReturnData holds the new status: 1 accepted, 2 rejected, 3
                            // cancelled, as the dialogs below show.
                            Integer status = Integer.valueOf(output.ReturnData.toString());
                            if(status==1){
                                loadingDialog.startLoadingDialog();
                                item_share.setVisible(true);
                                item_accept.setVisible(false);
                                btnAccept.setVisibility(View.GONE);
                                item_cancel.setTitle(getString(R.string.nav_top_action_cancel_invite_detail));
                                // refresh
                                isInviteAccepted = true;
                                // The refresh reruns GetHistoryDetail and then GetAccessMethod,
                                // which also dismisses the loading dialog.
                                new WSRequest.GetHistoryDetail(VisitorDetailActivity.this, AuthenticationToken, visId).execute();
                            }else if(status==2){
                                // After a rejection or a cancellation no further action applies,
                                // so every action item is hidden.
                                item_share.setVisible(false);
                                item_accept.setVisible(false);
                                btnAccept.setVisibility(View.GONE);
                                item_cancel.setVisible(false);
                                MessageDialog messageDialog = MessageDialog.newInstance(VisitorDetailActivity.this);
                                messageDialog.showMessageDialog(R.string.dialog_rejected);
                            }else if(status==3){
                                item_share.setVisible(false);
                                item_accept.setVisible(false);
                                btnAccept.setVisibility(View.GONE);
                                item_cancel.setVisible(false);
                                MessageDialog messageDialog = MessageDialog.newInstance(VisitorDetailActivity.this);
                                messageDialog.showMessageDialog(R.string.dialog_cancelled);
                            }
                            // Keeping the new status means a later cancel sends 3 instead of 2.
                            inviteState = status;
                        }else if(output.ReturnCode == WSOutput.Code.AuthTokenExpired.getCode()){
                            // As for an expired detail: GetFace refreshes the token or ends the
                            // session, and the reloaded screen lets the host try again.
                            loadingDialog.startLoadingDialog();
                            new WSRequest.GetFace(VisitorDetailActivity.this, AuthenticationToken, visId).execute();
                        }else{
                            MessageDialog.newInstance(VisitorDetailActivity.this).showMessageDialog(output.ErrorMessage);
                        }
                    }else if(output.MethodName.equals("RefreshToken")){
                        if(output.ReturnCode == WSOutput.Code.Success.getCode()){
                            //Store newly generated token
                            VCSharedPreference.getInstance(VisitorDetailActivity.this, getString(R.string.pref_name_login_credential)).setString( getString(R.string.pref_key_login_AuthToken), output.ReturnData.toString());
                            // proceed
                            AuthenticationToken = output.ReturnData.toString();
                            // The chain restarts from GetFace with the new token, as on first
                            // load.
                            new WSRequest.GetFace(VisitorDetailActivity.this, AuthenticationToken, visId).execute();
                        }else{
                            // The stored credentials no longer sign in: the session ends as it does
                            // without keep-login.
                            loadingDialog.dismissDialog();
                            VCUtil.showSessionExpired(VisitorDetailActivity.this);
                        }
                    }
                } else {
                    // A null reply stops the chain, so the loading dialog is closed here and a
                    // toast reports the empty data.
                    loadingDialog.dismissDialog();
                    Toast.makeText(VisitorDetailActivity.this, getString(R.string.WSRequest_error_empty_data), Toast.LENGTH_SHORT).show();
                }
            }
        });

        // The toolbar becomes the action bar, so the menu inflated below appears on it.
        setSupportActionBar(findViewById(R.id.toolbar));

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // Bundle.getLong returns 0 when the key is absent, so extras without an "id" still
            // start the requests, using id 0.
            visId = extras.getLong("id");
            // Start Request
            new WSRequest.GetFace(this, AuthenticationToken, visId).execute();
        }else{
            loadingDialog.dismissDialog();
            Toast.makeText(VisitorDetailActivity.this, R.string.dialog_empty_id, Toast.LENGTH_SHORT).show();
            finish();
        }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu){
        getMenuInflater().inflate(R.menu.top_app_bar_visitor_detail_menu, menu);
        // The items are kept in fields because the web-service replies change their visibility and
        // titles later.
        item_share = menu.findItem(R.id.action_share);
        item_accept = menu.findItem(R.id.action_accept);
        item_cancel = menu.findItem(R.id.action_cancel);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handles the toolbar actions; each one that changes the invitation goes through a
        // confirmation dialog first.
        switch (item.getItemId()){
            case android.R.id.home:
                finish();
                return true;
            case R.id.action_cancel:
                MessageDialog modifyDialog = MessageDialog.newInstance(VisitorDetailActivity.this);
                modifyDialog.setOnConfirmCallbackListener(new MessageDialog.OnConfirmCallbackListener() {
                    @Override
                    public void onCallback(Boolean returnBoolean) {
                        if(returnBoolean){
                            loadingDialog.startLoadingDialog();
                            // One cancel item serves both cases: a pending invite (state 0) is
                            // rejected with status 2, and an accepted one is cancelled with status
                            // 3.
                            if(inviteState==0) {
                                // reject visitation
                                new WSRequest.UpdateInviteStatus(VisitorDetailActivity.this, AuthenticationToken, visId, 2).execute();
                            }else{
                                // cancel accepted visitation
                                new WSRequest.UpdateInviteStatus(VisitorDetailActivity.this, AuthenticationToken, visId, 3).execute();
                            }
                        }
                    }
                });
                // The confirmation text matches the status that will be sent.
                if(inviteState==0)
                    modifyDialog.showActionDialog(R.string.dialog_confirmation_title, R.string.dialog_confirm_reject);
                else
                    modifyDialog.showActionDialog(R.string.dialog_confirmation_title, R.string.dialog_confirm_cancel);
                return true;
            case R.id.action_accept:
                modifyDialog = MessageDialog.newInstance(VisitorDetailActivity.this);
                modifyDialog.setOnConfirmCallbackListener(new MessageDialog.OnConfirmCallbackListener() {
                    @Override
                    public void onCallback(Boolean returnBoolean) {
                        if(returnBoolean){
                            loadingDialog.startLoadingDialog();
                            new WSRequest.UpdateInviteStatus(VisitorDetailActivity.this, AuthenticationToken, visId, 1).execute();
                        }
                    }
                });
                modifyDialog.showActionDialog(R.string.dialog_confirmation_title, R.string.dialog_confirm_accept);
                return true;
            case R.id.action_repeat:
                // Opens re-registration for the same visitor, passing the id under the same "id"
                // key this screen reads.
                Intent i = new Intent(this, ReRegisterActivity.class);
                i.putExtra("id", visId);
                startActivity(i);
                return true;
            // Sharing right away uses the entry-method flags from the last GetAccessMethod reply.
            case R.id.action_share:
                try {
                    ShareInvitation();
                } catch (NoSuchPaddingException e) {
                    e.printStackTrace();
                } catch (InvalidKeyException e) {
                    e.printStackTrace();
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                } catch (IllegalBlockSizeException e) {
                    e.printStackTrace();
                } catch (BadPaddingException e) {
                    e.printStackTrace();
                } catch (NoSuchAlgorithmException e) {
                    e.printStackTrace();
                } catch (InvalidAlgorithmParameterException e) {
                    e.printStackTrace();
                }
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Builds the share text from the values already shown on screen, so it depends on the detail
     * chain having filled the views and set the flags.
     */
    private void ShareInvitation() throws NoSuchPaddingException, InvalidKeyException, UnsupportedEncodingException, IllegalBlockSizeException, BadPaddingException, NoSuchAlgorithmException, InvalidAlgorithmParameterException {
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        // The base template takes the venue, start date, padded visitor number and vehicle number
        // in that order.
        String shareBody = String.format(getResources().getString(R.string.share_preregister_content), txtVenue.getText(), txtStartDate.getText(), txtVisitorNo.getText(), txtVehicleNo.getText());
        if(fr )
            shareBody += getResources().getString(R.string.share_preregister_content_link_face);
        if(lpr)
            shareBody += getResources().getString(R.string.share_preregister_content_link_lpr);
        if(qr) {
            // The QR parameter encrypts the invitation id and card number joined by a pipe; for id
            // 42 the plain text is "42|" followed by the card number.
            String qrcodeData = getString(R.string.web_server_domain) + "/VaultCommunity/Account/Mobile_User/New_Design/VisitorQrcode.aspx?param=" + DataEncription.encryptData(visId + "|" + cardNo);
            // In a query string a literal plus is read as a space, so each '+' is percent-encoded
            // to keep the encrypted value intact.
            qrcodeData = qrcodeData.replace("+", "%2B");
            shareBody += String.format(getResources().getString(R.string.share_preregister_content_link_qr), qrcodeData);
        }
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.share_preregister_subject));
        shareIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
        // A chooser lets the user pick any app that accepts plain text.
        startActivity(Intent.createChooser(shareIntent, getResources().getString(R.string.share_title)));
    }

    // Link to layout xml
    private void linkLayout(){
        imgFace = findViewById(R.id.imgFace);
        txtName = findViewById(R.id.txtName);
        txtICPassport = findViewById(R.id.txtICPassport);
        txtPhoneNo = findViewById(R.id.txtPhoneNo);
        txtEmail = findViewById(R.id.txtEmail);
        txtVehicleNo = findViewById(R.id.txtVehicleNo);
        txtNationality = findViewById(R.id.txtNationality);
        txtVisitorNo = findViewById(R.id.txtVisitorNo);
        txtVenue = findViewById(R.id.txtVenue);
        txtUnit = findViewById(R.id.txtUnit);
        txtVisitPurpose = findViewById(R.id.txtVisitPurpose);
        txtStartDate = findViewById(R.id.txtStartDate);
        txtEndDate = findViewById(R.id.txtEndDate);
        btnAccept = findViewById(R.id.btnAccept);
        // The button does the same as the accept menu item: confirm, then send status 1.
        btnAccept.setOnClickListener(view -> {
            MessageDialog modifyDialog = MessageDialog.newInstance(VisitorDetailActivity.this);
            modifyDialog.setOnConfirmCallbackListener(returnBoolean -> {
                if(returnBoolean){
                    loadingDialog.startLoadingDialog();
                    new WSRequest.UpdateInviteStatus(VisitorDetailActivity.this, AuthenticationToken, visId, 1).execute();
                }
            });
            modifyDialog.showActionDialog(R.string.dialog_confirmation_title, R.string.dialog_confirm_accept);
        });
    }
}
