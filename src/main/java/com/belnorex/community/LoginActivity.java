/*
 * Sign-in screen. It validates the email and password fields and sends GetToken with the email and
 * a SHA-1 hash of email plus password. On success it stores the email, the encrypted password, the
 * token and a "previous email" used to prefill the form later. It then asks the server for its
 * stored push token with GetFirebaseToken. GetCurrentFirebaseToken compares that token with the
 * device's Firebase instance token, sends UpdateFirebaseToken when they differ, and opens
 * HomeActivity. The loading dialog and web-service callback are created in onResume, so they exist
 * before any button can be pressed.
 */
package com.belnorex.community;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.textfield.TextInputLayout;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.belnorex.community.dialog.LoadingDialog;
import com.belnorex.community.dialog.MessageDialog;
import com.belnorex.community.request.WSOutput;
import com.belnorex.community.request.WSRequest;
import com.belnorex.community.util.ClickSpan;
import com.belnorex.community.util.DataEncription;
import com.belnorex.community.util.VCSharedPreference;
import com.belnorex.community.util.VCUtil;

import java.io.UnsupportedEncodingException;
import java.security.NoSuchAlgorithmException;

public class LoginActivity extends AppCompatActivity {
    private WSRequest request;
    private LoadingDialog loadingDialog;
    private EditText txtEmail;
    private TextInputLayout textEmail;
    private EditText txtPassword;
    private TextInputLayout textPassword;
    /**
     * A notification id passed in from the launcher, forwarded to HomeActivity after sign-in.
     */
    private String NotificationID = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        if(getIntent().getExtras() != null){
            NotificationID = getIntent().getExtras().getString("NotID");
        }

        textEmail = findViewById(R.id.txtEmail);
        txtEmail = textEmail.getEditText();
        // Typing in the field clears any validation error shown on it; the password field gets the
        // same watcher below.
        txtEmail.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if(textEmail.getError() != null){
                    textEmail.setError(null);
                }
            }
            @Override
            public void afterTextChanged(Editable s) { }
        });

        textPassword = findViewById(R.id.txtPassword);
        txtPassword = textPassword.getEditText();
        txtPassword.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if(textPassword.getError() != null){
                    textPassword.setError(null);
                }
            }
            @Override
            public void afterTextChanged(Editable s) { }
        });

        // This separate "previous email" key prefills the form, and focus moves to the password.
        String txtPrevEmail = VCSharedPreference.getInstance(this,getString(R.string.pref_name_login_credential)).getString(getString(R.string.pref_key_login_prev_credential_id));
        if(txtPrevEmail != null && !txtPrevEmail.equals("")){
            txtEmail.setText(txtPrevEmail);
            txtPassword.requestFocus();
        }

        Button btnForgetPass = findViewById(R.id.btnForgetPassword);
        btnForgetPass.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(LoginActivity.this, ForgetPasswordActivity.class));
            }
        });

        Button btnLogin = findViewById(R.id.btnLogin);
        btnLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // All checks run before isValid is tested, so the email and password errors can
                // show at the same time.
                Boolean isValid = true;

                if(VCUtil.isNullOrEmpty(txtEmail.getText().toString())){
                    isValid = false;
                    textEmail.setError(getResources().getString(R.string.login_error_empty_email));
                }else if(!VCUtil.validateEmailAddress(txtEmail.getText().toString())){
                    isValid = false;
                    textEmail.setError(getResources().getString(R.string.login_error_invalid_email));
                }

                if(VCUtil.isNullOrEmpty(txtPassword.getText().toString())){
                    isValid = false;
                    textPassword.setError(getResources().getString(R.string.login_error_empty_password));
                }

                if(isValid){
                    try {
                        String eMail = txtEmail.getText().toString();
                        String pass = DataEncription.GenerateSHA1Hash(txtEmail.getText().toString() + txtPassword.getText().toString());
                        // loadingDialog is created in onResume, which always runs before the user
                        // can tap this button.
                        loadingDialog.startLoadingDialog();
                        new WSRequest.GetToken(LoginActivity.this, eMail, pass).execute();
                    } catch (NoSuchAlgorithmException e) {
                        e.printStackTrace();
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                }
            }
        });

        TextView txtAgreement = findViewById(R.id.txtAgreement);
        // Makes the given phrase inside the agreement text a link that opens the license agreement
        // page in WebActivity.
        ClickSpan.clickify(txtAgreement, getString(R.string.label_login_clickable_eula), () -> {
            Intent intent = new Intent(this, WebActivity.class);
            intent.putExtra("url", getString(R.string.web_server_domain) + "/VaultCommunity/EULA.aspx");
            // A single space is passed as the page title.
            intent.putExtra("title", " ");
            startActivity(intent);
        });
        ClickSpan.clickify(txtAgreement, getString(R.string.label_login_clickable_privacy), () -> {
            Intent intent = new Intent(this, WebActivity.class);
            intent.putExtra("url",getString(R.string.web_server_domain) + "/VaultCommunity/PrivacyPolicy.aspx");
            intent.putExtra("title", " ");
            startActivity(intent);
        });
    }

    @Override
    public void onResume(){
        super.onResume();
        // The dialog and callback are rebuilt on every resume; the callback dismisses the dialog
        // for each result it receives.
        loadingDialog = new LoadingDialog(this);
        request = new WSRequest();
        request.setOnCallbackListener(new WSRequest.OnCallbackListener() {
            @Override
            public void onCallback(WSOutput output) {
                loadingDialog.dismissDialog();
                if(output != null){
                    if(output.MethodName.equals("GetToken")){
                        if(output.ReturnCode == WSOutput.Code.Success.getCode()){

                            String encryptedPass = "";
                            try{
                                DataEncription.getInstance();
                                // The plain password is stored encrypted. The launcher and invoice
                                // screens later decrypt it and rebuild the email-plus-password
                                // hash for RefreshToken.
                                encryptedPass = DataEncription.encryptData(txtPassword.getText().toString());
                            }catch (Exception e){
                                e.printStackTrace();
                            }

                            // The stored email and password are the ones the other screens use to
                            // refresh the token.
                            VCSharedPreference.getInstance(LoginActivity.this,getString(R.string.pref_name_login_credential)).setString(getString(R.string.pref_key_login_credential_id),txtEmail.getText().toString());
                            VCSharedPreference.getInstance(LoginActivity.this,getString(R.string.pref_name_login_credential)).setString(getString(R.string.pref_key_login_credential_pass),encryptedPass);
                            VCSharedPreference.getInstance(LoginActivity.this,getString(R.string.pref_name_login_credential)).setString(getString(R.string.pref_key_login_AuthToken),output.ReturnData.toString());
                            VCSharedPreference.getInstance(LoginActivity.this,getString(R.string.pref_name_login_credential)).setString(getString(R.string.pref_key_login_prev_credential_id),txtEmail.getText().toString());

                            // Its result comes back through the GetFirebaseToken branch, which
                            // continues the sign-in.
                            new WSRequest.GetFirebaseToken(LoginActivity.this, txtEmail.getText().toString()).execute();
                        }else{
                            MessageDialog dialog = MessageDialog.newInstance(LoginActivity.this);
                            // Any GetToken return code other than success shows the wrong email or
                            // password message.
                            dialog.showMessageDialog(R.string.login_error_wrong_email_pass);
                        }
                    }else if(output.MethodName.equals("GetFirebaseToken")){
                        // ReturnData is taken to be the push token the server has for this user
                        // and may be null.
                        GetCurrentFirebaseToken(output.ReturnData);
                    }
                }else{
                    Toast.makeText(LoginActivity.this, getString(R.string.WSRequest_error_empty_data),Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Back closes the screen instead of returning to the activity that started it.
     */
    @Override
    public void onBackPressed() {
        finish();
    }

    /**
     * Reads the device's Firebase instance token asynchronously and finishes the sign-in in its
     * completion callback.
     */
    private void GetCurrentFirebaseToken(Object FirebaseServerToken){
        FirebaseInstanceId.getInstance().getInstanceId().addOnCompleteListener(new OnCompleteListener<InstanceIdResult>() {
            @Override
            public void onComplete(Task<InstanceIdResult> task) {
                if (!task.isSuccessful()) {
                    // A failed lookup is only logged; the sign-in still continues below.
                    Log.w("Firebase", "getInstanceID failed");
                }

                // Get new Instance ID token; without one the sign-in still goes on to home
                String token = task.isSuccessful() ? task.getResult().getToken() : null;

                // Send the device token to the server when it has none or a different one
                if(token != null && (FirebaseServerToken == null || !token.equals(FirebaseServerToken.toString()))){
                    String tUserName = VCSharedPreference.getInstance(LoginActivity.this,getString(R.string.pref_name_login_credential)).getString(getString(R.string.pref_key_login_credential_id));
                    // The callback has no branch for UpdateFirebaseToken, so its result is not
                    // handled on this screen.
                    new WSRequest.UpdateFirebaseToken(LoginActivity.this, tUserName, token).execute();
                }

                // Home opens whether or not a token update was sent, carrying the notification id
                // if one came in.
                Intent intent = new Intent(LoginActivity.this, HomeActivity.class);
                if(NotificationID != null){ intent.putExtra("NotID",NotificationID); }
                startActivity(intent);
                finish();
            }
        });
    }
}
