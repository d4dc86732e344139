/*
 * Builds one of four home screens (dashboard, inbox, history tabs or profile), chosen by the
 * layout resource id that newInstance stores in the fragment arguments. onCreate reads the saved
 * login data from shared preferences: the token, the email, a SHA-1 hash of the email joined with
 * the decrypted stored password, and the keep-login flag. It also creates a single WSRequest. Each
 * screen's loader registers one callback on that request, starts web-service calls, and handles
 * the replies by wsOutput.MethodName. When a token has expired, the screen either refreshes it
 * with the stored credentials and stores the new token, or, without keep-login, offers a
 * session-expired dialog that logs out. Replies fill propertyCount, propID and unitID, which the
 * card and menu click handlers read later.
 */
package com.belnorex.community;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.card.MaterialCardView;
import com.google.android.material.imageview.ShapeableImageView;
import com.google.android.material.progressindicator.CircularProgressIndicator;
import com.google.android.material.tabs.TabLayout;
import com.belnorex.community.dialog.MessageDialog;
import com.belnorex.community.request.WSOutput;
import com.belnorex.community.request.WSRequest;
import com.belnorex.community.util.DataEncription;
import com.belnorex.community.util.GlobalVariable;
import com.belnorex.community.util.VCSharedPreference;
import com.belnorex.community.util.VCUtil;
import com.belnorex.community.util.adapter.InboxAdapter;
import com.belnorex.community.util.adapter.ProfileAdapter;
import com.belnorex.community.util.adapter.TabAdapter;
import com.belnorex.community.util.model.Notification;
import com.belnorex.community.util.model.Profile;
import com.belnorex.community.util.model.PropertyUnit;

import java.util.ArrayList;

/**
 * The host activity must implement LoadingDialogListener, or onAttach throws.
 */
public class HomeFragment extends Fragment {

    /**
     * Bundle key that newInstance writes the layout id under and onCreate reads it back from.
     */
    private static final String KEY_LAYOUT_RES_ID = "KEY_LAYOUT_RES_ID";
    /**
     * Set in onAttach to the host activity, cast to the listener interface.
     */
    LoadingDialogListener loadingDialogListener;
    /**
     * Picks both the screen onCreateView builds and the onResume branch; only the four layouts in
     * the switch get wired up.
     */
    private int layoutResId;
    private View view;
    /**
     * Profile screen only: reset to 0 in loadProfileContent, then raised once per successful
     * reply. Examples: with 1 property the photo, default-property and owned-list replies each add
     * 1, for 3; with 2 properties the count reply adds 1 instead of the owned-list reply, also for
     * 3.
     */
    Integer wsSuccessCounter;
    /**
     * Null until a screen sets it. The dashboard starts it at 0, and both dashboard and profile
     * overwrite it from the GetTotalPropertyCount reply. The profile handlers check for null
     * because the profile screen never presets it.
     */
    private Integer propertyCount;
    /**
     * LoginPass is not the plain password but the SHA-1 hash built in onCreate, which RefreshToken
     * receives. AuthenticationToken is replaced after each successful refresh so that later calls
     * use the new token.
     */
    private String UserLoginEmail, LoginPass, AuthenticationToken;
    /**
     * Chooses between refreshing the token on expiry and showing the session-expired dialog that
     * logs out.
     */
    private Boolean isKeepLogin;
    /**
     * One request object per fragment; each screen replaces its callback, so only the last
     * listener set is active.
     */
    private WSRequest request;
    /**
     * Inbox page index, mirrored in GlobalVariable so a recreated inbox fragment resumes where it
     * was; 0 means no page fetched yet.
     */
    private Integer notificationPageNumber = 0;

    // Fragment for TabLayout
    private HomeHistoryTabFragment inviteHistFrag;
    /**
     * Both tab fragments are created in loadHistoryContent and kept here so the onResume callback
     * can hand them the history lists; they exist only on the history layout.
     */
    private HomeHistoryTabFragment preregisterHistFrag;

    // IDs of the only property, when there is exactly one
    Integer propID;
    /**
     * Filled only when an owned-property reply holds exactly one entry, and sent as the
     * "pid"/"uid" extras; null until then.
     */
    Long unitID;

    /**
     * The layout id travels in the arguments bundle rather than a constructor, so it is still
     * readable when the framework recreates the fragment.
     */
    public static HomeFragment newInstance(int layoutResId) {
        HomeFragment fragment = new HomeFragment();
        Bundle bundle = new Bundle();
        bundle.putInt(KEY_LAYOUT_RES_ID, layoutResId);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // A Context that is not an Activity fails on this cast, outside the try, so it throws
        // without the custom message.
        Activity activity = (Activity) context;
        try {
            loadingDialogListener = (LoadingDialogListener) activity;
        } catch (ClassCastException e) {
            // Rethrows with the activity's name so the missing interface is clear in the crash.
            throw new ClassCastException(activity.toString() + " must implement LoadingDialogListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments, layoutResId stays 0, and neither switch below matches it.
        Bundle bundle = getArguments();
        if (bundle != null) {
            layoutResId = bundle.getInt(KEY_LAYOUT_RES_ID);
        }

        // All four preference reads use the same preferences file, named by
        // pref_name_login_credential.
        AuthenticationToken = VCSharedPreference.getInstance(getActivity(), getString(R.string.pref_name_login_credential)).getString(getString(R.string.pref_key_login_AuthToken));
        UserLoginEmail = VCSharedPreference.getInstance(getActivity(), getString(R.string.pref_name_login_credential)).getString(getString(R.string.pref_key_login_credential_id));
        // If decrypting or hashing throws, only the stack trace is printed and LoginPass stays
        // null; that null is what any later RefreshToken call receives.
        try {
            DataEncription.getInstance();
            // Hash input is the email string followed directly by the decrypted stored password.
            LoginPass = DataEncription.GenerateSHA1Hash(UserLoginEmail + DataEncription.decryptData(VCSharedPreference.getInstance(getActivity(), getString(R.string.pref_name_login_credential)).getString(getString(R.string.pref_key_login_credential_pass))));
        } catch(Exception e) {
            e.printStackTrace();
        }
        // Read once here; toggling keep-login elsewhere does not reach an already created
        // fragment.
        isKeepLogin = VCSharedPreference.getInstance(getActivity(), getString(R.string.pref_name_login_credential)).getBoolean(getString(R.string.pref_key_keep_Login));

        // Initialize WS Request
        request = new WSRequest();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        view = inflater.inflate(layoutResId, container, false);

        // Each loader wires its own widgets and request callback on the freshly inflated view; an
        // unknown layout is returned unwired.
        switch (layoutResId) {
            case R.layout.fragment_home_dashboard:
                loadHomeContent(view);
                break;

            case R.layout.fragment_home_inbox:
                loadInboxContent(view);
                break;

            case R.layout.fragment_home_history:
                loadHistoryContent(view);
                break;

            case R.layout.fragment_home_profile:
                loadProfileContent(view);
                break;

            default:
                break;
        }

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Only the history screen registers its callback here, again on every resume. The other
        // screens set theirs while their views are built in onCreateView.
        switch (layoutResId) {
            case R.layout.fragment_home_history:
                request.setOnCallbackListener(new WSRequest.OnCallbackListener() {
                    // Response with handler
                    @Override
                    public void onCallback(WSOutput wsOutput) {
                        if(wsOutput != null) {
                            // Invite history: success passes the list, no-record passes null to
                            // the tab, and an expired token refreshes or offers logout.
                            if(wsOutput.MethodName.equals("GetInviteHistoryList")) {
                                if(wsOutput.ReturnCode == WSOutput.Code.Success.getCode()) {
                                    inviteHistFrag.loadInviteHistoryContent(wsOutput.VisitorHistoryList);
                                } else if(wsOutput.ReturnCode == WSOutput.Code.AuthTokenExpired.getCode()) {
                                    if(isKeepLogin) {
                                        new WSRequest.RefreshToken(getActivity(), UserLoginEmail, LoginPass, "").execute();
                                    } else {
                                        MessageDialog dialog = MessageDialog.newInstance(getActivity());
                                        dialog.setOnConfirmCallbackListener(new MessageDialog.OnConfirmCallbackListener() {
                                            @Override
                                            public void onCallback(Boolean confirm) {
                                                // The confirm value is not checked here, unlike the
                                                // logout menu item, so this callback always logs out
                                                // and finishes the activity.
                                                VCUtil.logoutApplication(getActivity(), null);
                                                getActivity().finish();
                                            }
                                        });
                                        dialog.showActionDialog(R.string.dialog_session_expired);
                                    }
                                } else if(wsOutput.ReturnCode == WSOutput.Code.NoRecordFound.getCode()) {
                                    // Null is passed rather than an empty list when the server
                                    // reports no records.
                                    inviteHistFrag.loadInviteHistoryContent(null);
                                }
                            }
                            else if(wsOutput.MethodName.equals("GetPreregisterHistoryList")) {
                                if(wsOutput.ReturnCode == WSOutput.Code.Success.getCode()) {
                                    preregisterHistFrag.loadPreregisterHistoryContent(wsOutput.VisitorHistoryList);
                                } else if(wsOutput.ReturnCode == WSOutput.Code.NoRecordFound.getCode()) {
                                    preregisterHistFrag.loadPreregisterHistoryContent(null);
                                }
                            }
                            else if(wsOutput.MethodName.equals("RefreshToken")) {
                                if(wsOutput.ReturnCode == WSOutput.Code.Success.getCode()) {
                                    VCSharedPreference.getInstance(getActivity(), getString(R.string.pref_name_login_credential)).setString(getString(R.string.pref_key_login_AuthToken), wsOutput.ReturnData.toString());
                                    AuthenticationToken = wsOutput.ReturnData.toString();
                                }
                            }
                        } else {
                            // A null reply means no data came back; the user sees a short toast
                            // and no screen state changes.
                            Toast.makeText(getActivity(), getString(R.string.WSRequest_error_empty_data), Toast.LENGTH_SHORT).show();
                        }
                    }
                });
                break;
        }
    }

    // DASHBOARD MODULE
    private void loadHomeContent(final View view) {
        // Starts at 0 so the property-gated cards show the empty-property dialog until the count
        // reply arrives.
        propertyCount = 0;

        // Give action to each button
        MaterialCardView cardView;

        // Invite
        cardView = view.findViewById(R.id.cvInvite);
        // Invite, Preregister, Reregister and Booking all open their activity only when
        // propertyCount is above 0; QR opens unconditionally.
        cardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(propertyCount > 0) {
                    startActivity(new Intent(getActivity(), InviteVisitorActivity.class));
                } else {
                    MessageDialog.newInstance(getActivity()).showMessageDialog(R.string.dialog_empty_property);
                }
            }
        });

        // Preregister
        cardView = view.findViewById(R.id.cvPreregister);
        cardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(propertyCount > 0) {
                    startActivity(new Intent(getActivity(), PreregisterInviteActivity.class));
                } else {
                    MessageDialog.newInstance(getActivity()).showMessageDialog(R.string.dialog_empty_property);
                }
            }
        });

        // Reregister
        cardView = view.findViewById(R.id.cvReregister);
        cardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(propertyCount > 0) {
                    startActivity(new Intent(getActivity(), VisitorSearchResultActivity.class));
                } else {
                    MessageDialog.newInstance(getActivity()).showMessageDialog(R.string.dialog_empty_property);
                }
            }
        });

        // Generate QR Code
        cardView = view.findViewById(R.id.cvQR);
        cardView.setOnClickListener(v -> {
            startActivity(new Intent(getActivity(), QrCodeActivity.class));
        });

        // Booking
        cardView = view.findViewById(R.id.cvBooking);
        cardView.setOnClickListener(v -> {
            if(propertyCount > 0) {
                startActivity(new Intent(getActivity(), FacilityBookingListActivity.class));
            } else {
                MessageDialog.newInstance(getActivity()).showMessageDialog(R.string.dialog_empty_property);
            }
        });

        // Make Payment
        cardView = view.findViewById(R.id.cvBilling);
        // Exactly one property opens the invoice list directly with its ids. Any other count,
        // including 0, opens the property list with action 4. Example: count 1 leads to
        // InvoiceListActivity, but propID and unitID are still null if the owned-list reply has
        // not arrived yet.
        cardView.setOnClickListener(v -> {
            if (propertyCount == 1) {
                Intent intent = new Intent(getActivity(), InvoiceListActivity.class);
                intent.putExtra("pid", propID);
                intent.putExtra("uid", unitID);
                startActivity(intent);
            } else {
                Intent intent = new Intent(getActivity(), PropertyListActivity.class);
                intent.putExtra("action", 4);
                startActivity(intent);
            }
        });

        // SOS
        cardView = view.findViewById(R.id.cvSOS);
        // The SOS alarm is sent only after the user confirms the dialog.
        cardView.setOnClickListener(v -> {
            MessageDialog dialog = MessageDialog.newInstance(getActivity());
            dialog.setOnConfirmCallbackListener(confirm -> {
                if(confirm) {
                    new WSRequest.SendAlarm(getActivity(), AuthenticationToken).execute();
                    // Clearing the listener after sending means a further confirm on this same
                    // dialog does nothing.
                    dialog.setOnConfirmCallbackListener(null);
                }
            });
            dialog.showActionDialog(R.string.home_dashboard_dialog_confirm_send_sos);
        });

        // Load Data by Web Service
        final TextView lblName = view.findViewById(R.id.lblName);
        // Dashboard callback. The GetTotalPropertyCount reply leads on to GetPropertiesOwned when
        // the count is 1, and RefreshToken restarts the two initial calls.
        request.setOnCallbackListener(new WSRequest.OnCallbackListener() {
            // Response with handler
            @Override
            public void onCallback(WSOutput wsOutput) {
                if(wsOutput != null) {
                    if(wsOutput.MethodName.equals("GetLoginName")) {
                        if(wsOutput.ReturnCode == WSOutput.Code.Success.getCode()) {
                            // ReturnData is shown as-is in the greeting label.
                            lblName.setText(wsOutput.ReturnData.toString());
                        } else if(wsOutput.ReturnCode == WSOutput.Code.AuthTokenExpired.getCode()) {
                            if(isKeepLogin) {
                                new WSRequest.RefreshToken(getActivity(), UserLoginEmail, LoginPass, "").execute();
                            } else {
                                MessageDialog dialog = MessageDialog.newInstance(getActivity());
                                dialog.setOnConfirmCallbackListener(new MessageDialog.OnConfirmCallbackListener() {
                                    @Override
                                    public void onCallback(Boolean confirm) {
                                        VCUtil.logoutApplication(getActivity(), null);
                                        getActivity().finish();
                                    }
                                });
                                dialog.showActionDialog(R.string.dialog_session_expired);
                            }
                        }
                    } else if(wsOutput.MethodName.equals("RefreshToken")) {
                        if(wsOutput.ReturnCode == WSOutput.Code.Success.getCode()) {
                            VCSharedPreference.getInstance(getActivity(), getString(R.string.pref_name_login_credential)).setString(getString(R.string.pref_key_login_AuthToken), wsOutput.ReturnData.toString());
                            AuthenticationToken = wsOutput.ReturnData.toString();
                            // After a refresh, both initial calls are sent again with the new
                            // token. The owned-list lookup follows from the count reply as before.
                            new WSRequest.GetLoginName(getActivity(), AuthenticationToken).execute();
                            new WSRequest.GetTotalPropertyCount(getActivity(), AuthenticationToken).execute();
                        }
                    } else if(wsOutput.MethodName.equals("GetTotalPropertyCount")) {
                        if(wsOutput.ReturnCode == WSOutput.Code.Success.getCode()) {
                            // Integer.valueOf parses ReturnData's text; a non-numeric value throws
                            // NumberFormatException.
                            propertyCount = Integer.valueOf(wsOutput.ReturnData.toString());
                            // The owned list is only needed to learn the single property's ids, so
                            // it is fetched only when the count is exactly 1.
                            if (propertyCount == 1) {
                                new WSRequest.GetPropertiesOwned(getActivity(), AuthenticationToken, true).execute();
                            }
                        }
                    } else if(wsOutput.MethodName.equals("GetPropertiesOwned")) {
                        // Requires success and exactly one entry; a two-entry list leaves propID
                        // and unitID unchanged.
                        if (wsOutput.ReturnCode == WSOutput.Code.Success.getCode() && wsOutput.PropertyList.size() == 1) {
                            propID = wsOutput.PropertyList.get(0).getPropID();
                            unitID = wsOutput.PropertyList.get(0).getUnitID();
                        }
                    } else if(wsOutput.MethodName.equals("SendAlarm")) {
                        // The SendAlarm reply's ErrorMessage is shown whatever its return code, so
                        // it serves as the result text for success and failure.
                        MessageDialog.newInstance(getActivity()).showMessageDialog(wsOutput.ErrorMessage);
                    }
                } else {
                    Toast.makeText(getActivity(), getString(R.string.WSRequest_error_empty_data), Toast.LENGTH_SHORT).show();
                }
            }
        });
        // Both initial dashboard calls go out here; the name and the property count are filled in
        // as their replies come back.
        new WSRequest.GetLoginName(getActivity(), AuthenticationToken).execute();
        new WSRequest.GetTotalPropertyCount(getActivity(), AuthenticationToken).execute();
    }

    // INBOX MODULE
    private void loadInboxContent(final View view) {
        // pbLoadMore is the small indicator shown while a further page loads; the full-screen bar
        // is handled by showProgressBar.
        final CircularProgressIndicator circularProgressIndicator = view.findViewById(R.id.pbLoadMore);
        final NestedScrollView nsvInbox = view.findViewById(R.id.nsvInbox);
        final RecyclerView rvInbox = view.findViewById(R.id.rvInbox);
        rvInbox.addItemDecoration(new DividerItemDecoration(getActivity(), DividerItemDecoration.VERTICAL));
        // The adapter starts with the cached global list so that notifications already fetched
        // appear at once.
        final InboxAdapter inboxAdapter = new InboxAdapter(GlobalVariable.getNotificationList());
        inboxAdapter.setOnItemClickListener(new InboxAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View itemView, int notificationID) {
                Intent intent = new Intent(getActivity(), InboxDetailActivity.class);
                intent.putExtra("id", notificationID);
                startActivity(intent);
            }
        });
        rvInbox.setAdapter(inboxAdapter);
        rvInbox.setLayoutManager(new LinearLayoutManager(getActivity()));
        request.setOnCallbackListener(new WSRequest.OnCallbackListener() {
            // Response with handler
            @Override
            public void onCallback(WSOutput wsOutput) {
                // Every reply, whatever its method or code, first hides both the full-screen bar
                // and the load-more indicator.
                showProgressBar(false, view, rvInbox);
                circularProgressIndicator.setVisibility(View.GONE);

                if(wsOutput != null) {
                    if(wsOutput.MethodName.equals("GetNotificationList")) {
                        if(wsOutput.ReturnCode == WSOutput.Code.Success.getCode()) {
                            ArrayList<Notification> notificationList = wsOutput.NotificationList;
                            // The second argument to setNotificationList differs by API level:
                            // false on API 21+, where scroll paging is active, and true below.
                            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                nsvInbox.setVisibility(View.VISIBLE);
                                GlobalVariable.setNotificationList(notificationList, false);
                            } else {
                                GlobalVariable.setNotificationList(notificationList, true);
                            }
                            // The adapter is refreshed from the global list, not from the reply,
                            // so it shows whatever setNotificationList produced.
                            inboxAdapter.updateList(GlobalVariable.getNotificationList());
                            inboxAdapter.notifyDataSetChanged();
                        } else if(wsOutput.ReturnCode == WSOutput.Code.AuthTokenExpired.getCode()) {
                            if(isKeepLogin) {
                                new WSRequest.RefreshToken(getActivity(), UserLoginEmail, LoginPass, "").execute();
                            } else {
                                MessageDialog dialog = MessageDialog.newInstance(getActivity());
                                dialog.setOnConfirmCallbackListener(new MessageDialog.OnConfirmCallbackListener() {
                                    @Override
                                    public void onCallback(Boolean confirm) {
                                        VCUtil.logoutApplication(getActivity(), null);
                                        getActivity().finish();
                                    }
                                });
                                dialog.showActionDialog(R.string.dialog_session_expired);
                            }
                        }
                    } else if(wsOutput.MethodName.equals("RefreshToken")) {
                        if(wsOutput.ReturnCode == WSOutput.Code.Success.getCode()) {
                            VCSharedPreference.getInstance(getActivity(), getString(R.string.pref_name_login_credential)).setString(getString(R.string.pref_key_login_AuthToken), wsOutput.ReturnData.toString());
                            AuthenticationToken = wsOutput.ReturnData.toString();
                            // After a refresh, the page that failed is requested again using the
                            // current page number.
                            new WSRequest.GetNotificationList(getActivity(), AuthenticationToken, notificationPageNumber).execute();
                        }
                    }
                } else {
                    Toast.makeText(getActivity(), getString(R.string.WSRequest_error_empty_data), Toast.LENGTH_SHORT).show();
                }
            }
        });

        // Restores the page reached earlier. Example: returning after pages up to 3 were loaded
        // gives 3, the cached list is shown without a request, and the next scroll to the bottom
        // asks for page 4.
        notificationPageNumber = GlobalVariable.getNotificationListPageNumber();
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // First visit: page 1 is recorded both globally and locally before it is fetched.
            if(notificationPageNumber == 0) {
                GlobalVariable.setNotificationListPageNumber(1);
                notificationPageNumber = 1;
                new WSRequest.GetNotificationList(getActivity(), AuthenticationToken, notificationPageNumber).execute();
            } else {
                inboxAdapter.updateList(GlobalVariable.getNotificationList());
                inboxAdapter.notifyDataSetChanged();
                nsvInbox.setVisibility(View.VISIBLE);
                showProgressBar(false, view, rvInbox);
            }

            // The cast picks NestedScrollView's own listener type for the lambda instead of
            // View's, whose setter has the same name.
            nsvInbox.setOnScrollChangeListener((NestedScrollView.OnScrollChangeListener) (v, scrollX, scrollY, oldScrollX, oldScrollY) -> {
                // The bottom is reached when scrollY equals the content height minus the viewport
                // height. Example: 3000 px of content in a 1200 px view reaches the bottom at
                // scrollY 1800. Each time that position is reached, another page is requested.
                if (scrollY == (v.getChildAt(0).getMeasuredHeight() - v.getMeasuredHeight()) ) {
                    // Scrolled to the end of the content: load the next page

                    // Increase Page Number
                    notificationPageNumber++;
                    GlobalVariable.setNotificationListPageNumber(notificationPageNumber);
                    circularProgressIndicator.setVisibility(View.VISIBLE);

                    new WSRequest.GetNotificationList(getActivity(), AuthenticationToken, notificationPageNumber).execute();
                }
            });
        } else {
            // Below API 21 there is no scroll paging; the stored page number is fetched once, even
            // if it is still 0.
            new WSRequest.GetNotificationList(getActivity(), AuthenticationToken, notificationPageNumber).execute();
        }
    }

    // HISTORY MODULE
    private void loadHistoryContent(final View view) {
        ViewPager viewPager = view.findViewById(R.id.viewPager);
        TabLayout tabLayout = view.findViewById(R.id.tabLayout);
        // The child fragment manager is used because the tab pages are nested inside this
        // fragment.
        TabAdapter viewPagerAdapter = new TabAdapter(getChildFragmentManager());

        // Separate into different tab
        // Invite
        inviteHistFrag = HomeHistoryTabFragment.newInstance(R.layout.fragment_home_history_invite);
        viewPagerAdapter.addFragment(inviteHistFrag, getString(R.string.tab_invite));

        // Preregister
        preregisterHistFrag = HomeHistoryTabFragment.newInstance(R.layout.fragment_home_history_preregister);
        viewPagerAdapter.addFragment(preregisterHistFrag, getString(R.string.tab_preregister));

        viewPager.setAdapter(viewPagerAdapter);
        // The tab strip mirrors the pager's pages and their titles.
        tabLayout.setupWithViewPager(viewPager);
    }

    // PROFILE MODULE
    private void loadProfileContent(final View view) {
        // Reset each time the profile view is built, so the count covers only this load.
        wsSuccessCounter = 0;

        MaterialToolbar toolbar = view.findViewById(R.id.toolbar);
        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                // Only the edit action is handled; false lets any other menu item fall through to
                // other handlers.
                switch (menuItem.getItemId()) {
                    case R.id.action_edit:
                        startActivity(new Intent(getActivity(), ProfileEditActivity.class));
                        return true;
                }

                return false;
            }
        });

        final RecyclerView rvProfile = view.findViewById(R.id.rvProfile);
        rvProfile.addItemDecoration(new DividerItemDecoration(getActivity(), DividerItemDecoration.VERTICAL));
        rvProfile.setHasFixedSize(true);

        // Rows are built with an empty string, and the switch below relies on their order: 0 My
        // Properties through 5 Logout. Row 0's title is rewritten later once the default-property
        // reply arrives.
        final ArrayList<Profile> profileList = Profile.createProfilesList(getActivity(), "");
        final ProfileAdapter profileAdapter = new ProfileAdapter(profileList);
        rvProfile.setAdapter(profileAdapter);
        rvProfile.setLayoutManager(new LinearLayoutManager(getActivity()));
        profileAdapter.setOnItemClickListener(new ProfileAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View itemView, int pos) {
                switch(pos) {
                    case 0: // My Properties
                        // A null count means the count reply has not arrived, so the property list
                        // opens.
                        if(propertyCount != null && propertyCount == 1) {
                            // 已經只有 1 個物業就不跳至 propertyList 畫面
                            MessageDialog.newInstance(getActivity()).showMessageDialog(R.string.dialog_only_one_property);
                        } else {
                            Intent intent = new Intent(getActivity(), PropertyListActivity.class);
                            intent.putExtra("action", 1);
                            startActivity(intent);
                        }
                        break;

                    case 1: // Unit Members
                        // With one property the member list opens directly with its ids, which may
                        // still be null; otherwise the property list opens with action 2.
                        if(propertyCount != null && propertyCount == 1) {
                            Intent intent = new Intent(getActivity(), UnitMemberListActivity.class);
                            intent.putExtra("pid", propID);
                            intent.putExtra("uid", unitID);
                            startActivity(intent);
                        } else {
                            Intent intent = new Intent(getActivity(), PropertyListActivity.class);
                            intent.putExtra("action", 2);
                            startActivity(intent);
                        }
                        break;

                    case 2: // App Setting
                        startActivity(new Intent(getActivity(), SettingActivity.class));
                        break;

                    case 3: // Privacy Policy
                        // Opens the privacy page built from the server domain resource; the title
                        // extra is a single space.
                        Intent intent = new Intent(getActivity(), WebActivity.class);
                        intent.putExtra("url", getString(R.string.web_server_domain) + "/VaultCommunity/PrivacyPolicy.aspx");
                        intent.putExtra("title", " ");
                        startActivity(intent);
                        break;

                    case 4: // About Us
                        startActivity(new Intent(getActivity(), AboutUsActivity.class));
                        break;

                    case 5: // Logout
                        MessageDialog dialog = MessageDialog.newInstance(getActivity());
                        dialog.setOnConfirmCallbackListener(new MessageDialog.OnConfirmCallbackListener() {
                            @Override
                            public void onCallback(Boolean confirm) {
                                // Unlike the session-expired dialogs, this one logs out only when
                                // the user confirms.
                                if(confirm) {
                                    VCUtil.logoutApplication(getActivity(), null);
                                    getActivity().finish();
                                }
                            }
                        });
                        // The two-argument overload adds a title to the confirmation dialog.
                        dialog.showActionDialog(R.string.dialog_confirmation_title, R.string.dialog_logout);
                        break;
                }
            }
        });

        TextView lblEmail = view.findViewById(R.id.lblEmail);
        // The email shown comes straight from preferences, with no request.
        lblEmail.setText(UserLoginEmail);
        final TextView lblPropCount = view.findViewById(R.id.lblPropCount);
        final ShapeableImageView imgUserProfile = view.findViewById(R.id.img_user_profile);

        // Load Data by Web Service
        request.setOnCallbackListener(wsOutput -> {
            if(wsOutput != null) {
                if(wsOutput.MethodName.equals("GetDefaultProperty")) {
                    if (wsOutput.ReturnCode == WSOutput.Code.Success.getCode()) {
                        // The literal "anyType{}" is removed first. If nothing remains, for
                        // example when ReturnData is exactly "anyType{}", the
                        // empty-default-property string is used instead.
                        if (wsOutput.ReturnData.toString().replace("anyType{}", "").equals("")) {
                            wsOutput.ReturnData = getString(R.string.home_profile_menu_empty_default_prop);
                        }

                        // Only row 0's text changes, so only that row is redrawn.
                        profileList.get(0).setTitle(String.format(getResources().getString(R.string.home_prfile_menu_default_prop), wsOutput.ReturnData.toString()));
                        profileAdapter.notifyItemChanged(0);
                        wsSuccessCounter++;
                    }
                } else if (wsOutput.MethodName.equals("GetTotalPropertyCount")) {
                    if (wsOutput.ReturnCode == WSOutput.Code.Success.getCode()) {
                        // Parsed the same way as on the dashboard; the label formats the raw
                        // ReturnData, not the parsed number.
                        propertyCount = Integer.valueOf(wsOutput.ReturnData.toString());

                        lblPropCount.setText(String.format(getString(R.string.home_profile_prop_count), wsOutput.ReturnData));
                        // With exactly one property the owned-list reply is the one that counts
                        // toward wsSuccessCounter, so this reply does not add to it.
                        if (propertyCount == 1) {
                            new WSRequest.GetPropertiesOwned(getActivity(), AuthenticationToken, true).execute();
                        } else {
                            wsSuccessCounter++;
                        }
                    }
                } else if(wsOutput.MethodName.equals("GetUserPhoto")) {
                    if (wsOutput.ReturnCode == WSOutput.Code.Success.getCode()) {
                        // An empty photo string keeps the current image but still counts as a
                        // success.
                        if (!wsOutput.ReturnData.toString().equals("")) {
                            byte[] imgData = Base64.decode(wsOutput.ReturnData.toString(), Base64.DEFAULT);
                            Bitmap bmp = BitmapFactory.decodeByteArray(imgData, 0, imgData.length);
                            imgUserProfile.setImageBitmap(bmp);
                        }
                        wsSuccessCounter++;
                    } else if (wsOutput.ReturnCode == WSOutput.Code.AuthTokenExpired.getCode()) {
                        if (isKeepLogin) {
                            new WSRequest.RefreshToken(getActivity(), UserLoginEmail, LoginPass, "").execute();
                        } else {
                            MessageDialog dialog = MessageDialog.newInstance(getActivity());
                            dialog.setOnConfirmCallbackListener(new MessageDialog.OnConfirmCallbackListener() {
                                @Override
                                public void onCallback(Boolean confirm) {
                                    VCUtil.logoutApplication(getActivity(), null);
                                    getActivity().finish();
                                }
                            });
                            dialog.showActionDialog(R.string.dialog_session_expired);
                        }
                    }
                } else if(wsOutput.MethodName.equals("GetPropertiesOwned")) {
                    if (wsOutput.ReturnCode == WSOutput.Code.Success.getCode()) {
                        ArrayList<PropertyUnit> list = wsOutput.PropertyList;
                        // The ids are stored only when the list has exactly one entry, but any
                        // successful reply raises the counter.
                        if (list.size() == 1) {
                            propID = list.get(0).getPropID();
                            unitID = list.get(0).getUnitID();
                        }

                        wsSuccessCounter++;
                    }
                } else if (wsOutput.MethodName.equals("RefreshToken")) {
                    if (wsOutput.ReturnCode == WSOutput.Code.Success.getCode()) {
                        VCSharedPreference.getInstance(getActivity(), getString(R.string.pref_name_login_credential)).setString(getString(R.string.pref_key_login_AuthToken), wsOutput.ReturnData.toString());
                        AuthenticationToken = wsOutput.ReturnData.toString();
                        new WSRequest.GetUserPhoto(getActivity(), AuthenticationToken).execute();
                        new WSRequest.GetDefaultProperty(getActivity(), AuthenticationToken).execute();
                        new WSRequest.GetTotalPropertyCount(getActivity(), AuthenticationToken).execute();
                    }
                }
            } else {
                Toast.makeText(getActivity(), getString(R.string.WSRequest_error_empty_data), Toast.LENGTH_SHORT).show();
            }
        });
        // The three profile calls run on first display and again after each successful token
        // refresh.
        new WSRequest.GetUserPhoto(getActivity(), AuthenticationToken).execute();
        new WSRequest.GetDefaultProperty(getActivity(), AuthenticationToken).execute();
        new WSRequest.GetTotalPropertyCount(getActivity(), AuthenticationToken).execute();
    }

    /**
     * Swaps the included loading bar and the list: show hides the list, and false reveals it.
     * Inside the inbox the calls pass false.
     */
    private void showProgressBar(boolean show, View view, RecyclerView recyclerView){
        // pbLoading is looked up inside the included Loading_Bar view, not directly in the
        // fragment layout.
        ProgressBar progressBar = view.findViewById(R.id.Loading_Bar).findViewById(R.id.pbLoading);
        if(show) {
            progressBar.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        } else {
            progressBar.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Contract the host activity must fulfil, checked in onAttach.
     */
    public interface LoadingDialogListener {
        void showDialog();
        void hideDialog();
    }
}
