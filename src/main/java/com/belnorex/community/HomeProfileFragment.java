/*
 * Shows the signed-in user's profile: the stored login email, a photo, a property count and a
 * fixed menu list built by Profile.createProfilesList. Each resume reads the stored auth token and
 * starts two requests, one for the user photo and one for the default property.
 * loadProfileContent, loadProfileImage and loadDefaultProperty are public methods that take those
 * results and update the views. The count and default ids kept by loadProfileContent decide where
 * the first two menu rows lead.
 */
package com.belnorex.community;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.imageview.ShapeableImageView;
import com.belnorex.community.dialog.MessageDialog;
import com.belnorex.community.request.WSRequest;
import com.belnorex.community.util.VCSharedPreference;
import com.belnorex.community.util.VCUtil;
import com.belnorex.community.util.adapter.ProfileAdapter;
import com.belnorex.community.util.model.Profile;

import java.util.ArrayList;

public class HomeProfileFragment extends Fragment {
    private TextView lblPropCount;
    private String AuthenticationToken;
    private String UserLoginEmail;
    private ShapeableImageView img_user_profile;
    /**
     * profileAdapter shows profiles. loadDefaultProperty edits item 0 of that list in place and
     * redraws only that row.
     */
    ProfileAdapter profileAdapter;
    ArrayList<Profile> profiles;
    private Integer propertyCount;
    /**
     * Ids of the default property and unit, passed to UnitMemberListActivity when there is exactly
     * one property.
     */
    Integer propID;
    Long unitID;

    public static HomeProfileFragment newInstance() {
        return new HomeProfileFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The email is read once here and shown by onCreateView, so a change made while the
        // fragment lives shows only when it is created again.
        this.UserLoginEmail = VCSharedPreference.getInstance(this.getActivity(), this.getString(R.string.pref_name_login_credential)).getString(this.getString(R.string.pref_key_login_credential_id));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_home_profile, container, false);

        MaterialToolbar materialToolbar = view.findViewById(R.id.toolbar);
        materialToolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                // Only action_edit is handled. Other items return false, which leaves them to
                // other handlers.
                switch (menuItem.getItemId()) {
                    case R.id.action_edit:
                        Intent intentProfileEdit = new Intent(getActivity(), ProfileEditActivity.class);
                        startActivity(intentProfileEdit);
                        return true;
                    default:
                        break;

                }

                return false;
            }
        });
        RecyclerView rvProfile = view.findViewById(R.id.rvProfile);
        rvProfile.addItemDecoration(new DividerItemDecoration(this.getActivity(), DividerItemDecoration.VERTICAL));
        rvProfile.setHasFixedSize(true);

        // Built with an empty string; loadDefaultProperty later replaces the title of the first
        // item.
        this.profiles = Profile.createProfilesList(this.getActivity(), "");
        this.profileAdapter = new ProfileAdapter(this.profiles);
        rvProfile.setAdapter(this.profileAdapter);
        rvProfile.setLayoutManager(new LinearLayoutManager(this.getActivity()));

        this.profileAdapter.setOnItemClickListener(new ProfileAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View itemView, int position) {
                // Cases go by row position, so they must match the order in which
                // createProfilesList builds the rows.
                switch (position) {
                    case 0://Default Property
                        // propertyCount is an Integer filled only by loadProfileContent and null
                        // until the count is known, which falls to the property list. Comparing
                        // with == 1 unboxes, so it compares the value, not the reference.
                        if (propertyCount != null && propertyCount == 1) {
                            MessageDialog messageDialog = MessageDialog.newInstance(getActivity());
                            messageDialog.showMessageDialog(R.string.dialog_only_one_property);
                        } else {
                            Intent i = new Intent(getActivity(), PropertyListActivity.class);
                            // action is 1 here and 2 in the secondary-user case, marking which
                            // menu row opened PropertyListActivity.
                            i.putExtra("action", 1);
                            startActivity(i);
                        }

                        break;
                    case 1://Assign Secondary User
                        // With exactly one property, the member list opens at once for the default
                        // property and unit. When no count is known yet, or there are several
                        // properties, the user picks a property first.
                        if (propertyCount != null && propertyCount == 1) {
                            Intent i = new Intent(getActivity(), UnitMemberListActivity.class);
                            i.putExtra("pid", propID);
                            i.putExtra("uid", unitID);
                            startActivity(i);
                        } else {
                            Intent i = new Intent(getActivity(), PropertyListActivity.class);
                            i.putExtra("action", 2);
                            startActivity(i);
                        }
                        break;
                    case 2://Settings
                        Intent intentSetting = new Intent(getActivity(), SettingActivity.class);
                        startActivity(intentSetting);
                        break;
                    case 3://Privacy Policy
                        Intent intent = new Intent(getActivity(), WebActivity.class);
                        // The URL is the configured web server domain with a fixed page path
                        // added.
                        String strWebUrl = getString(R.string.web_server_domain) + "/VaultCommunity/PrivacyPolicy.aspx";

                        intent.putExtra("url", strWebUrl);
                        intent.putExtra("title", " ");
                        startActivity(intent);
                        break;
                    case 4://About Us
                        Intent intentAboutUs = new Intent(getActivity(), AboutUsActivity.class);
                        startActivity(intentAboutUs);
                        break;
                    case 5://Logout
                        MessageDialog messageDialog = MessageDialog.newInstance(getActivity());
                        messageDialog.setOnConfirmCallbackListener(new MessageDialog.OnConfirmCallbackListener() {
                            @Override
                            public void onCallback(Boolean confirmAction) {
                                // confirmAction is a Boolean that is unboxed here. Logout runs
                                // only when the user confirms, and then the host activity is
                                // finished.
                                if (confirmAction) {
                                    VCUtil.logoutApplication(getActivity(), null);
                                    getActivity().finish();
                                }
                            }
                        });

                        messageDialog.showActionDialog(R.string.dialog_confirmation_title, R.string.dialog_logout);

                        break;
                    default:

                        break;
                }
            }
        });
        TextView lblEmail = view.findViewById(R.id.lblEmail);
        lblEmail.setText(this.UserLoginEmail);
        this.lblPropCount = view.findViewById(R.id.lblPropCount);
        this.img_user_profile = view.findViewById(R.id.img_user_profile);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Fetches again on every resume, so coming back from another screen reloads the photo and
        // the default property.
        this.callWebService();
    }

    private void callWebService() {
        //Retrieve the value using its keys the file name must be same in oreder to retrive the data from there
        this.AuthenticationToken = VCSharedPreference.getInstance(this.getActivity(), this.getString(R.string.pref_name_login_credential)).getString(this.getString(R.string.pref_key_login_AuthToken));
        (new WSRequest.GetUserPhoto(this.getActivity(), this.AuthenticationToken)).execute();
        (new WSRequest.GetDefaultProperty(this.getActivity(), this.AuthenticationToken)).execute();
    }

    /**
     * Stores the values that the menu clicks read. For example, propCount 1 makes row 0 show the
     * one-property dialog and row 1 open the members of defaultPropertyID and defaultUnitID. A
     * null propCount appears as "null" in the label through String.valueOf.
     */
    public void loadProfileContent(Integer propCount, Integer defaultPropertyID, Long defaultUnitID) {
        this.propertyCount = propCount;
        this.propID = defaultPropertyID;
        this.unitID = defaultUnitID;
        this.lblPropCount.setText(String.format(this.getString(R.string.home_profile_prop_count), String.valueOf(propCount)));
    }

    /**
     * Empty data leaves the current image. Otherwise the Base64 text is decoded to bytes and then
     * to a bitmap. If the bytes are not an image, BitmapFactory returns null and the view is
     * cleared.
     */
    public void loadProfileImage(String ImageData) {
        if (!ImageData.equals("")) {
            byte[] imageBytes = Base64.decode(ImageData, Base64.DEFAULT);

            Bitmap bitmap = BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.length);
            img_user_profile.setImageBitmap(bitmap);

        }
    }

    public void loadDefaultProperty(String UnitNumber) {
        // The literal text anyType{} is removed before the empty check, so a value made only of
        // that marker gets the placeholder text.
        if (UnitNumber.replace("anyType{}", "").equals(""))
            UnitNumber = this.getString(R.string.home_profile_menu_empty_default_prop);

        // The title of row 0 is rebuilt from the format string with the unit number, and only that
        // row is redrawn.
        this.profiles.get(0).setTitle(String.format(this.getResources().getString(R.string.home_prfile_menu_default_prop), UnitNumber));
        this.profileAdapter.notifyItemChanged(0);
    }
}
