/*
 * Asks for an email, checks it locally, and sends a password recovery request whose reply message
 * is shown in a dialog. Tapping Next validates the field, shows an error on the input layout if it
 * fails, and otherwise starts the loading dialog and the PasswordRecovery request. Any edit to the
 * field clears a shown error. The callback closes the loading dialog and shows either the server's
 * message or a toast when no data came back.
 */
package com.belnorex.community;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.textfield.TextInputLayout;
import com.belnorex.community.dialog.LoadingDialog;
import com.belnorex.community.dialog.MessageDialog;
import com.belnorex.community.request.WSOutput;
import com.belnorex.community.request.WSRequest;
import com.belnorex.community.util.VCUtil;

public class ForgetPasswordActivity extends AppCompatActivity {

    /**
     * Created in onCreate before the button listener, so a click can always start it.
     */
    private LoadingDialog loadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forget_password);

        // Toolbar
        setSupportActionBar(findViewById(R.id.toolbar));
        // The toolbar keeps its home arrow but shows no title text.
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        // Initialize
        loadingDialog = new LoadingDialog(this);
        TextInputLayout textEmail = findViewById(R.id.txtEmail);
        EditText txtEmail = textEmail.getEditText();
        txtEmail.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Clearing on any keystroke removes a stale message as soon as the user starts
                // correcting the address.
                if (textEmail.getError() != null) {
                    textEmail.setError(null);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        Button btnNext = findViewById(R.id.btnNext);
        btnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Boolean isValid = true;

                // The empty check runs first, so the invalid-format message appears only for
                // non-empty text.
                if (VCUtil.isNullOrEmpty(txtEmail.getText().toString())) {
                    textEmail.setError(getResources().getString(R.string.error_forget_password_empty_email));
                    isValid = false;
                } else if (!VCUtil.validateEmailAddress(txtEmail.getText().toString())) {
                    textEmail.setError(getResources().getString(R.string.error_forget_password_invalid_email));
                    isValid = false;
                }

                // Nothing is sent while an error is shown, and the loading dialog starts only for
                // a valid address.
                if (isValid) {
                    loadingDialog.startLoadingDialog();

                    // The email is sent exactly as typed, without trimming.
                    new WSRequest.PasswordRecovery(ForgetPasswordActivity.this, txtEmail.getText().toString()).execute();
                }
            }
        });

        WSRequest request = new WSRequest();
        request.setOnCallbackListener(new WSRequest.OnCallbackListener() {
            @Override
            public void onCallback(WSOutput output) {
                // The loading dialog closes for every result, whether or not it carries data.
                if (loadingDialog != null)
                    loadingDialog.dismissDialog();

                if (output != null) {
                    if (output.MethodName.equals("PasswordRecovery")) {
                        MessageDialog msgDialog = MessageDialog.newInstance(ForgetPasswordActivity.this);
                        // The server's message is shown whatever the return code, so success and
                        // failure both arrive through this dialog.
                        msgDialog.showMessageDialog(output.ErrorMessage);
                    }
                } else {
                    Toast.makeText(ForgetPasswordActivity.this, ForgetPasswordActivity.this.getString(R.string.WSRequest_error_empty_data), Toast.LENGTH_SHORT).show();
                }
            }
        });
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
}
