/*
 * Builds one step of a visitor-invite flow from one of two layouts, reporting each value the user
 * settles on back to the host activity through OnSetValueListener, tagged with a DataField. The
 * acknowledge layout only forwards a switch state. The property layout loads the user's
 * properties, units and user info with WSRequest calls. The listener set up in
 * initializeWSRequestCallback routes each WSOutput by MethodName, fills the drop-downs and pushes
 * defaults to the host. setLocation can fix the property and unit beforehand, which locks the
 * fields and changes which property's units are fetched.
 */
package com.belnorex.community;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.CompoundButton;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.google.android.material.switchmaterial.SwitchMaterial;
import com.google.android.material.textfield.TextInputLayout;
import com.belnorex.community.dialog.LoadingDialog;
import com.belnorex.community.request.WSOutput;
import com.belnorex.community.request.WSRequest;
import com.belnorex.community.util.VCSharedPreference;
import com.belnorex.community.util.VCUtil;
import com.belnorex.community.util.model.PropertyUnit;
import com.belnorex.community.util.model.UserInfo;

import java.util.ArrayList;

public class InviteVisitorFragment extends Fragment {

    /**
     * Tags passed with each value so the host can tell which invite field it belongs to.
     */
    enum DataField {
        HostID, PropID, PropName, UnitID, IsAcknowledge
    }

    public interface OnSetValueListener {
        void onSetValue(Object value, DataField field);
    }

    private static final String KEY_LAYOUT_RES_ID = "KEY_LAYOUT_RES_ID";
    /**
     * Picks which layout onCreateView inflates and wires: only the acknowledge and property
     * layouts get behaviour, and any other layout is inflated with no listeners.
     */
    private int layoutResId;
    private WSRequest request;
    private LoadingDialog loadingDialog;

    private SwitchMaterial chkAcknowledge;

    private AutoCompleteTextView cboPropName, cboUnitNo;
    private TextInputLayout txtPropName, txtUnitNo;

    /**
     * Lists from the last successful GetPropertiesOwned and GetUnitsOwned replies; drop-down
     * positions index straight into them because each adapter is built from the same list in the
     * same order.
     */
    private ArrayList<PropertyUnit> Property;
    private ArrayList<PropertyUnit> Unit;

    ArrayAdapter<String> adapterProperty, adapterUnit;

    private String AuthenticationToken, UserLoginEmail;
    private Boolean isKeepLogin;

    /**
     * Fixed location from setLocation; when non-empty the matching field is disabled and the
     * server defaults are not applied.
     */
    private String tmpPropName;
    private String tmpUnitNo;

    OnSetValueListener onSetValueListener;

    /**
     * Passes the layout through the arguments Bundle so it is restored in onCreate when the
     * fragment is recreated.
     */
    public static InviteVisitorFragment newInstance(int layoutResId) {
        InviteVisitorFragment fragment = new InviteVisitorFragment();
        Bundle args = new Bundle();
        args.putInt(KEY_LAYOUT_RES_ID, layoutResId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        final Activity activity = (Activity) context;
        try {
            // The host must implement OnSetValueListener; the rethrown exception names the
            // offending activity so the failure shows up at attach time, not at the first
            // callback.
            onSetValueListener = (OnSetValueListener) activity;
        } catch (final ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement OnSetValueListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The stored auth token is sent with every web-service request this fragment makes.
        AuthenticationToken = VCSharedPreference.getInstance(getActivity(), getString(R.string.pref_name_login_credential)).getString(getString(R.string.pref_key_login_AuthToken));
        UserLoginEmail = VCSharedPreference.getInstance(getActivity(), getString(R.string.pref_name_login_credential)).getString(getString(R.string.pref_key_login_credential_id));
        isKeepLogin = VCSharedPreference.getInstance(getActivity(), getString(R.string.pref_name_login_credential)).getBoolean(getString(R.string.pref_key_keep_Login));

        final Bundle args = getArguments();
        if (args != null) {
            layoutResId = args.getInt(KEY_LAYOUT_RES_ID);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(layoutResId, container, false);

        if (layoutResId == R.layout.fragment_visitor_acknowledge) {
            chkAcknowledge = view.findViewById(R.id.chkAcknowledge);

            chkAcknowledge.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    onSetValueListener.onSetValue(isChecked, DataField.IsAcknowledge);
                }
            });
            // Reports true up front so the host holds an acknowledge value before any toggle;
            // later toggles report the switch's actual state.
            onSetValueListener.onSetValue(true, DataField.IsAcknowledge);
        } else if(layoutResId == R.layout.fragment_visitor_property){
            loadingDialog = new LoadingDialog(getActivity());
            initializeWSRequestCallback();

            txtPropName = view.findViewById(R.id.txtPropName);
            txtUnitNo = view.findViewById(R.id.txtUnitNo);

            cboPropName = view.findViewById(R.id.cboPropName);
            cboUnitNo = view.findViewById(R.id.cboUnitNo);

            cboPropName.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Picking a property refetches its units (the unit list is replaced when
                    // GetUnitsOwned answers) and reports both its ID and name.
                    new WSRequest.GetUnitsOwned(getActivity(), AuthenticationToken, Property.get(position).getPropID()).execute();
                    onSetValueListener.onSetValue(Property.get(position).getPropID(), DataField.PropID);
                    onSetValueListener.onSetValue(Property.get(position).getPropName(), DataField.PropName);
                }
            });

            cboUnitNo.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    onSetValueListener.onSetValue(Unit.get(position).getUnitID(), DataField.UnitID);
                }
            });

            // A null list means nothing has loaded yet; the loading dialog is closed by whichever
            // reply reaches the callback first.
            if (Property == null) {
                loadingDialog.startLoadingDialog();
                new WSRequest.GetPropertiesOwned(getActivity(), AuthenticationToken, false).execute();
                new WSRequest.GetUserInfo(getActivity(), AuthenticationToken).execute();
            } else {
                // A rebuilt view gets the lists already loaded.
                cboPropName.setAdapter(adapterProperty);
                cboUnitNo.setAdapter(adapterUnit);
                // Fields stay editable only when no fixed location was given, matching what the
                // callback did on first load.
                txtPropName.setEnabled(VCUtil.isNullOrEmpty(tmpPropName));
                txtUnitNo.setEnabled(VCUtil.isNullOrEmpty(tmpUnitNo));
            }
        }
        return view;
    }

    /**
     * Registers the single handler for the replies this fragment requests.
     */
    private void initializeWSRequestCallback() {
        request = new WSRequest();
        request.setOnCallbackListener(new WSRequest.OnCallbackListener() {
            @Override
            public void onCallback(WSOutput output) {
                if (loadingDialog != null)
                    loadingDialog.dismissDialog();

                if (output != null) {
                    if (output.MethodName.equals("GetPropertiesOwned")) {
                        if (output.ReturnCode == WSOutput.Code.Success.getCode()) {
                            Property = output.PropertyList;

                            ArrayList<String> lstProperty = new ArrayList<>();

                            // Stays 0, the first property, when no entry matches.
                            Integer defaultPropIndex = 0;

                            for (int i = 0; i < Property.size(); i++) {
                                PropertyUnit prop = Property.get(i);

                                lstProperty.add(prop.getPropName());

                                // A fixed property is the one whose units are loaded.
                                if (VCUtil.isNullOrEmpty(tmpPropName) ? prop.getIsDefault() : prop.getPropName().equals(tmpPropName)) {
                                    // With no fixed name the server's default flag decides,
                                    // otherwise the name must match; the loop keeps overwriting,
                                    // so the last match wins. Example: tmpPropName "B" with names
                                    // [A, B, C] gives index 1.
                                    defaultPropIndex = i;
                                }
                            }

                            adapterProperty = new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1, lstProperty);
                            cboPropName.setAdapter(adapterProperty);

                            // With a fixed property the name is only shown (false suppresses the
                            // filter drop-down) and nothing is reported to the host here.
                            if (!VCUtil.isNullOrEmpty(tmpPropName)) {
                                txtPropName.setEnabled(false);
                                cboPropName.setText(tmpPropName, false);
                            } else {
                                cboPropName.setText(Property.get(defaultPropIndex).getPropName(), false);
                                onSetValueListener.onSetValue(Property.get(defaultPropIndex).getPropID(), DataField.PropID);
                                onSetValueListener.onSetValue(Property.get(defaultPropIndex).getPropName(), DataField.PropName);
                            }

                            // Units are always fetched for the chosen index, so a fixed property
                            // loads its own units.
                            new WSRequest.GetUnitsOwned(getActivity(), AuthenticationToken, Property.get(defaultPropIndex).getPropID()).execute();
                        }
                    } else if (output.MethodName.equals("GetUnitsOwned")) {
                        if (output.ReturnCode == WSOutput.Code.Success.getCode()) {
                            Unit = output.PropertyList;

                            ArrayList<String> lstUnit = new ArrayList<>();

                            Integer defaultUnitIndex = 0;

                            for (int i = 0; i < Unit.size(); i++) {
                                PropertyUnit u = Unit.get(i);

                                lstUnit.add(u.getUnitNo());

                                // As with properties, the last unit flagged default wins, and
                                // tmpUnitNo never changes this index.
                                if (u.getIsDefault()) {
                                    defaultUnitIndex = i;
                                }
                            }

                            adapterUnit = new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1, lstUnit);
                            cboUnitNo.setAdapter(adapterUnit);

                            // A fixed unit number is displayed as given and its ID is not
                            // reported.
                            if (!VCUtil.isNullOrEmpty(tmpUnitNo)) {
                                txtUnitNo.setEnabled(false);
                                cboUnitNo.setText(tmpUnitNo, false);
                            } else {
                                cboUnitNo.setText(Unit.get(defaultUnitIndex).getUnitNo(), false);
                                onSetValueListener.onSetValue(Unit.get(defaultUnitIndex).getUnitID(), DataField.UnitID);
                            }
                        }
                    } else if (output.MethodName.equals("GetUserInfo")) {
                        if (output.ReturnCode == WSOutput.Code.Success.getCode()) {
                            UserInfo user = output.UserInfo;
                            // The logged-in user's run ID is reported as the invite host.
                            onSetValueListener.onSetValue(user.getUser_RunID(), DataField.HostID);
                        }
                    }
                } else {
                    Toast.makeText(getActivity(), getString(R.string.WSRequest_error_empty_data), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Has effect only if called before the replies arrive or before the view is rebuilt, since
     * both read these fields then.
     */
    public void setLocation(String propName, String unitNo) {
        tmpPropName = propName;
        tmpUnitNo = unitNo;
    }

}
