/*
 * Startup router that decides where the app opens. onResume reads the stored auth token. With no
 * token it goes to login; otherwise it sends CheckToken. A valid token opens HomeActivity. An
 * invalid one is refreshed when keep-login is set, and otherwise the user is logged out. Any
 * notification id given to the launcher ("NotID") is passed on to the next screen.
 */
package com.belnorex.community;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.belnorex.community.request.WSOutput;
import com.belnorex.community.request.WSRequest;
import com.belnorex.community.util.DataEncription;
import com.belnorex.community.util.VCSharedPreference;
import com.belnorex.community.util.VCUtil;

public class LauncherScreenActivity extends AppCompatActivity {
    private WSRequest request;
    private String AuthenticationToken;
    private String UserLoginEmail;
    private String LoginPass;
    /**
     * Set from the "NotID" extra when the launcher was opened with extras.
     */
    private String NotificationID = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_launcher_screen);

        if(getIntent().getExtras() != null){
            NotificationID = getIntent().getExtras().getString("NotID");
        }

        // On first run keep-login has never been stored, so it defaults to true.
        if(VCSharedPreference.getInstance(this,getString(R.string.pref_name_login_credential)).getBoolean(getString(R.string.pref_key_keep_Login)) == null){
            VCSharedPreference.getInstance(this,getString(R.string.pref_name_login_credential)).setBoolean(getString(R.string.pref_key_keep_Login), true);
        }

        UserLoginEmail = VCSharedPreference.getInstance(this,getString(R.string.pref_name_login_credential)).getString(getString(R.string.pref_key_login_credential_id));

        try {
            DataEncription.getInstance();
            // If decryption throws, only the stack trace is printed.
            LoginPass = DataEncription.decryptData(VCSharedPreference.getInstance(this,getString(R.string.pref_name_login_credential)).getString(getString(R.string.pref_key_login_credential_pass)));
        } catch (Exception e) {
            e.printStackTrace();
        }

        request = new WSRequest();
        request.setOnCallbackListener(output -> {
            if(output != null){
                // A successful check goes straight to home, and finish() keeps the launcher out of
                // the back stack.
                if(output.MethodName.equals("CheckToken")){
                    if(output.ReturnCode == WSOutput.Code.Success.getCode()){
                        Intent intent = new Intent(this, HomeActivity.class);
                        if(NotificationID != null){ intent.putExtra("NotID",NotificationID); }
                        startActivity(intent);
                        finish();
                    }else{
                        // The stored keep-login flag is read again here, not cached, so the value
                        // written in onCreate is the one that counts.
                        if(VCSharedPreference.getInstance(this,getString(R.string.pref_name_login_credential)).getBoolean(getString(R.string.pref_key_keep_Login))){
                            try{
                                String userName = VCSharedPreference.getInstance(this,getString(R.string.pref_name_login_credential)).getString(getString(R.string.pref_key_login_credential_id));
                                DataEncription.getInstance();
                                // The refresh credential is SHA-1 of the email followed by the
                                // decrypted password, the same form used at login.
                                String password = DataEncription.GenerateSHA1Hash(userName + DataEncription.decryptData(VCSharedPreference.getInstance(this,getString(R.string.pref_name_login_credential)).getString(getString(R.string.pref_key_login_credential_pass))));
                                new WSRequest.RefreshToken(this, userName, password, "").execute();
                            }catch(Exception ex){
                                ex.printStackTrace();
                                // If the stored credentials cannot be decrypted or hashed, the
                                // user is logged out.
                                VCUtil.logoutApplication(this, NotificationID);
                                finish();
                            }
                        }else{
                            VCUtil.logoutApplication(this, NotificationID);
                            finish();
                        }
                    }
                }else if(output.MethodName.equals("RefreshToken")) {
                    if(output.ReturnCode == WSOutput.Code.Success.getCode()){
                        // The refreshed token is stored before home opens, so the next screens
                        // find it.
                        VCSharedPreference.getInstance(LauncherScreenActivity.this,getString(R.string.pref_name_login_credential)).setString(getString(R.string.pref_key_login_AuthToken),output.ReturnData.toString());
                        Intent intent = new Intent(LauncherScreenActivity.this, HomeActivity.class);
                        if (NotificationID != null) {
                            intent.putExtra("NotID", NotificationID);
                        }
                        startActivity(intent);
                        finish();
                    }else{
                        VCUtil.logoutApplication(LauncherScreenActivity.this, NotificationID);
                        finish();
                    }
                }
            } else {
                // An empty callback result sends the user to login, and the notification id is not
                // passed on.
                startActivity(new Intent(LauncherScreenActivity.this, LoginActivity.class));
                finish();
            }
        });
    }

    @Override
    protected void onResume() {
        // The token is read again on every resume, so a token stored while this screen was in the
        // background is picked up.
        AuthenticationToken = VCSharedPreference.getInstance(this,getString(R.string.pref_name_login_credential)).getString(getString(R.string.pref_key_login_AuthToken));
        if (!AuthenticationToken.equals("")){
            new WSRequest.CheckToken(this, AuthenticationToken).execute();
        }else{
            Intent intent = new Intent(this, LoginActivity.class);
            if(NotificationID != null){ intent.putExtra("NotID",NotificationID); }
            startActivity(intent);
            finish();
        }
        // super.onResume runs after the routing decision.
        super.onResume();
    }
}
