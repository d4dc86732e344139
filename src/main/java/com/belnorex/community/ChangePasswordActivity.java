/*
 * Lets a logged-in user set a new password. At creation it loads the saved auth token and login
 * details from the credential preference store, wires both password fields to clear their error as
 * soon as the user types, and registers a result listener. Tapping submit validates the fields
 * and, if both checks pass, sends the token and new password through WSRequest.ChangePassword. The
 * reply comes back to the listener, which shows its message in a dialog, or a toast when no output
 * arrives. The toolbar's home item closes the screen.
 */
package com.belnorex.community;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.textfield.TextInputLayout;
import com.belnorex.community.dialog.MessageDialog;
import com.belnorex.community.request.WSOutput;
import com.belnorex.community.request.WSRequest;
import com.belnorex.community.util.VCSharedPreference;
import com.belnorex.community.util.VCUtil;

public class ChangePasswordActivity extends AppCompatActivity
{
    /**
     * Both strings are filled from the login-credential preference store in onCreate; only the
     * token is sent with the change request.
     */
    private String AuthenticationToken, UserLoginEmail;
    private Boolean isKeepLogin;

    public ChangePasswordActivity()
    {
        super();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_password);
        // The three reads use the same named preference file, with both the file name and the keys
        // held in string resources.
        this.AuthenticationToken = VCSharedPreference.getInstance(this, this.getString(R.string.pref_name_login_credential)).getString(this.getString(R.string.pref_key_login_AuthToken));
        this.UserLoginEmail = VCSharedPreference.getInstance(this, this.getString(R.string.pref_name_login_credential)).getString(this.getString(R.string.pref_key_login_credential_id));
        this.isKeepLogin = VCSharedPreference.getInstance(this, this.getString(R.string.pref_name_login_credential)).getBoolean(this.getString(R.string.pref_key_keep_Login));
        // Making the layout's toolbar the action bar is what routes its home/up press to
        // onOptionsItemSelected; its title is hidden right after.
        this.setSupportActionBar(findViewById(R.id.toolbar));
        this.getSupportActionBar().setDisplayShowTitleEnabled(false);
        final TextInputLayout textNewPass = findViewById(R.id.txtNewPass);
        final EditText txtNewPass = textNewPass.getEditText();
        txtNewPass.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
                // Typing clears any error left by the last submit, so a stale message does not
                // linger while the value is corrected; the null check avoids resetting the layout
                // on every keystroke.
                if (textNewPass.getError() != null)
                {
                    textNewPass.setError(null);
                }
            }

            @Override
            public void afterTextChanged(Editable s)
            {

            }
        });
        final TextInputLayout textConfirmPass = findViewById(R.id.txtConfirmPass);
        final EditText txtConfirmPass = textConfirmPass.getEditText();
        txtConfirmPass.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
                // Same clearing rule as the new-password field, here for the mismatch error.
                if (textConfirmPass.getError() != null)
                {
                    textConfirmPass.setError(null);
                }
            }

            @Override
            public void afterTextChanged(Editable s)
            {

            }
        });
        findViewById(R.id.btnSubmit).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Both checks run even when the first fails, so one tap can flag both fields. For
                // example, an empty new password with confirmation "x" marks both fields, while
                // two empty fields pass the equality check and show only the empty-password error.
                Boolean submit = true;
                if (VCUtil.isNullOrEmpty(txtNewPass.getText().toString()))
                {
                    submit = false;
                    textNewPass.setError(ChangePasswordActivity.this.getString(R.string.error_change_password_empty_new_password));
                }
                if (!txtConfirmPass.getText().toString().equals(txtNewPass.getText().toString()))
                {
                    submit = false;
                    textConfirmPass.setError(ChangePasswordActivity.this.getString(R.string.error_change_password_missmatch_confirm_password));
                }
                if (submit)
                {
                    // The request is only started here; its reply is handled by the callback
                    // registered below.
                    new WSRequest.ChangePassword(ChangePasswordActivity.this, AuthenticationToken, txtNewPass.getText().toString()).execute();
                }
            }
        });
        // The listener is registered on a newly created WSRequest, not on the one built at submit
        // time, and replies are filtered by MethodName.
        new WSRequest().setOnCallbackListener(new WSRequest.OnCallbackListener()
        {
            @Override
            public void onCallback(WSOutput output)
            {
                if (output != null)
                {
                    if (output.MethodName.equals("ChangePassword"))
                    {
                        // The reply's ErrorMessage is shown as-is for any ChangePassword result;
                        // replies with other method names are ignored.
                        MessageDialog.newInstance(ChangePasswordActivity.this).showMessageDialog(output.ErrorMessage);
                    }
                }
                else
                {
                    // A null output means no data came back, and it is reported with a short toast
                    // instead of a dialog.
                    Toast.makeText(ChangePasswordActivity.this, ChangePasswordActivity.this.getString(R.string.WSRequest_error_empty_data), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // The action bar's home/up item closes the screen; any other item is left to the default
        // handling.
        switch (item.getItemId())
        {
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
