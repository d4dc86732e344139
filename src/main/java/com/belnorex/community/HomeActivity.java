/*
 * Hosts the four home screens (dashboard, inbox, history, profile) in one container and switches
 * between them from a bottom navigation bar by hiding and showing them, never replacing them. Each
 * ordinary resume installs one web-service callback that routes every response by its MethodName,
 * and starts a load chain: total property count, then owned properties, then the dashboard's
 * login-name request, whose reply fills the dashboard and closes the loading dialog. Any
 * expired-token reply goes through checkKeepLogin, which either requests a new token with the
 * stored credentials (a refused refresh ends the session) or ends the session. The activity
 * keeps the token, property count and property and unit ids, and hands them to the fragments.
 */
package com.belnorex.community;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.material.transition.MaterialSharedAxis;
import com.belnorex.community.dialog.LoadingDialog;
import com.belnorex.community.dialog.MessageDialog;
import com.belnorex.community.request.WSOutput;
import com.belnorex.community.request.WSRequest;
import com.belnorex.community.util.DataEncription;
import com.belnorex.community.util.VCSharedPreference;
import com.belnorex.community.util.VCUtil;
import com.belnorex.community.util.model.PropertyUnit;

import java.util.ArrayList;

public class HomeActivity extends AppCompatActivity {

    /**
     * The fragment currently visible; getFragmentAnimation compares against it to pick a
     * direction, so each tab case reassigns it only after both transitions are set.
     */
    private Fragment fragmentActive;
    private HomeDashboardFragment fragmentDashboard;
    private HomeInboxFragment fragmentInbox;
    private HomeHistoryFragment fragmentHistory;
    private HomeProfileFragment fragmentProfile;
    private WSRequest request;
    /**
     * refreshTokenMethod holds the MethodName that hit an expired token (GetTotalPropertyCount for
     * any step of the load chain), so the RefreshToken branch can decide whether to restart the
     * chain; an expired list does not overwrite a restart that is still pending. LoginPass holds
     * the hash sent with RefreshToken.
     */
    private String AuthenticationToken,refreshTokenMethod,UserLoginEmail,LoginPass;
    private LoadingDialog dialog;
    /**
     * Filled by the GetTotalPropertyCount and GetPropertiesOwned replies; propID and unitID are
     * set only when exactly one property comes back, so they stay null until then.
     */
    private Integer propertyCount,propID;
    private Long unitID;
    private Boolean isKeepLogin;
    private Bundle extra;

    /**
     * Shared by every add, hide and show transaction below.
     */
    final FragmentManager fm = getSupportFragmentManager();

    static {
        // Static block, so vector drawables from resources are enabled once when the class loads,
        // before any instance inflates its layout.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);

        AuthenticationToken = VCSharedPreference.getInstance(this, getString(R.string.pref_name_login_credential)).getString(getString(R.string.pref_key_login_AuthToken));
        UserLoginEmail=VCSharedPreference.getInstance(this, getString(R.string.pref_name_login_credential)).getString(getString(R.string.pref_key_login_credential_id));
        try {
            String encPass=VCSharedPreference.getInstance(this, getString(R.string.pref_name_login_credential)).getString(getString(R.string.pref_key_login_credential_pass));
            DataEncription.getInstance();
            LoginPass = DataEncription.GenerateSHA1Hash(UserLoginEmail + DataEncription.decryptData(encPass));
        } catch (Exception e) {
            e.printStackTrace();
        }

        isKeepLogin = VCSharedPreference.getInstance(this, getString(R.string.pref_name_login_credential)).getBoolean(getString(R.string.pref_key_keep_Login));
        dialog = new LoadingDialog(HomeActivity.this);

        fragmentDashboard = HomeDashboardFragment.newInstance();
        fragmentInbox = HomeInboxFragment.newInstance();
        fragmentHistory = HomeHistoryFragment.newInstance();
        fragmentProfile = HomeProfileFragment.newInstance();

        // All four fragments are added once and three are hidden at once, so later tab switches
        // only toggle visibility and each fragment keeps its views; the dashboard is added last
        // and left shown.
        fragmentActive = fragmentDashboard;
        fm.beginTransaction().add(R.id.fragment_container, fragmentProfile, "4").hide(fragmentProfile).commit();
        fm.beginTransaction().add(R.id.fragment_container, fragmentHistory, "3").hide(fragmentHistory).commit();
        fm.beginTransaction().add(R.id.fragment_container, fragmentInbox, "2").hide(fragmentInbox).commit();
        fm.beginTransaction().add(R.id.fragment_container, fragmentDashboard, "1").commit();

        BottomNavigationView bottomNavigationView = findViewById(R.id.bottomnavigation);
        // Each case sets enter transitions on the target and on the outgoing fragment, hides every
        // other fragment, then hides the active one and shows the target in one transaction.
        bottomNavigationView.setOnItemSelectedListener(item -> {
            switch (item.getItemId()) {
                case R.id.action_home:
                    fragmentDashboard.setEnterTransition(getFragmentAnimation(item.getItemId(), false));
                    fragmentActive.setEnterTransition(getFragmentAnimation(item.getItemId(), true));

                    fm.beginTransaction().hide(fragmentProfile).commit();
                    fm.beginTransaction().hide(fragmentHistory).commit();
                    fm.beginTransaction().hide(fragmentInbox).commit();
                    fm.beginTransaction().hide(fragmentActive).show(fragmentDashboard).commit();
                    fragmentActive = fragmentDashboard;
                    // Selecting home again re-requests the login name, and its reply refreshes the
                    // dashboard's label and cached counts.
                    fragmentDashboard.callWebService();
                    return true;
                case R.id.action_inbox:
                    fragmentInbox.setEnterTransition(getFragmentAnimation(item.getItemId(), false));
                    fragmentActive.setEnterTransition(getFragmentAnimation(item.getItemId(), true));

                    fm.beginTransaction().hide(fragmentProfile).commit();
                    fm.beginTransaction().hide(fragmentHistory).commit();
                    fm.beginTransaction().hide(fragmentDashboard).commit();
                    fm.beginTransaction().hide(fragmentActive).show(fragmentInbox).commit();
                    fragmentActive = fragmentInbox;
                    return true;
                case R.id.action_history:
                    fragmentHistory.setEnterTransition(getFragmentAnimation(item.getItemId(), false));
                    fragmentActive.setEnterTransition(getFragmentAnimation(item.getItemId(), true));

                    fm.beginTransaction().hide(fragmentProfile).commit();
                    fm.beginTransaction().hide(fragmentInbox).commit();
                    fm.beginTransaction().hide(fragmentDashboard).commit();
                    fm.beginTransaction().hide(fragmentActive).show(fragmentHistory).commit();
                    fragmentActive = fragmentHistory;
                    return true;
                case R.id.action_profile:
                    fragmentProfile.setEnterTransition(getFragmentAnimation(item.getItemId(), false));
                    fragmentActive.setEnterTransition(getFragmentAnimation(item.getItemId(), true));

                    fm.beginTransaction().hide(fragmentHistory).commit();
                    fm.beginTransaction().hide(fragmentInbox).commit();
                    fm.beginTransaction().hide(fragmentDashboard).commit();
                    fm.beginTransaction().hide(fragmentActive).show(fragmentProfile).commit();
                    fragmentActive = fragmentProfile;
                    // The profile gets the cached values, which are still null if the property
                    // lookup has not returned or found other than one property.
                    fragmentProfile.loadProfileContent(propertyCount,propID,unitID);
                    return true;
            }
            // Unknown item ids still return true, so the bar marks the item selected.
            return true;
        });
        // Kept for onResume; a launch from a notification carries "NotID".
        extra = getIntent().getExtras();
        request = new WSRequest();
    }

    @Override
    public void onResume() {
        super.onResume();

        // A notification launch opens that notification's detail instead of loading; extra is then
        // cleared so the next resume runs the normal load chain.
        if (extra != null) {
            Integer notificationID = Integer.valueOf(extra.getString("NotID"));

            if (notificationID != null) {
                fragmentInbox.refreshListStatus();
                Intent i = new Intent(this, InboxDetailActivity.class);
                i.putExtra("id" ,notificationID);
                startActivity(i);

                extra = null;
            }
        } else {
            // One listener serves every request made from this activity and its fragments;
            // branches match the MethodName of the reply.
            request.setOnCallbackListener(output -> {
                if (output != null) {

                    // First step of the chain: the count is stored, then owned properties are
                    // requested with the same token.
                    if (output.MethodName.equals("GetTotalPropertyCount")) {
                        if (output.ReturnCode == WSOutput.Code.Success.getCode()) {
                            propertyCount = Integer.valueOf(output.ReturnData.toString());
                            new WSRequest.GetPropertiesOwned(HomeActivity.this, AuthenticationToken, true).execute();
                        } else if (output.ReturnCode == WSOutput.Code.AuthTokenExpired.getCode()) {
                            // Records which request failed so the refresh reply knows what to
                            // redo.
                            refreshTokenMethod = output.MethodName;
                            checkKeepLogin();
                        } else {
                            dialog.dismissDialog();
                            MessageDialog.newInstance(HomeActivity.this).showMessageDialog(output.ErrorMessage);
                        }
                    } else if (output.MethodName.equals("RefreshToken")) {
                        if(output.ReturnCode==WSOutput.Code.Success.getCode()) {
                            // The new token is saved to preferences and to the field; list
                            // requests from the inbox and history are not re-sent, while any other
                            // method, including GetTotalPropertyCount, restarts the chain.
                            VCSharedPreference.getInstance(this, getString(R.string.pref_name_login_credential)).setString(getString(R.string.pref_key_login_AuthToken), output.ReturnData.toString());
                            AuthenticationToken = output.ReturnData.toString();

                            switch (refreshTokenMethod) {
                                case "GetInviteHistoryList":
                                case "GetNotificationList":
                                case "GetPreregisterHistoryList":
                                case "RefreshToken":
                                    break;
                                default:
                                    new WSRequest.GetTotalPropertyCount(HomeActivity.this, AuthenticationToken).execute();
                                    // The chain has restarted; refreshes still on their way were
                                    // asked for by the lists, so their replies leave it alone.
                                    refreshTokenMethod = output.MethodName;
                                    break;
                            }
                        } else {
                            // The stored credentials were refused, so the session ends as it does
                            // without keep-login.
                            dialog.dismissDialog();
                            VCUtil.showSessionExpired(HomeActivity.this);
                        }
                    }  else if (output.MethodName.equals("GetPropertiesOwned")) {
                        if (output.ReturnCode == WSOutput.Code.Success.getCode()) {
                            ArrayList<PropertyUnit> PropertyList = output.PropertyList;
                            // With zero or several properties the ids keep their earlier values,
                            // so billing falls back to the property list.
                            if (PropertyList.size() == 1) {
                                propID = PropertyList.get(0).getPropID();
                                unitID = PropertyList.get(0).getUnitID();
                            }
                            // Second step: the dashboard's login-name request, whose reply lands
                            // in the GetLoginName branch below.
                            fragmentDashboard.callWebService();
                        } else if (output.ReturnCode == WSOutput.Code.NoRecordFound.getCode()) {
                            fragmentDashboard.callWebService();
                        } else if (output.ReturnCode == WSOutput.Code.AuthTokenExpired.getCode()) {
                            // A later step records the chain's first, so the refresh restarts it.
                            refreshTokenMethod = "GetTotalPropertyCount";
                            checkKeepLogin();
                        } else {
                            dialog.dismissDialog();
                            MessageDialog.newInstance(HomeActivity.this).showMessageDialog(output.ErrorMessage);
                        }
                    } else if (output.MethodName.equals("GetLoginName")) {
                        // Last step of the chain, so it closes the loading dialog opened in
                        // onResume before pushing the cached values and name into the dashboard.
                        dialog.dismissDialog();
                        if (output.ReturnCode == WSOutput.Code.Success.getCode()) {
                            fragmentDashboard.loadDashboardContent(propertyCount,propID,unitID,output.ReturnData.toString());
                        } else if (output.ReturnCode == WSOutput.Code.AuthTokenExpired.getCode()) {
                            refreshTokenMethod = "GetTotalPropertyCount";
                            checkKeepLogin();
                        }
                    } else if (output.MethodName.equals("SendAlarm")) {
                        // Shows the server's ErrorMessage for every return code.
                        MessageDialog messageDialog = MessageDialog.newInstance(HomeActivity.this);
                        messageDialog.showMessageDialog(output.ErrorMessage);
                    } else if (output.MethodName.equals("GetNotificationList")) {
                        if (output.ReturnCode == WSOutput.Code.Success.getCode()) {
                            fragmentInbox.loadNotificationContent(output.NotificationList);
                        } else if (output.ReturnCode == WSOutput.Code.NoRecordFound.getCode()) {
                            // NoRecordFound passes null instead of a list.
                            fragmentInbox.loadNotificationContent(null);
                        } else if (output.ReturnCode == WSOutput.Code.AuthTokenExpired.getCode()) {
                            if (!"GetTotalPropertyCount".equals(refreshTokenMethod))
                                refreshTokenMethod = output.MethodName;
                            checkKeepLogin();
                        }
                    } else if (output.MethodName.equals("GetInviteHistoryList")) {
                        if (output.ReturnCode == WSOutput.Code.Success.getCode()) {
                            // true targets the invite tab, false the preregister tab.
                            fragmentHistory.loadHistoryContent(output.VisitorHistoryList,true);
                        } else if (output.ReturnCode == WSOutput.Code.NoRecordFound.getCode()) {
                            fragmentHistory.loadHistoryContent(null,true);
                        } else if (output.ReturnCode == WSOutput.Code.AuthTokenExpired.getCode()) {
                            if (!"GetTotalPropertyCount".equals(refreshTokenMethod))
                                refreshTokenMethod = output.MethodName;
                            checkKeepLogin();
                        }
                    } else if (output.MethodName.equals("GetPreregisterHistoryList")) {
                        if (output.ReturnCode == WSOutput.Code.Success.getCode()) {
                            fragmentHistory.loadHistoryContent(output.VisitorHistoryList,false);
                        } else if (output.ReturnCode == WSOutput.Code.NoRecordFound.getCode()) {
                            fragmentHistory.loadHistoryContent(null,false);
                        } else if (output.ReturnCode == WSOutput.Code.AuthTokenExpired.getCode()) {
                            if (!"GetTotalPropertyCount".equals(refreshTokenMethod))
                                refreshTokenMethod = output.MethodName;
                            checkKeepLogin();
                        }
                    }  else if (output.MethodName.equals("GetUserPhoto")) {
                        // The photo is loaded only on success with a non-empty string.
                        if (output.ReturnCode == WSOutput.Code.Success.getCode() && !output.ReturnData.toString().equals("")) {
                            fragmentProfile.loadProfileImage(output.ReturnData.toString());
                        }
                    } else if (output.MethodName.equals("GetDefaultProperty")) {
                        if (output.ReturnCode == WSOutput.Code.Success.getCode()) {
                            fragmentProfile.loadDefaultProperty(output.ReturnData.toString());
                        }
                    }
                } else {
                    // A null reply means no data came back: the dialog is closed and a toast
                    // shown.
                    dialog.dismissDialog();
                    Toast.makeText(HomeActivity.this, getString(R.string.WSRequest_error_empty_data), Toast.LENGTH_SHORT).show();
                }
            });
            // Runs on every ordinary resume, so returning from another screen reloads the chain.
            dialog.startLoadingDialog();
            new WSRequest.GetTotalPropertyCount(this, AuthenticationToken).execute();
        }
    }

    @Override
    public void onBackPressed() {
        new MaterialAlertDialogBuilder(this).setMessage(R.string.dialog_exit_application)
                .setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Sends the task to the background and finishes this activity.
                        moveTaskToBack(true);
                        finish();
                    }
                })
                .setNegativeButton(R.string.btn_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .show();
    }

    /**
     * With keep-login set, requests a new token with the email and hashed password; the reply goes
     * to the RefreshToken branch. Otherwise closes the loading dialog and shows a session-expired
     * dialog whose confirm callback logs out and finishes whatever isConfirmed is.
     */
    private void checkKeepLogin() {
        if(isKeepLogin)
            new WSRequest.RefreshToken(this, UserLoginEmail,LoginPass, "").execute();
        else {
            dialog.dismissDialog();
            VCUtil.showSessionExpired(HomeActivity.this);
        }
    }

    /**
     * Picks the slide direction from the active fragment and the tapped item, then flips it for
     * the outgoing fragment. Example: dashboard active, inbox tapped: forward is true, so the
     * inbox enters forward and the dashboard gets false. Inbox active and home tapped gives false;
     * inbox to history gives true; profile active always gives false.
     */
    private MaterialSharedAxis getFragmentAnimation(int nav, boolean isOutgoing) {
        boolean forward =
                // dashboard to inbox or sub
                fragmentActive == fragmentDashboard ? true
                        // profile to inbox / dashboard
                        : fragmentActive == fragmentProfile ? false
                        // inbox to dashboard
                        : fragmentActive == fragmentInbox && nav == R.id.action_home ? false
                        // history to inbox / dashboard
                        : fragmentActive == fragmentHistory && nav == R.id.action_inbox ? false
                        : fragmentActive == fragmentHistory && nav == R.id.action_home ? false
                        : true;

        if (isOutgoing)
            forward = !forward;

        return createTransition(forward);
    }

    private MaterialSharedAxis createTransition(boolean forward) {
        // Axis 0 is MaterialSharedAxis.X, a horizontal slide; the targets are the root views of
        // the four fragment layouts, so one transition works for any of them.
        MaterialSharedAxis animation = new MaterialSharedAxis(MaterialSharedAxis.X, forward);
        animation.addTarget(R.id.home_dashboard_root);
        animation.addTarget(R.id.home_inbox_root);
        animation.addTarget(R.id.home_history_root);
        animation.addTarget(R.id.home_profile_root);
        return animation;
    }
}
