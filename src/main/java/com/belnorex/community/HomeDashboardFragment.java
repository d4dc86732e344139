/*
 * Dashboard tab: shows the user's name and a grid of cards that open feature screens or send an
 * alarm. callWebService requests the login name; HomeActivity handles the reply and calls
 * loadDashboardContent with the name and its cached property count and ids. Most cards are gated
 * on that count, which is zero until the content arrives, and billing uses the cached ids when
 * there is exactly one property.
 */
package com.belnorex.community;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.android.material.card.MaterialCardView;
import com.belnorex.community.dialog.MessageDialog;
import com.belnorex.community.request.WSRequest;
import com.belnorex.community.util.VCSharedPreference;

public class HomeDashboardFragment extends Fragment {

    private String AuthenticationToken;
    private TextView lblName;
    Long unitID;
    private Integer propertyCount;
    Integer propID;

    public static HomeDashboardFragment newInstance() {
        return new HomeDashboardFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View mainView = inflater.inflate(R.layout.fragment_home_dashboard, container, false);
        // Reset on every view creation, so gated cards show the empty-property dialog until
        // loadDashboardContent runs.
        propertyCount = 0;

        //Button option on click
        MaterialCardView cvInvite = mainView.findViewById(R.id.cvInvite);
        cvInvite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Invite, preregister, revisit and booking cards need at least one property.
                if(propertyCount>0){
                    Intent intent = new Intent(getActivity(), InviteVisitorActivity.class);
                    startActivity(intent);
                } else {
                    MessageDialog messageDialog = MessageDialog.newInstance(getActivity());
                    messageDialog.showMessageDialog(R.string.dialog_empty_property);
                }
            }
        });

        MaterialCardView cvPreregister = mainView.findViewById(R.id.cvPreregister);
        cvPreregister.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(propertyCount>0){
                    Intent intent = new Intent(getActivity(), PreregisterInviteActivity.class);
                    startActivity(intent);
                } else {
                    MessageDialog messageDialog = MessageDialog.newInstance(getActivity());
                    messageDialog.showMessageDialog(R.string.dialog_empty_property);
                }
            }
        });

        MaterialCardView cvReregister = mainView.findViewById(R.id.cvReregister);
        cvReregister.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(propertyCount>0){
                    Intent intent = new Intent(getActivity(), VisitorSearchResultActivity.class);
                    startActivity(intent);
                } else {
                    MessageDialog messageDialog = MessageDialog.newInstance(getActivity());
                    messageDialog.showMessageDialog(R.string.dialog_empty_property);
                }
            }
        });

        MaterialCardView cvQR = mainView.findViewById(R.id.cvQR);
        // The QR card is never gated.
        cvQR.setOnClickListener(v -> {
            Intent intent = new Intent(getActivity(), QrCodeActivity.class);
            startActivity(intent);
        });

        MaterialCardView cvBilling = mainView.findViewById(R.id.cvBilling);
        cvBilling.setOnClickListener(v -> {
            // Exactly one property opens its invoice list directly with the cached ids; zero or
            // several opens the property list with "action" 4 instead.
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

        MaterialCardView cvSOS = mainView.findViewById(R.id.cvSOS);
        cvSOS.setOnClickListener(v -> {
            MessageDialog messageDialog = MessageDialog.newInstance(getActivity());
            // The alarm is sent only on confirm; clearing the listener afterwards stops a second
            // confirm from the same dialog resending it. The reply is shown by HomeActivity's
            // SendAlarm branch.
            messageDialog.setOnConfirmCallbackListener(isConfirmed -> {
                if (isConfirmed) {
                    AuthenticationToken = VCSharedPreference.getInstance(getActivity(), getString(R.string.pref_name_login_credential)).getString(getString(R.string.pref_key_login_AuthToken));
                    new WSRequest.SendAlarm(getActivity(), AuthenticationToken).execute();

                    messageDialog.setOnConfirmCallbackListener(null);
                }
            });
            messageDialog.showActionDialog(R.string.home_dashboard_dialog_confirm_send_sos);
        });

        MaterialCardView cvBooking = mainView.findViewById(R.id.cvBooking);
        cvBooking.setOnClickListener(v -> {
            if (propertyCount > 0) {
                Intent intent = new Intent(getActivity(), FacilityBookingListActivity.class);
                startActivity(intent);
            } else {
                MessageDialog messageDialog = MessageDialog.newInstance(getActivity());
                messageDialog.showMessageDialog(R.string.dialog_empty_property);
            }
        });

        lblName = mainView.findViewById(R.id.lblName);
        return mainView;
    }

    /**
     * The reply goes to HomeActivity's GetLoginName branch, which calls loadDashboardContent.
     */
    public void callWebService() {
        AuthenticationToken = VCSharedPreference.getInstance(getActivity(), getString(R.string.pref_name_login_credential)).getString(getString(R.string.pref_key_login_AuthToken));
        new WSRequest.GetLoginName(getActivity(), AuthenticationToken).execute();
    }

    /**
     * Needs onCreateView to have run, since lblName is found there.
     */
    public void loadDashboardContent(Integer pCount, Integer pid, Long uid, String uname) {
        propertyCount = pCount;
        propID = pid;
        unitID = uid;
        lblName.setText(uname);
    }
}
