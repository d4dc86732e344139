/*
 * Runs a six-step visitor pre-registration wizard (property and unit, visitor details, start date,
 * end date, vehicle plate, face photo), each step a PreregisterInviteFragment kept in a list and
 * shown or hidden by tag through the fragment manager. Steps report values back through
 * onSetValue, and the activity holds them in fields until the final Next sends one AddVisitor
 * request. Next and Back move a logical index, currentLayoutID, while layoutIdSkipped records how
 * many later steps are skipped when the property's access method turns off plate or face checks,
 * so the page in view is currentLayoutID minus layoutIdSkipped. Web-service replies are handled in
 * one callback, registered in onCreate, that switches on the method name. A face photo is enrolled
 * once to check it and again after the visitor is added.
 */
package com.belnorex.community;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.belnorex.community.dialog.LoadingDialog;
import com.belnorex.community.dialog.MessageDialog;
import com.belnorex.community.request.WSOutput;
import com.belnorex.community.request.WSRequest;
import com.belnorex.community.util.VCSharedPreference;
import com.belnorex.community.util.model.AccessMethod;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;
import com.wdullaer.materialdatetimepicker.time.TimePickerDialog;

import java.util.ArrayList;

public class PreregisterInviteActivity extends AppCompatActivity implements PreregisterInviteFragment.OnSetValueListener, TimePickerDialog.OnTimeSetListener, DatePickerDialog.OnDateSetListener {

    /**
     * Maps each step index 0 to 5 to the string resource of its fragment tag; the same index is
     * the position in fragments and in strInstructions.
     */
    private static final SparseIntArray LAYOUT_FRAG_MAP = new SparseIntArray();
    /**
     * These are static, so they outlive an activity instance. onCreate resets them to 0 before the
     * first fragment is shown, and a recreated activity takes them back from its saved state.
     */
    private static int currentLayoutID = 0;
    /**
     * Number of later steps being skipped (0, 1 or 2); the fragment on screen is
     * fragments.get(currentLayoutID - layoutIdSkipped).
     */
    private static int layoutIdSkipped = 0;
    /**
     * Index of the last step, not a count: the steps run 0 to 5, and reaching 5 turns Next into
     * the done button.
     */
    private static final int maxLayoutCount = 5;
    /**
     * Instruction text per step, indexed by currentLayoutID, so the resource array needs at least
     * six entries.
     */
    private static String[] strInstructions;

    /**
     * AuthenticationToken is passed to every web-service request made here.
     */
    private String AuthenticationToken, UserLoginEmail;
    private Boolean isKeepLogin;

    public Button btnNext, btnBack;
    public TextView lblInstruction;

    private FragmentManager fragmentManager;
    /**
     * One fragment per step, in step order; after a recreation the entries are replaced by the
     * fragments the manager restored.
     */
    private ArrayList<PreregisterInviteFragment> fragments = new ArrayList<>();
    private LoadingDialog loadingDialog;
    private WSRequest request;

    /**
     * FacilityBookID stays -1 unless the intent carries fbid; PropID comes from the intent and
     * again whenever step 0 reports a property.
     */
    private int FacilityBookID = -1, PropID;
    /**
     * VisitorRunID is the id returned by AddVisitor, passed to the second face enrollment and to
     * VisitorDetailActivity.
     */
    private long UnitID, StartDate, EndDate, VisitorRunID;
    /**
     * Visitor values reported by the steps through onSetValue and sent together by AddVisitor;
     * Base64Face goes only to EnrollFace.
     */
    private String VisitorName, PhoneNo, Email, VisitorID, Nationality, VehicleNo, Base64Face;
    private int VisitPurpose;

    /**
     * isLPREnabled and isFaceEnabled come from GetAccessMethod and drive the skips;
     * isFaceValidated turns true after a successful face enrollment and decides what the next
     * EnrollFace success does.
     */
    private boolean isLPRValidated, isLPREnabled, isFaceEnabled, isFaceValidated;
    /**
     * Set from GetVisitorFormCustomization and passed to the visitor-info check when leaving step
     * 1.
     */
    private boolean custICRequired, custPhoneRequired;

    static {
        LAYOUT_FRAG_MAP.append(0, R.string.tag_fragment_property);
        LAYOUT_FRAG_MAP.append(1, R.string.tag_fragment_user);
        LAYOUT_FRAG_MAP.append(2, R.string.tag_fragment_date_from);
        LAYOUT_FRAG_MAP.append(3, R.string.tag_fragment_date_to);
        LAYOUT_FRAG_MAP.append(4, R.string.tag_fragment_car_plate);
        LAYOUT_FRAG_MAP.append(5, R.string.tag_fragment_face);
    }

    /**
     * Gives the tag for a step index; an index outside 0 to 5 makes the map return 0, which is not
     * a valid resource id, so getString throws.
     */
    private static String getTagFromId(int layoutId, Context context) {
        return context.getResources().getString(LAYOUT_FRAG_MAP.get(layoutId));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_preregister_invite);

        //Get user login credentials
        VCSharedPreference pref = VCSharedPreference.getInstance(PreregisterInviteActivity.this, this.getString(R.string.pref_name_login_credential));
        AuthenticationToken = pref.getString(this.getString(R.string.pref_key_login_AuthToken));
        UserLoginEmail = pref.getString(this.getString(R.string.pref_key_login_credential_id));
        isKeepLogin = pref.getBoolean(this.getString(R.string.pref_key_keep_Login));

        strInstructions = getResources().getStringArray(R.array.array_preregister_instruction);

        // Created fresh on every onCreate; on a first start each is added to the container only
        // when showFragment first reaches its step.
        fragments.add(PreregisterInviteFragment.newInstance(R.layout.fragment_visitor_property));
        fragments.add(PreregisterInviteFragment.newInstance(R.layout.fragment_visitor_user));
        fragments.add(PreregisterInviteFragment.newInstance(R.layout.fragment_visitor_date_from));
        fragments.add(PreregisterInviteFragment.newInstance(R.layout.fragment_visitor_date_to));
        fragments.add(PreregisterInviteFragment.newInstance(R.layout.fragment_visitor_car_plate));
        fragments.add(PreregisterInviteFragment.newInstance(R.layout.fragment_visitor_face));
        // After a recreation the fragment manager has put the kept steps back, so the list points
        // to those.
        for (int i = 0; savedInstanceState != null && i <= maxLayoutCount; i++) {
            Fragment restored = getSupportFragmentManager().findFragmentByTag(getTagFromId(i, this));
            if (restored != null) {
                fragments.set(i, (PreregisterInviteFragment) restored);
            }
        }

        fragmentManager = getSupportFragmentManager();

        Toolbar toolbar = findViewById(R.id.toolbar);
        // The toolbar's navigation icon, the Back button and the system back key all go through
        // backPressed.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                backPressed();
            }
        });

        loadingDialog = new LoadingDialog(PreregisterInviteActivity.this);
        request = new WSRequest();
        // Registers the reply handler before any request in onCreate is started.
        initializeWSRequestCallback();

        //Render initial layout
        lblInstruction =  findViewById(R.id.lblInstruction);
        currentLayoutID = 0;
        layoutIdSkipped = 0;
        // -1 means there is no previous fragment to hide. A recreated wizard still shows its step,
        // which onRestoreInstanceState brings back.
        if (savedInstanceState == null) {
            showFragment(this, currentLayoutID, -1, true);
        }
        // On a recreation this first shows step 0's text; onRestoreInstanceState replaces it with
        // the saved step's.
        lblInstruction.setText(strInstructions[currentLayoutID]);

        btnNext = findViewById(R.id.btnNext);
        btnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stays true unless a check fails; a failed check undoes the increment so the same
                // page stays in view.
                Boolean doProceed = true;
                // Below the last index Next moves forward one step; at the last index it submits.
                if (currentLayoutID < maxLayoutCount) {
                    //Update layout
                    currentLayoutID++;
                    btnBack.setVisibility(View.VISIBLE);
                    // Reaching index 5, from 4 or through skips, makes this the final page, so the
                    // button reads done.
                    if (currentLayoutID == maxLayoutCount) {
                        btnNext.setText(getResources().getString(R.string.btn_invite_done));
                    }

                    //Validations
                    if (currentLayoutID == 1) {
                        loadingDialog.startLoadingDialog();
                        new WSRequest.GetVisitorFormCustomization(PreregisterInviteActivity.this, AuthenticationToken, PropID).execute();
                        new WSRequest.GetAccessMethod(PreregisterInviteActivity.this, AuthenticationToken, PropID, UnitID).execute();
                    } else if (currentLayoutID == 2) {
                        // Leaving step 1: fragment 1 checks the visitor fields against the
                        // nationality and the required IC and phone flags.
                        doProceed = fragments.get(1).validateVisitorInfo(Nationality, custICRequired, custPhoneRequired);
                        if (!doProceed) {
                            currentLayoutID--;
                        }
                    } else if (currentLayoutID == 3) {
                        // Leaving step 2: the start date is checked, then both times are passed to
                        // the end-date page so it starts from them.
                        doProceed = fragments.get(2).validateVisitDate(StartDate, EndDate, PreregisterInviteFragment.DataField.StartDate);
                        if (!doProceed) {
                            currentLayoutID--;
                        } else {
                            fragments.get(3).setVisitTime(StartDate, EndDate);
                        }
                    }  else if (currentLayoutID == 4) {
                        // Leaving step 3 with the vehicle page next: the end date is checked.
                        doProceed = fragments.get(3).validateVisitDate(StartDate, EndDate, PreregisterInviteFragment.DataField.EndDate);
                        if (!doProceed) {
                            currentLayoutID--;
                        }
                    }
                    else if (currentLayoutID == 5) {
                        // With the vehicle step skipped, the page left is the end-date step.
                        doProceed = (layoutIdSkipped == 1) ? fragments.get(3).validateVisitDate(StartDate, EndDate, PreregisterInviteFragment.DataField.EndDate) : fragments.get(4).validateVehicleNo();
                        if (!doProceed) {
                            currentLayoutID--;
                            // Back from 5 to 4 after a failure, so the done label set above is
                            // undone.
                            btnNext.setText(getResources().getString(R.string.btn_next));
                        }
                        // Set after the check at index 5; the submit branch checks the plate only
                        // while this is false.
                        isLPRValidated = true;
                    }

                    if (doProceed) {
                        // The page to hide is the one that was in view: with one skip, moving from
                        // 4 to 5 hides fragment 5 - 1 - 1 = 3.
                        showFragment(PreregisterInviteActivity.this, currentLayoutID, currentLayoutID - 1 - layoutIdSkipped, true);
                        lblInstruction.setText(strInstructions[currentLayoutID]);
                    }

                    // Skips are decided after the end-date page is shown. Example: with both LPR
                    // and face off, index 3 becomes 5 with two skips, fragment 5 - 2 = 3 stays in
                    // view and the button already reads done.
                    if (currentLayoutID == 3) {
                        if (!isLPREnabled && !isFaceEnabled) {
                            currentLayoutID += 2;
                            layoutIdSkipped = 2;
                            btnNext.setText(getResources().getString(R.string.btn_invite_done));
                        } else if (!isLPREnabled) {
                            currentLayoutID++;
                            layoutIdSkipped = 1;
                        }
                    } else if (currentLayoutID == 4) {
                        if (!isFaceEnabled) {
                            currentLayoutID++;
                            layoutIdSkipped = 1;
                            btnNext.setText(getResources().getString(R.string.btn_invite_done));
                        }
                    }
                } else {
                    // When both later steps were skipped the end-date page is the last one, so
                    // its date is checked here.
                    if (layoutIdSkipped == 2) {
                        doProceed = fragments.get(3).validateVisitDate(StartDate, EndDate, PreregisterInviteFragment.DataField.EndDate);
                    }

                    // With a skip, a vehicle page in view was never followed by the index-5 check,
                    // so the plate is checked here when LPR is on.
                    if (layoutIdSkipped > 0) {
                        if (!isLPRValidated) {
                            if (isLPREnabled) {
                                doProceed = fragments.get(4).validateVehicleNo();
                            }
                        }
                    }

                    // A face step passes only after a successful first EnrollFace of the photo;
                    // this overrides any earlier result.
                    if (isFaceEnabled && !isFaceValidated) {
                        doProceed = false;
                        MessageDialog error = MessageDialog.newInstance(PreregisterInviteActivity.this);
                        error.showMessageDialog(R.string.error_visitor_invalid_face);
                    }

                    // Next stays disabled until the reply; failure replies enable it again, and
                    // success leaves this screen.
                    if (doProceed) {
                        loadingDialog.startLoadingDialog();
                        btnNext.setEnabled(false);

                        //Start registration
                        new WSRequest.AddVisitor(PreregisterInviteActivity.this, AuthenticationToken,
                                PropID, UnitID, FacilityBookID, StartDate, EndDate, VisitPurpose,
                                VehicleNo, VisitorName, VisitorID, PhoneNo, Email, Nationality)
                                .execute();
                    }
                }
            }
        });

        btnBack = findViewById(R.id.btnBack);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                backPressed();
            }
        });

        //Get parcel from intent
        Bundle extras = getIntent().getExtras();
        // Missing ids default to -1; the property and unit names only label step 0.
        if (extras != null) {
            FacilityBookID = extras.getInt("fbid", -1);
            PropID = extras.getInt("pid", -1);
            String propName = extras.getString("pname", "");
            UnitID = extras.getLong("uid", -1);
            String unitNo = extras.getString("uno", "");
            fragments.get(0).setLocation(propName, unitNo);
        }

        // Loads the property list for step 0. Its callback fills the fragment at currentLayoutID,
        // which is still 0 here. A recreated wizard's steps keep their lists.
        if (savedInstanceState == null) {
            loadingDialog.startLoadingDialog();
            new WSRequest.GetPropertiesOwned(PreregisterInviteActivity.this, AuthenticationToken, false).execute();
        }
    }

    /**
     * Keeps the step and the values that the steps reported. The face photo is not kept, so its
     * check is taken again.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Values are grouped by type into arrays; onRestoreInstanceState reads them back by the
        // same positions, so both must change together.
        outState.putIntArray("steps", new int[]{currentLayoutID, layoutIdSkipped, PropID, VisitPurpose});
        outState.putLongArray("times", new long[]{UnitID, StartDate, EndDate});
        outState.putStringArray("visitor", new String[]{VisitorName, PhoneNo, Email, VisitorID, Nationality, VehicleNo});
        outState.putBooleanArray("flags", new boolean[]{isLPRValidated, isLPREnabled, isFaceEnabled, custICRequired, custPhoneRequired});
        // The button text is saved because it depends on the step and the skips.
        outState.putCharSequence("next", btnNext.getText());
    }

    /**
     * Runs after the steps' views are restored, so the values restored here are not overwritten
     * by their text watchers.
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        int[] steps = savedInstanceState.getIntArray("steps");
        currentLayoutID = steps[0];
        layoutIdSkipped = steps[1];
        PropID = steps[2];
        VisitPurpose = steps[3];
        long[] times = savedInstanceState.getLongArray("times");
        UnitID = times[0];
        StartDate = times[1];
        EndDate = times[2];
        String[] visitor = savedInstanceState.getStringArray("visitor");
        VisitorName = visitor[0];
        PhoneNo = visitor[1];
        Email = visitor[2];
        VisitorID = visitor[3];
        Nationality = visitor[4];
        VehicleNo = visitor[5];
        boolean[] flags = savedInstanceState.getBooleanArray("flags");
        isLPRValidated = flags[0];
        isLPREnabled = flags[1];
        isFaceEnabled = flags[2];
        custICRequired = flags[3];
        custPhoneRequired = flags[4];
        lblInstruction.setText(strInstructions[currentLayoutID]);
        btnNext.setText(savedInstanceState.getCharSequence("next"));
        // Back is hidden only on the first step.
        btnBack.setVisibility(currentLayoutID > 0 ? View.VISIBLE : View.INVISIBLE);
    }

    @Override
    public void onBackPressed() {
        backPressed();
    }

    /**
     * Moves back one logical step, then undoes or reapplies skips so the page before comes into
     * view; below step 0 it closes the activity.
     */
    public void backPressed() {
        // Leaving the last page, so the button reads next again.
        if (currentLayoutID == maxLayoutCount) {
            btnNext.setText(getResources().getString(R.string.btn_next));
        }
        currentLayoutID--;

        if (currentLayoutID > -1) {
            boolean doProceed = true;
            if (currentLayoutID == 0) {
                btnBack.setVisibility(View.INVISIBLE);
            }
            else if (currentLayoutID == 2) {
                layoutIdSkipped = 0;

                doProceed = fragments.get(3).validateVisitDate(StartDate, EndDate, PreregisterInviteFragment.DataField.EndDate);
                if (!doProceed) {
                    currentLayoutID++;
                } else {
                    fragments.get(2).setVisitTime(StartDate, EndDate);
                }
            }
            // Index 4 here means the last page was left; the cases map it to the page before.
            // Example: with both LPR and face off, 5 goes to 4 then 2, so fragment 2 is shown and
            // fragment 2 + 1 + 0 = 3 is hidden.
            if (currentLayoutID == 4) {
                if (!isLPREnabled && !isFaceEnabled) {
                    currentLayoutID -= 2;
                    layoutIdSkipped = 0;
                } else if (isLPREnabled && !isFaceEnabled) {
                    currentLayoutID -= 1;
                    layoutIdSkipped = 0;
                } else if (!isLPREnabled && isFaceEnabled) {
                    currentLayoutID -= 1;
                    layoutIdSkipped = 1;
                }
            } else if (currentLayoutID == 3) {
                // Leaving index 4 with LPR off means the end-date page was in view, so the
                // start-date page is the target.
                if (isFaceEnabled && !isLPREnabled) {
                    currentLayoutID -= 1;
                    layoutIdSkipped = 0;
                }
            }

            if (doProceed) {
                // The page to hide is the one after: currentLayoutID + 1 + layoutIdSkipped.
                showFragment(PreregisterInviteActivity.this, currentLayoutID, currentLayoutID + 1 + layoutIdSkipped, false);
                lblInstruction.setText(strInstructions[currentLayoutID]);
            }

            // Same skip rule as Next, so an index left at 3 or 4 points at the page in view.
            if (currentLayoutID == 3) {
                if (!isLPREnabled && !isFaceEnabled) {
                    currentLayoutID += 2;
                    layoutIdSkipped = 2;
                    btnNext.setText(getResources().getString(R.string.btn_invite_done));
                } else if (!isLPREnabled) {
                    currentLayoutID += 1;
                    layoutIdSkipped = 1;
                }
            } else if (currentLayoutID == 4) {
                if (!isFaceEnabled) {
                    currentLayoutID += 1;
                    layoutIdSkipped = 1;
                    btnNext.setText(getResources().getString(R.string.btn_invite_done));
                }
            }
        } else
            super.finish();
    }

    /**
     * Hides the previous page instead of removing it, so each step keeps its views and entered
     * values when revisited. A step is added under its tag the first time it is reached and only
     * shown afterwards; Next slides pages in from the right, Back from the left.
     */
    private void showFragment(Context context, int layoutId, int hiddenLayoutId, boolean isBtnNextPressed) {
        Fragment currentFragment = fragmentManager.findFragmentByTag(getTagFromId(layoutId, context));
        // The second index is the layout to hide, and -1 means none.
        Fragment oldFragment = (hiddenLayoutId != -1) ? fragmentManager.findFragmentByTag(getTagFromId(hiddenLayoutId, context)) : null;

        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        if (oldFragment != null) {
            if (isBtnNextPressed) {
                fragmentTransaction.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left);
            } else {
                fragmentTransaction.setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_right);
            }
            fragmentTransaction.hide(oldFragment);
        }
        if (currentFragment == null) {
            if (isBtnNextPressed) {
                fragmentTransaction.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left);
            } else {
                fragmentTransaction.setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_right);
            }
            // After a recreation the loop in onCreate has made this list entry the restored
            // instance.
            fragmentTransaction.add(R.id.fragment_container, fragments.get(layoutId), getTagFromId(layoutId, context));
        } else {
            if (isBtnNextPressed) {
                fragmentTransaction.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left);
            } else {
                fragmentTransaction.setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_right);
            }
            fragmentTransaction.show(currentFragment);
        }
        fragmentTransaction.commit();
    }

    /**
     * Receives each value a step reports; the DataField picks the field and the cast, so a value
     * of another type throws ClassCastException.
     */
    @Override
    public void onSetValue(Object newValue, PreregisterInviteFragment.DataField dataField) {
        if (dataField == PreregisterInviteFragment.DataField.PropID) {
            // A new property clears the plate and photo, so values given under another property
            // are not sent, and loads that property's units into step 0.
            PropID = (int) newValue;
            VehicleNo = null;
            Base64Face = null;
            isFaceValidated = false;
            loadingDialog.startLoadingDialog();
            new WSRequest.GetUnitsOwned(PreregisterInviteActivity.this, AuthenticationToken, PropID).execute();
        } else if (dataField == PreregisterInviteFragment.DataField.UnitID) {
            UnitID = (long) newValue;
        } else if (dataField == PreregisterInviteFragment.DataField.VisitorName) {
            VisitorName = (String) newValue;
        } else if (dataField == PreregisterInviteFragment.DataField.PhoneNo) {
            PhoneNo = (String) newValue;
        } else if (dataField == PreregisterInviteFragment.DataField.Email) {
            Email = (String) newValue;
        } else if (dataField == PreregisterInviteFragment.DataField.VisitorID) {
            VisitorID = (String) newValue;
        } else if (dataField == PreregisterInviteFragment.DataField.VisitPurpose) {
            VisitPurpose = (int) newValue;
        } else if (dataField == PreregisterInviteFragment.DataField.Nationality) {
            Nationality = (String) newValue;
        } else if (dataField == PreregisterInviteFragment.DataField.StartDate) {
            StartDate = (long) newValue;
        } else if (dataField == PreregisterInviteFragment.DataField.EndDate) {
            EndDate = (long) newValue;
        } else if (dataField == PreregisterInviteFragment.DataField.VehicleNo) {
            VehicleNo = (String) newValue;
        } else if (dataField == PreregisterInviteFragment.DataField.Base64Face) {
            Base64Face = (String) newValue;
            loadingDialog.startLoadingDialog();
            // The photo is enrolled at once with id 0 and false to check it; the reply sets
            // isFaceValidated.
            isFaceValidated = false;
            new WSRequest.EnrollFace(PreregisterInviteActivity.this, AuthenticationToken, Base64Face, 0L, false).execute();
        }
    }

    @Override
    public void onDateSet(DatePickerDialog view, int year, int month, int day) {
        // Date and time pickers report to the page in view. Example: LPR off at index 4 with one
        // skip goes to fragment 3, the end-date page.
        PreregisterInviteFragment currentFragment = fragments.get(currentLayoutID - layoutIdSkipped);
        currentFragment.onDateSet(year, month, day);
    }

    @Override
    public void onTimeSet(TimePickerDialog view, int hour, int minute, int second) {
        PreregisterInviteFragment currentFragment = fragments.get(currentLayoutID - layoutIdSkipped);
        currentFragment.onTimeSet(hour, minute);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Forwarded to the fragment at currentLayoutID, without the skip offset.
        fragments.get(currentLayoutID).onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Replies are matched by MethodName; most update the fragment at currentLayoutID, which must
     * still be the step that made the request.
     */
    private void initializeWSRequestCallback() {
        request.setOnCallbackListener(new WSRequest.OnCallbackListener() {
            @Override
            public void onCallback(WSOutput output) {
                // Runs for every reply, so with two requests in flight the first reply closes the
                // loading dialog.
                loadingDialog.dismissDialog();
                if (output != null) {
                    if(output.MethodName.equals("GetPropertiesOwned")) {
                        if (output.ReturnCode == WSOutput.Code.Success.getCode()) {
                            // Fills step 0's property list; GetUnitsOwned below fills its units.
                            fragments.get(currentLayoutID).setPropertyUnitAdapter(output.PropertyList, PreregisterInviteFragment.DataField.PropID);
                        }
                    } else if (output.MethodName.equals("GetUnitsOwned")) {
                        if (output.ReturnCode == WSOutput.Code.Success.getCode()) {
                            fragments.get(currentLayoutID).setPropertyUnitAdapter(output.PropertyList, PreregisterInviteFragment.DataField.UnitID);
                        }
                    } else if (output.MethodName.equals("GetAccessMethod")) {
                        if (output.ReturnCode == WSOutput.Code.Success.getCode()) {
                            //Update Access method accordingly based on property selected
                            AccessMethod accessMethod = output.AccessMethod;
                            isLPREnabled = accessMethod.getEnableLPR();
                            isFaceEnabled = accessMethod.getEnableFacialRecognition();
                        }
                    } else if (output.MethodName.equals("GetVisitorFormCustomization")) {
                        if (output.ReturnCode == WSOutput.Code.Success.getCode()) {
                            //Update form customization accordingly based on property selected
                            new WSRequest.GetVisitPurposeByPropID(PreregisterInviteActivity.this, AuthenticationToken, PropID, UnitID, !output.VisitorFormCustom.getCustShowDefaultPurpose()).execute();

                            custICRequired = output.VisitorFormCustom.getCustICRequired();
                            custPhoneRequired = output.VisitorFormCustom.getCustPhoneRequired();

                            fragments.get(currentLayoutID).setCustomVisitorForm(output.VisitorFormCustom);
                        }
                    } else if(output.MethodName.equals("GetVisitPurposeByPropID")) {
                        if (output.ReturnCode == WSOutput.Code.Success.getCode()) {
                            fragments.get(currentLayoutID).setPurposeAdapter(output.PurposeList);
                        }
                    } else if (output.MethodName.equals("EnrollFace")) {
                        if (output.ReturnCode == WSOutput.Code.Success.getCode()) {
                            // The first enrollment after a photo finds this false and only marks
                            // the photo valid; the one after AddVisitor finds it true and opens
                            // the visitor details.
                            if (isFaceValidated) {
                                Intent detailIntent = new Intent(PreregisterInviteActivity.this, VisitorDetailActivity.class);
                                detailIntent.putExtra("id", VisitorRunID);
                                startActivity(detailIntent);
                                finish();
                            }
                            isFaceValidated = true;
                        } else {
                            // Re-enables Next and shows the server's message; isFaceValidated is
                            // left as it was.
                            btnNext.setEnabled(true);
                            MessageDialog error = MessageDialog.newInstance(PreregisterInviteActivity.this);
                            error.showMessageDialog(output.ErrorMessage);
                        }
                    } else if (output.MethodName.equals("AddVisitor")) {
                        if (output.ReturnCode == WSOutput.Code.Success.getCode()) {
                            // ReturnData must be a decimal number; Long.valueOf throws
                            // NumberFormatException otherwise.
                            VisitorRunID = Long.valueOf(output.ReturnData.toString());

                            // With face on, the photo checked earlier is enrolled again for the
                            // new visitor; the activity moves on only when that reply succeeds.
                            if (isFaceEnabled) {
                                //Enroll visitor face here
                                new WSRequest.EnrollFace(PreregisterInviteActivity.this, AuthenticationToken, Base64Face, VisitorRunID, true).execute();
                            } else {
                                Intent detailIntent = new Intent(PreregisterInviteActivity.this, VisitorDetailActivity.class);
                                detailIntent.putExtra("id", VisitorRunID);
                                startActivity(detailIntent);
                                finish();
                            }
                        } else {
                            btnNext.setEnabled(true);
                            MessageDialog error = MessageDialog.newInstance(PreregisterInviteActivity.this);
                            error.showMessageDialog(output.ErrorMessage);
                        }
                    }
                } else {
                    // A null reply also re-enables Next, which matters only after a submit.
                    btnNext.setEnabled(true);
                    Toast.makeText(PreregisterInviteActivity.this, getString(R.string.WSRequest_error_empty_data), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }
}
