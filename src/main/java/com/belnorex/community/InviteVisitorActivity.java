/*
 * Builds an invitation for a visitor and hands it to the system share sheet. The activity keeps
 * two fragments, a property page and an acknowledgement page, switches between them by tag through
 * showFragment, and receives host, property, unit and acknowledgement values from them through
 * onSetValue. Intent extras preset the booking id, property, unit and unit number. Pressing next,
 * once the required fields hold values, encrypts a pipe-joined parameter string, appends it to a
 * portal address and opens a chooser with the share text. After sharing, going back closes the
 * screen instead of changing pages.
 */
package com.belnorex.community;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.belnorex.community.dialog.MessageDialog;
import com.belnorex.community.util.DataEncription;
import com.belnorex.community.util.VCUtil;

import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

/**
 * To create an invitation to Visitor link and let user to share out.
 */

public class InviteVisitorActivity extends AppCompatActivity implements InviteVisitorFragment.OnSetValueListener {

    /**
     * Maps a step index to the string resource whose text is that step's fragment tag. 0 is the
     * property page and 1 is the acknowledgement page.
     */
    private static final SparseIntArray LAYOUT_FRAG_MAP = new SparseIntArray();

    static {
        LAYOUT_FRAG_MAP.append(0, R.string.tag_fragment_property); // Fragment Title
        LAYOUT_FRAG_MAP.append(1, R.string.tag_fragment_acknowledge); // Fragment Title
    }

    /**
     * Index of the last step. With 0, next on step 0 never takes the step-advance branch and goes
     * straight to link generation, which matches btnNext starting with the send label.
     */
    private static final int maxLayoutCount = 0;
    private static String[] strInstructions; // Display instruction lbl for each layout.
    /**
     * Static and not reset in onCreate, so it keeps its value across instances of this activity in
     * the same process.
     */
    private static int currentLayoutID = 0;

    // UI
    public TextView lblInstruction;
    private Button btnBack, btnNext;

    // Input Data
    private Integer HostID;
    private Integer PropID;
    private String PropName;
    private Long UnitID;
    /**
     * Acknowledgement starts true and the booking id starts at -1 until extras or the fragments
     * change them.
     */
    private Boolean OwnerAcknowledge = true;
    private Integer FacilityBookID = -1;

    // Keep track of fragments data
    private ArrayList<InviteVisitorFragment> fragments = new ArrayList<>();
    private FragmentManager fragmentManager;

    private Boolean shareStatus = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_invite_visitor);

        // Init instructions string array from resource xml.
        strInstructions = getResources().getStringArray(R.array.array_invite_instruction);

        // Create the page fragments.
        fragments.add(InviteVisitorFragment.newInstance(R.layout.fragment_visitor_property));
        // List order must match LAYOUT_FRAG_MAP, because showFragment uses the step index both for
        // the tag and for this list.
        fragments.add(InviteVisitorFragment.newInstance(R.layout.fragment_visitor_acknowledge));

        // Access fragment manager
        fragmentManager = getSupportFragmentManager();

        // Set navigation back button listener.
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                backPressed();
            }
        });

        // Set Instruction.
        lblInstruction = findViewById(R.id.lblInstruction);

        // Show first fragment
        showFragment(this,0, -1, true);
        // Step 0 takes the first entry of the instruction array. Each later step index selects the
        // entry at the same position.
        lblInstruction.setText(strInstructions[0]);

        // Navigation buttons initialization
        btnNext = findViewById(R.id.btnNext);
        btnNext.setText(getResources().getString(R.string.btn_invite_send));
        btnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Advancing shows the next fragment sliding in from the right, hides the one
                // before it, and reveals back because an earlier step now exists.
                if(currentLayoutID < maxLayoutCount){
                    currentLayoutID++;  // Increase currentLayoutID
                    // Set to visible as there is a previous step to go back to.
                    btnBack.setVisibility(View.VISIBLE);

                    // If reached the last step, change btn text to send.
                    if(currentLayoutID == maxLayoutCount){
                        btnNext.setText(getResources().getString(R.string.btn_invite_send));
                    }

                    showFragment(InviteVisitorActivity.this, currentLayoutID, currentLayoutID - 1, true);

                    // Change instruction text according to the current step.
                    lblInstruction.setText(strInstructions[currentLayoutID]);
                } else if (HostID != null && PropID != null &&  !VCUtil.isNullOrEmpty(PropName) && UnitID != null && OwnerAcknowledge != null){ // Generate Link.

                    // Reached only when every field is non-null and PropName is not empty;
                    // otherwise the press does nothing.
                    String _TargetURL = "https://visitor-portal.example/Portal/Account/Mobile_User/New_Design/VisitorForm.aspx?param=";
                    // Plaintext order is property, unit, host, acknowledgement, booking. Property
                    // 12, unit 345, host 7, acknowledged and no booking give 12|345|7|true|-1.
                    try { // Encrypt the link parameters.
                        //Data format: PropertyID|UnitID|HostID|Acknowledge|FacilityBookingID
                        _TargetURL += DataEncription.encryptData(String.valueOf(PropID) + "|" + String.valueOf(UnitID) + "|" + String.valueOf(HostID) + "|" + String.valueOf(OwnerAcknowledge) + "|"+ String.valueOf(FacilityBookID));
                        // A literal '+' in a query string is read as a space, so it is sent as %2B
                        // to keep the encrypted value intact.
                        _TargetURL = _TargetURL.replace("+","%2B");
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    } catch (NoSuchPaddingException e) {
                        e.printStackTrace();
                    } catch (NoSuchAlgorithmException e) {
                        e.printStackTrace();
                    } catch (InvalidAlgorithmParameterException e) {
                        e.printStackTrace();
                    } catch (InvalidKeyException e) {
                        e.printStackTrace();
                    } catch (BadPaddingException e) {
                        e.printStackTrace();
                    } catch (IllegalBlockSizeException e) {
                        e.printStackTrace();
                    }


                    // Let user choose an app to share the link.
                    Intent sendIntent = new Intent();
                    // Reached even when encryption threw. In that case the stack trace was printed
                    // and _TargetURL still holds only the base address, and that is what gets
                    // shared.
                    sendIntent.setAction(Intent.ACTION_SEND);
                    sendIntent.setType("text/plain");
                    // The share text format takes the property name first and the link second.
                    String _text = String.format(getResources().getString(R.string.share_invite_content), PropName, _TargetURL);
                    sendIntent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.share_invite_subject));
                    sendIntent.putExtra(Intent.EXTRA_TEXT, _text);

                    Intent shareIntent = Intent.createChooser(sendIntent, "Send via");
                    startActivity(shareIntent);

                    // Set once the chooser starts. From then on both back paths finish the
                    // activity instead of stepping through pages.
                    shareStatus = true;
                }
            }
        });

        btnBack = findViewById(R.id.btnBack);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // If leaving the last step, change btn text to "Next".
                if(currentLayoutID == maxLayoutCount){
                    // Leaving the last step swaps send back to next.
                    btnNext.setText(getResources().getString(R.string.btn_next));
                }
                currentLayoutID--; // Decrease currentLayoutID

                // At step 0 there is nothing earlier to return to, so back is hidden.
                if(currentLayoutID == 0){
                    btnBack.setVisibility(View.INVISIBLE);
                }

                // After sharing, the index has still been decremented above, but the screen closes
                // without showing a fragment.
                if (!shareStatus) {
                    showFragment(InviteVisitorActivity.this, currentLayoutID, currentLayoutID + 1, false);

                    // Change instruction text according to the current step.
                    lblInstruction.setText(strInstructions[currentLayoutID]);
                } else {
                    finish();
                }
            }
        });

        // Receive data passed to this screen
        Bundle _bundle = getIntent().getExtras();
        if (_bundle != null) {

            // Absent keys fall back to -1 or "". These are non-null, so PropID and UnitID pass the
            // link checks whenever extras arrived, while an empty pname still blocks the link.
            // HostID comes only from onSetValue.
            FacilityBookID = _bundle.getInt("fbid", -1);
            PropID = _bundle.getInt("pid", -1);
            PropName = _bundle.getString("pname", "");
            UnitID = _bundle.getLong("uid", -1);
            String UnitNo = _bundle.getString("uno", "");

            // Passes the preset property name and unit number to the property page, which is
            // fragments.get(0).
            fragments.get(0).setLocation(PropName, UnitNo);
        }
    }

    /**
     * Mapping the specified layout ID to the tag which is defined in string resource.
     *
     * @param layoutId Identifier of the layout for which the tag will be returned.
     * @param context  Context.
     * @return Tag for specified layoutId.
     */
    private static String getTagFromId(int layoutId, Context context) {
        // SparseIntArray.get returns 0 for an unmapped index, and 0 is not a string resource, so
        // callers must pass 0 or 1.
        return context.getResources().getString(LAYOUT_FRAG_MAP.get(layoutId));
    }

    @Override
    public void onBackPressed() {
        backPressed();
    }

    /**
     * Shared by the toolbar arrow and the system back key. It steps one page back only while above
     * step 0 and before sharing; otherwise the activity closes.
     */
    public void backPressed() {
        // If fragment is not the first page.
        if(currentLayoutID > 0 && !shareStatus){
            currentLayoutID--;
            showFragment(this, currentLayoutID, currentLayoutID + 1, false);
            // Change instruction text according to the current step.
            lblInstruction.setText(strInstructions[currentLayoutID]);
        } else {
            finish();
        }
    }

    /**
     * Passing -1 as layoutIdHide skips the hide, which is how the first page is shown from
     * onCreate. isNext picks a right-to-left slide, otherwise left-to-right.
     */
    private void showFragment(Context context, int layoutIdShow, int layoutIdHide, boolean isNext){

        // A null result means this page was never added, because every page is added under its own
        // tag in this method.
        Fragment fragmentShow = fragmentManager.findFragmentByTag(getTagFromId(layoutIdShow, context));
        Fragment fragmentHide = null;
        if(layoutIdHide != -1){
            fragmentHide = fragmentManager.findFragmentByTag(getTagFromId(layoutIdHide, context));
        }

        // Begin a fragment transaction
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // Hide currently visible fragment if specified
        if (fragmentHide != null) {
            // setCustomAnimations affects only the operations added after it, so it is set again
            // before the hide, the add and the show.
            if (isNext) {
                transaction.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left);
            } else {
                transaction.setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_right);
            }
            transaction.hide(fragmentHide);
        }
        // Show fragment to display if exists, otherwise it is newly attached.
        if (fragmentShow == null) {
            if (isNext) {
                transaction.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left);
            } else {
                transaction.setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_right);
            }
            // First visit to a step: the prebuilt fragment from the list joins the container under
            // its tag, so the next lookup finds it and only shows it.
            transaction.add(R.id.fragment_container, fragments.get(layoutIdShow), getTagFromId(layoutIdShow, context));
        } else {
            if (isNext) {
                transaction.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left);
            } else {
                transaction.setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_right);
            }
            transaction.show(fragmentShow);
        }
        transaction.commit();
    }

    /**
     * Called by the fragments with a field marker. The object must be Integer for HostID and
     * PropID, String for PropName, Long for UnitID and Boolean for IsAcknowledge, or the cast
     * throws ClassCastException. Any other marker is ignored.
     */
    @Override
    public void onSetValue(Object objValue, InviteVisitorFragment.DataField dataField) {
        if (dataField == InviteVisitorFragment.DataField.HostID) {
            HostID = (Integer) objValue;
        } else if (dataField == InviteVisitorFragment.DataField.PropID) {
            PropID = (Integer) objValue;
        } else if (dataField == InviteVisitorFragment.DataField.PropName) {
            PropName = (String) objValue;
        } else if (dataField == InviteVisitorFragment.DataField.UnitID) {
            UnitID = (Long) objValue;
        }  else if (dataField == InviteVisitorFragment.DataField.IsAcknowledge) {
            OwnerAcknowledge = (Boolean) objValue;

            // Turning acknowledgement off shows a notice but keeps the value, which then goes into
            // the link as false.
            if (!OwnerAcknowledge) {
                MessageDialog.newInstance(this).showMessageDialog(R.string.dialog_acknowledge_disabled);
            }

        }
    }

}
