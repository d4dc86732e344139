/*
 * Checks the sign-in screen: a successful sign-in, the preferences it stores, the name shown on
 * the home screen and the push token sent to the server, then the form's field checks and a wrong
 * password.
 */
package com.belnorex.community;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.belnorex.community.request.WSOutput;
import com.belnorex.community.request.WSRequest;
import com.belnorex.community.util.DataEncription;
import com.google.android.material.textfield.TextInputLayout;
import com.google.firebase.iid.FirebaseInstanceId;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SignInTest {

    @Test
    public void rightPasswordStoresCredentialsAndTokenSendsPushTokenAndOpensHomeWithTheResidentsName() throws Exception {
        // AppHost.signIn goes through the login screen and returns the home activity it opens.
        HomeActivity home = AppHost.signIn();
        assertEquals("Aina Rahman", AppHost.text(home, R.id.lblName));
        assertEquals(AppHost.EMAIL, AppHost.pref(R.string.pref_key_login_credential_id));
        // The password is stored encrypted; decryptData gives it back.
        assertEquals(AppHost.PASSWORD, DataEncription.decryptData(AppHost.pref(R.string.pref_key_login_credential_pass)));
        // The dashboard's name came with this token
        assertFalse(AppHost.pref(R.string.pref_key_login_AuthToken).isEmpty());

        // The device's push token reached the server
        WSOutput[] firebase = new WSOutput[1];
        // The listener is set before the task runs so its reply is caught.
        new WSRequest().setOnCallbackListener(output -> firebase[0] = output);
        new WSRequest.GetFirebaseToken(home, AppHost.EMAIL).execute();
        AppHost.idleUntil(() -> firebase[0] != null);
        String deviceToken = FirebaseInstanceId.getInstance().getInstanceId().getResult().getToken();
        // The server's answer returns the same token the device reports.
        assertEquals(deviceToken, firebase[0].ReturnData.toString());

        // The next sign-in starts with this email
        LoginActivity next = AppHost.launch(LoginActivity.class, new Intent());
        // A new login screen starts with the email from the last sign-in.
        assertEquals(AppHost.EMAIL, ((TextInputLayout) next.findViewById(R.id.txtEmail)).getEditText().getText().toString());
    }

    @Test
    public void formChecksAndWrongPassword() {
        LoginActivity login = AppHost.launch(LoginActivity.class, new Intent());
        // An empty form flags both fields at once.
        login.findViewById(R.id.btnLogin).performClick();
        assertEquals(login.getString(R.string.login_error_empty_email), error(login, R.id.txtEmail));
        assertEquals(login.getString(R.string.login_error_empty_password), error(login, R.id.txtPassword));

        AppHost.type(login, R.id.txtEmail, "resident1@example");
        AppHost.type(login, R.id.txtPassword, AppHost.PASSWORD);
        login.findViewById(R.id.btnLogin).performClick();
        // An address with no dot after the @ is rejected, while the password error is cleared.
        assertEquals(login.getString(R.string.login_error_invalid_email), error(login, R.id.txtEmail));
        assertNull(error(login, R.id.txtPassword));

        AppHost.type(login, R.id.txtEmail, AppHost.EMAIL);
        AppHost.type(login, R.id.txtPassword, "Passw0rd?");
        login.findViewById(R.id.btnLogin).performClick();
        AppHost.awaitDialog(login.getString(R.string.login_error_wrong_email_pass));
        // A wrong password stores no token, keeps the login screen open and starts no other
        // activity.
        assertTrue(AppHost.pref(R.string.pref_key_login_AuthToken).isEmpty());
        assertFalse(login.isFinishing());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    private static String error(LoginActivity login, int tilId) {
        // Gives null when the field has no error, so assertNull can check it.
        CharSequence error = ((TextInputLayout) login.findViewById(tilId)).getError();
        return error == null ? null : error.toString();
    }
}
