/*
 * Shows a form for adding a unit member, or for editing one when a member id is passed in, and
 * sends the result to the server through WSRequest calls. Loading runs as a chain inside one
 * callback listener: GetPropertiesOwned fills the property dropdown, GetUnitsOwned fills the unit
 * dropdown, and in edit mode GetUnitMember fills the form. The listener tells results apart by
 * output.MethodName, and every branch reads and writes the shared fields oUnitMember, unitMemberID
 * and AuthenticationToken. Save, remove and token refresh go back through that same listener. If
 * the token has expired, the screen either refreshes it and restarts the chain, or logs the user
 * out.
 */
package com.belnorex.community;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.android.material.textfield.TextInputLayout;
import com.belnorex.community.dialog.LoadingDialog;
import com.belnorex.community.dialog.MessageDialog;
import com.belnorex.community.request.WSOutput;
import com.belnorex.community.request.WSRequest;
import com.belnorex.community.util.DataEncription;
import com.belnorex.community.util.VCSharedPreference;
import com.belnorex.community.util.VCUtil;
import com.belnorex.community.util.model.PropertyUnit;
import com.belnorex.community.util.model.UnitMember;

import java.util.ArrayList;

public class UnitMemberEditActivity extends AppCompatActivity {
    /**
     * Read from preferences in onCreate, replaced after a successful RefreshToken, and sent with
     * every request made from this screen.
     */
    private String AuthenticationToken;
    private String UserLoginEmail;
    /**
     * SHA-1 hash of the stored email joined with the decrypted stored password; stays null if
     * building it throws, and is used only for RefreshToken.
     */
    private String LoginPass;
    /**
     * On an expired token, decides between a silent refresh (true) and a session-expired dialog
     * followed by logout (false).
     */
    private Boolean isKeepLogin;

    private TextInputLayout textProperty;
    private AutoCompleteTextView cboProperty;
    private TextInputLayout textUnit;
    private AutoCompleteTextView cboUnit;
    private TextInputLayout textOwnerName;
    private EditText txtOwnerName;
    private TextInputLayout textEmail;
    private EditText txtEmail;
    private TextInputLayout textRelation;
    private EditText txtRelation;
    private TextInputLayout textMobileNo;
    private EditText txtMobileNo;

    private CheckBox chkStatus;

    private Button btnSave;
    private Button btnRemove;

    private LoadingDialog loadingDialog;
    /**
     * These lists keep the same order as the strings given to the adapters, so a dropdown position
     * indexes straight into them.
     */
    private ArrayList<PropertyUnit> lstProperty;
    private ArrayList<PropertyUnit> lstUnit;
    ArrayAdapter<String> adapterProperty;
    ArrayAdapter<String> adapterUnit;


    /**
     * -1 is the sentinel for every id here: unitMemberID -1 means add mode, and propID or unitID
     * -1 means no preselection, so the server's default flag picks the entry.
     */
    private Long unitMemberID = (long) -1;
    private Integer propID = -1;
    private Long unitID = (long) -1;

    /**
     * The record being saved; it starts empty, gets prop and unit ids from the dropdowns, is
     * replaced whole by GetUnitMember, and takes the form fields on Save.
     */
    private UnitMember oUnitMember;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_unit_member_edit);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        textProperty = findViewById(R.id.txtProperty);
        cboProperty = findViewById(R.id.cboProperty);
        textUnit = findViewById(R.id.txtUnit);
        cboUnit = findViewById(R.id.cboUnit);
        textOwnerName = findViewById(R.id.txtOwnerName);
        txtOwnerName = textOwnerName.getEditText();
        textEmail = findViewById(R.id.txtEmail);
        txtEmail = textEmail.getEditText();
        textMobileNo = findViewById(R.id.txtMobileNo);
        txtMobileNo = textMobileNo.getEditText();
        textRelation = findViewById(R.id.txtRelation);
        txtRelation = textRelation.getEditText();
        chkStatus = findViewById(R.id.chkStatus);
        btnSave = findViewById(R.id.btnSave);
        btnRemove = findViewById(R.id.btnRemove);

        // Clears the error from the last Save attempt as soon as the user types; the email and
        // mobile watchers below do the same for their fields.
        txtOwnerName.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (textOwnerName.getError() != null) {
                    textOwnerName.setError(null);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        txtEmail.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (textEmail.getError() != null) {
                    textEmail.setError(null);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        txtMobileNo.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (textMobileNo.getError() != null) {
                    textMobileNo.setError(null);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        cboProperty.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Loads the units of the chosen property, and the GetUnitsOwned branch rebuilds
                // the unit dropdown; a member already loaded is not fetched again, so the choice
                // stays.
                WSRequest.GetUnitsOwned getUnitsOwned = new WSRequest.GetUnitsOwned(UnitMemberEditActivity.this, AuthenticationToken, lstProperty.get(position).getPropID());
                getUnitsOwned.execute();
                oUnitMember.setPropID(lstProperty.get(position).getPropID());
            }
        });

        cboUnit.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // This position is valid for lstUnit because adapterUnit was built from lstUnit in
                // the same order.
                oUnitMember.setUnitID(lstUnit.get(position).getUnitID());
            }
        });

        btnSave.setOnClickListener(view -> {
            // Every check runs with no early return, so all invalid fields show their errors at
            // once; relation is never checked and may be empty.
            boolean IsValid = true;

            if (VCUtil.isNullOrEmpty(txtOwnerName.getText().toString())) {
                IsValid = false;
                textOwnerName.setError(getString(R.string.error_unit_member_empty_owner_name));
            }
            // The format check runs only when the email is not empty, so the field never shows two
            // errors.
            if (VCUtil.isNullOrEmpty(txtEmail.getText().toString())) {
                IsValid = false;
                textEmail.setError(getString(R.string.error_unit_member_empty_email));
            }
            else if (!VCUtil.validateEmailAddress(txtEmail.getText().toString())) {
                IsValid = false;
                textEmail.setError(getString(R.string.error_unit_member_invalid_email));
            }
            if (VCUtil.isNullOrEmpty(txtMobileNo.getText().toString())) {
                IsValid = false;
                textMobileNo.setError(getString(R.string.error_unit_member_empty_mobile_no));
            }

            if (IsValid) {
                // Only the form fields are copied here; the prop and unit ids already set by the
                // dropdowns or by GetUnitMember are kept.
                oUnitMember.setOwnerName(txtOwnerName.getText().toString());
                oUnitMember.setLoginEmail(txtEmail.getText().toString());
                oUnitMember.setMobileNo(txtMobileNo.getText().toString());
                oUnitMember.setRelation(txtRelation.getText().toString());

                oUnitMember.setStatus(chkStatus.isChecked());

                loadingDialog.startLoadingDialog();
                // Stops a second submit while one is in flight; the AddUnitMember,
                // UpdateUnitMember and null-output branches enable the button again.
                btnSave.setEnabled(false);
                // After a successful add, unitMemberID holds the new id, so a later Save on the
                // same screen sends an update instead of a second add.
                if (unitMemberID == -1) {
                    WSRequest.AddUnitMember addUnitMember = new WSRequest.AddUnitMember(this, AuthenticationToken, oUnitMember.getPropID(), oUnitMember.getUnitID(), oUnitMember.getOwnerName(), oUnitMember.getLoginEmail(), oUnitMember.getMobileNo(), oUnitMember.getRelation(), oUnitMember.getStatus());
                    addUnitMember.execute();
                }
                else {
                    WSRequest.UpdateUnitMember updateUnitMember = new WSRequest.UpdateUnitMember(this, AuthenticationToken, oUnitMember.getUnitResidenceRunID(), oUnitMember.getPropID(), oUnitMember.getUnitID(), oUnitMember.getOwnerName(), oUnitMember.getLoginEmail(), oUnitMember.getMobileNo(), oUnitMember.getRelation(), oUnitMember.getStatus());
                    updateUnitMember.execute();
                }
            }
        });

        btnRemove.setOnClickListener(view -> {
            MessageDialog messageDialog = MessageDialog.newInstance(this);
            messageDialog.setOnConfirmCallbackListener(isConfirm -> {
                if (isConfirm) {
                    // A request goes out only when the record has a server id; otherwise
                    // confirming closes the dialog and does nothing.
                    if (oUnitMember.getUnitResidenceRunID() != -1) {
                        loadingDialog.startLoadingDialog();
                        WSRequest.RemoveUnitMember removeUnitMember = new WSRequest.RemoveUnitMember(this, AuthenticationToken, oUnitMember.getUnitResidenceRunID());
                        removeUnitMember.execute();
                    }
                }
            });
            messageDialog.showActionDialog(R.string.unit_member_edit_dialog_confirm_remove_account);
        });

        AuthenticationToken = VCSharedPreference.getInstance(this, getString(R.string.pref_name_login_credential)).getString(getString(R.string.pref_key_login_AuthToken));
        UserLoginEmail = VCSharedPreference.getInstance(this, getString(R.string.pref_name_login_credential)).getString(getString(R.string.pref_key_login_credential_id));
        try {
            // Any exception here leaves LoginPass null, so a later RefreshToken call gets null as
            // the password argument.
            LoginPass = DataEncription.getInstance().GenerateSHA1Hash(UserLoginEmail + DataEncription.decryptData(VCSharedPreference.getInstance(this, getString(R.string.pref_name_login_credential)).getString(getString(R.string.pref_key_login_credential_pass))));
        } catch (Exception e) {
            e.printStackTrace();
        }
        isKeepLogin = VCSharedPreference.getInstance(this, getString(R.string.pref_name_login_credential)).getBoolean(getString(R.string.pref_key_keep_Login));

        // The order of the chain matters: the unit list needs a chosen property, and in edit mode
        // the member record is laid over the dropdown defaults last.
        new WSRequest().setOnCallbackListener(output -> {
            // Starts at 0, so if no entry matches the wanted id and none is flagged default, the
            // first entry is chosen.
            Integer currentIndex = 0;
            String ErrorMessage;
            if (output != null) {
                if (output.MethodName.equals("GetPropertiesOwned")) {
                    if (output.ReturnCode == WSOutput.Code.Success.getCode()) {
                        lstProperty = output.PropertyList;
                        ArrayList<String> list = new ArrayList<>();

                        for (int i = 0; i < lstProperty.size(); i++) {
                            PropertyUnit oItem = lstProperty.get(i);

                            list.add(oItem.getPropName());

                            // With propID 7 and entries whose ids are 3 and 7, currentIndex ends
                            // at 1; with propID -1 and default flags false, true, true, it ends at
                            // 2, because the last default wins.
                            if (propID != -1) {
                                if (oItem.getPropID().equals(propID)) {
                                    currentIndex = i;
                                }
                            }
                            else if (oItem.getIsDefault()) {
                                currentIndex = i;
                            }
                        }

                        adapterProperty = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, list);

                        cboProperty.setAdapter(adapterProperty);
                        // Passing false sets the text without starting the dropdown's filtering.
                        cboProperty.setText(lstProperty.get(currentIndex).getPropName(), false);
                        // Stored now so that Save has a property id even if the user never opens
                        // the dropdown.
                        oUnitMember.setPropID(lstProperty.get(currentIndex).getPropID());

                        // The second step of the chain, whose result arrives in the GetUnitsOwned
                        // branch.
                        WSRequest.GetUnitsOwned getUnitsOwned = new WSRequest.GetUnitsOwned(UnitMemberEditActivity.this, AuthenticationToken, lstProperty.get(currentIndex).getPropID());
                        getUnitsOwned.execute();
                    }
                    else if (output.ReturnCode == WSOutput.Code.AuthTokenExpired.getCode()) {
                        // A silent refresh ends in the RefreshToken branch, which restarts the
                        // load chain; otherwise confirming the dialog logs out and closes the
                        // screen.
                        if (isKeepLogin) {
                            WSRequest.RefreshToken refreshToken = new WSRequest.RefreshToken(UnitMemberEditActivity.this, UserLoginEmail, LoginPass, "");
                            refreshToken.execute();
                        }
                        else {
                            VCUtil.showSessionExpired(UnitMemberEditActivity.this);
                        }
                    }
                    else {
                        loadingDialog.dismissDialog();
                        MessageDialog.newInstance(UnitMemberEditActivity.this).showMessageDialog(output.ErrorMessage);
                    }
                }
                else if (output.MethodName.equals("GetUnitsOwned")) {
                    if (output.ReturnCode == WSOutput.Code.Success.getCode()) {
                        lstUnit = output.PropertyList;
                        ArrayList<String> list = new ArrayList<>();

                        for (int i = 0; i < lstUnit.size(); i++) {
                            PropertyUnit oItem = lstUnit.get(i);

                            list.add(oItem.getUnitNo());

                            // Same selection rule as for properties, matched on unitID and falling
                            // back to the default flag and then to index 0.
                            if (unitID != -1) {
                                if (oItem.getUnitID().equals(unitID)) {
                                    currentIndex = i;
                                }
                            }
                            else if (oItem.getIsDefault()) {
                                currentIndex = i;
                            }
                        }

                        adapterUnit = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, list);

                        cboUnit.setAdapter(adapterUnit);
                        cboUnit.setText(lstUnit.get(currentIndex).getUnitNo(), false);
                        oUnitMember.setUnitID(lstUnit.get(currentIndex).getUnitID());
                    }
                    // Runs whether or not the unit request succeeded: add mode, and edit mode once
                    // the member is loaded (a property picked later), end loading here, while edit
                    // mode takes the third step of the chain until then.
                    if (unitMemberID == -1 || unitMemberID.equals(oUnitMember.getUnitResidenceRunID())) {
                        loadingDialog.dismissDialog();
                    } else {
                        WSRequest.GetUnitMember getUnitMember = new WSRequest.GetUnitMember(this, AuthenticationToken, unitMemberID);
                        getUnitMember.execute();
                    }
                }
                else if (output.MethodName.equals("GetUnitMember")) {
                    if (output.ReturnCode == WSOutput.Code.Success.getCode()) {
                        // Replaces the local object, so the prop and unit ids now come from the
                        // server record and not from the dropdown defaults set earlier.
                        oUnitMember = output.UnitMember;

                        cboProperty.setText(oUnitMember.getPropName(), false);
                        cboUnit.setText(oUnitMember.getUnitNo(),false);
                        txtOwnerName.setText(oUnitMember.getOwnerName());
                        txtEmail.setText(oUnitMember.getLoginEmail());
                        txtRelation.setText(oUnitMember.getRelation());
                        txtMobileNo.setText(oUnitMember.getMobileNo());
                        if (oUnitMember.getStatus()) {
                            chkStatus.setChecked(true);
                        }
                        else {
                            chkStatus.setChecked(false);
                        }
                        // A nonzero AccStatus locks property, unit and email, while owner name,
                        // mobile number, relation and status can still be edited.
                        if (oUnitMember.getAccStatus() != 0) {
                            textProperty.setEnabled(false);
                            textUnit.setEnabled(false);
                            textEmail.setEnabled(false);
                        }
                    }
                    else if (output.ReturnCode == WSOutput.Code.AuthTokenExpired.getCode()) {
                        if (isKeepLogin) {
                            WSRequest.RefreshToken refreshToken = new WSRequest.RefreshToken(UnitMemberEditActivity.this, UserLoginEmail, LoginPass, "");
                            refreshToken.execute();
                        }
                        else {
                            VCUtil.showSessionExpired(UnitMemberEditActivity.this);
                        }
                    }
                    // Dismissed after any GetUnitMember result, including an expired token.
                    loadingDialog.dismissDialog();
                }
                else if (output.MethodName.equals("RefreshToken")) {
                    if (output.ReturnCode == WSOutput.Code.Success.getCode()) {
                        // The new token goes into both preferences and the field, so later screens
                        // and the requests that follow here use it.
                        VCSharedPreference.getInstance(UnitMemberEditActivity.this, getString(R.string.pref_name_login_credential)).setString(getString(R.string.pref_key_login_AuthToken), output.ReturnData.toString());
                        AuthenticationToken = output.ReturnData.toString();
                        // Restarts the whole load chain with the new token.
                        WSRequest.GetPropertiesOwned getPropertiesOwned = new WSRequest.GetPropertiesOwned(UnitMemberEditActivity.this, AuthenticationToken, false);
                        getPropertiesOwned.execute();
                    }
                    else {
                        // A failed refresh ends the session as an expired token without keep-login
                        // does.
                        loadingDialog.dismissDialog();
                        VCUtil.showSessionExpired(UnitMemberEditActivity.this);
                    }
                }
                else if (output.MethodName.equals("AddUnitMember")) {
                    loadingDialog.dismissDialog();
                    btnSave.setEnabled(true);
                    if (output.ReturnCode == WSOutput.Code.Success.getCode()) {
                        // The server returns the new id in ReturnData; storing it switches Save to
                        // update mode and gives Remove an id to send.
                        unitMemberID = Long.valueOf(output.ReturnData.toString());
                        oUnitMember.setUnitResidenceRunID(unitMemberID);
                    }
                    MessageDialog messageDialog = MessageDialog.newInstance(UnitMemberEditActivity.this);
                    // output.ErrorMessage is shown after both success and failure, so it carries
                    // the server's result text.
                    messageDialog.showMessageDialog(output.ErrorMessage);
                }
                else if (output.MethodName.equals("UpdateUnitMember")) {
                    loadingDialog.dismissDialog();
                    btnSave.setEnabled(true);
                    MessageDialog messageDialog = MessageDialog.newInstance(UnitMemberEditActivity.this);
                    messageDialog.showMessageDialog(output.ErrorMessage);
                }
                else if (output.MethodName.equals("RemoveUnitMember")) {
                    loadingDialog.dismissDialog();

                    MessageDialog messageDialog = MessageDialog.newInstance(UnitMemberEditActivity.this);
                    // Closes the screen once the result message is acknowledged, whatever the
                    // outcome.
                    messageDialog.setOnConfirmCallbackListener(isConfirm -> {
                        finish();
                    });
                    messageDialog.showMessageDialog(output.ErrorMessage);
                }
            }
            else {
                // With no output at all, the loading and Save-button state is reset so the user
                // can try again.
                loadingDialog.dismissDialog();
                btnSave.setEnabled(true);
                ErrorMessage = getString(R.string.WSRequest_error_empty_data);
                Toast.makeText(this, ErrorMessage, Toast.LENGTH_SHORT).show();
            }
        });

        // Created before the first request below, so the callback branches can always dismiss it.
        loadingDialog = new LoadingDialog(this);

        // Extras: "id" (long) is the member to edit, "pid" (int) and "uid" (long) preselect the
        // dropdowns; each missing key gives -1.
        Bundle data = getIntent().getExtras();
        if (data != null) {
            unitMemberID = data.getLong("id", -1);
            if (unitMemberID != -1) {
                btnRemove.setVisibility(View.VISIBLE);
            }
            propID = data.getInt("pid", -1);
            unitID = data.getLong("uid", -1);
        }

        // Created before the first request, because the GetPropertiesOwned branch writes into it.
        oUnitMember = new UnitMember();

        // The dialog stays up through the whole chain and is dismissed in the GetUnitsOwned branch
        // (add mode) or the GetUnitMember branch (edit mode).
        loadingDialog.startLoadingDialog();
        WSRequest.GetPropertiesOwned getPropertiesOwned = new WSRequest.GetPropertiesOwned(this, AuthenticationToken, false);
        getPropertiesOwned.execute();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();

        // The toolbar's up arrow just closes the screen, without saving.
        if (itemId == android.R.id.home) {
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
