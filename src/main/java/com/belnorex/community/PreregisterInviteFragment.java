/*
 * Runs one page of a visitor pre-registration wizard: each instance inflates the single layout
 * given to newInstance and binds only that layout's widgets. Every value the user picks or enters
 * goes to the host activity through OnSetValueListener.onSetValue, tagged with a DataField, so the
 * activity holds the assembled form. Data flows the other way through setLocation, setVisitTime,
 * setPropertyUnitAdapter, setPurposeAdapter and setCustomVisitorForm. The validate methods mark
 * empty or bad fields with errors and push the final values. Date and time fields open pickers
 * that report to the host activity, and onDateSet and onTimeSet turn the picked parts into
 * timestamps; the start and end pages bound each other through the stored visit times. The face
 * page gets a photo from a capture screen or the gallery after a permission check and sends it as
 * a Base64 JPEG string.
 */
package com.belnorex.community;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextWatcher;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.material.imageview.ShapeableImageView;
import com.google.android.material.textfield.TextInputLayout;
import com.belnorex.community.camera.FaceCapture2Activity;
import com.belnorex.community.camera.FaceCaptureActivity;
import com.belnorex.community.dialog.MessageDialog;
import com.belnorex.community.util.VCPhotoUtil;
import com.belnorex.community.util.VCUtil;
import com.belnorex.community.util.model.PropertyUnit;
import com.belnorex.community.util.model.Purpose;
import com.belnorex.community.util.model.VisitorFormCustom;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;
import com.wdullaer.materialdatetimepicker.time.TimePickerDialog;
import com.wdullaer.materialdatetimepicker.time.Timepoint;

import java.io.File;
import java.io.IOException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

/**
 * All wizard pages share this class, so in any one instance the widgets of the other layouts stay
 * null; the set and validate methods test them for null before use.
 */
public class PreregisterInviteFragment extends Fragment {

    /**
     * Argument key for the layout id; onCreate reads it back, so a fragment restored from its
     * arguments inflates the same page again.
     */
    private static final String KEY_LAYOUT_RES_ID = "KEY_LAYOUT_RES_ID";
    /**
     * Request codes for startActivityForResult and the permission request. They are distinct, so
     * onActivityResult can tell camera, gallery and contact results apart.
     */
    private static final int REQUEST_CAMERA = 11;
    private static final int REQUEST_FILE_SELECT = 12;
    private static final int FACE_UPLOAD_PERMISSIONS_REQUEST = 13;
    private static final int REQUEST_CONTACT = 14;

    /**
     * face_upload_option stores the source chosen in the face dialog, 0 for camera and 1 for
     * gallery. The flow can then resume in onRequestPermissionsResult after the permission prompt.
     */
    private int layoutResId, face_upload_option;
    /**
     * Location pinned by setLocation. When it is set, the property and unit boxes show these names
     * and are disabled, and no property or unit ID is sent from here.
     */
    private String tmpPropName, tmpUnitNo;
    /**
     * Visit bounds from setVisitTime. They are multiplied by 1000 before Calendar.setTimeInMillis,
     * so they are held in seconds; 0 means not set yet.
     */
    private long StartTime, EndTime;
    private String[] Nationality;

    private ShapeableImageView imgFaceUpload;

    private AutoCompleteTextView cboPropName, cboUnitNo, cboVisitPurpose, cboNationality;
    /**
     * The set methods build these adapters and keep them, so onCreateView can reattach them when
     * the view is rebuilt on a retained instance.
     */
    ArrayAdapter<String> adapterProperty, adapterUnit, adapterPurpose, adapterNationality;
    private TextInputLayout textVisitorName, textPhoneNo, textEmail, textVisitorId, textVisitPurpose;
    private TextInputLayout textNationality, textDateFrom, textTimeFrom, textDateTo, textTimeTo, textVehicleNo;
    private EditText txtVisitorName, txtPhoneNo, txtEmail, txtVisitorId, txtDateFrom, txtTimeFrom, txtDateTo, txtTimeTo, txtVehicleNo;
    /**
     * Lists as last handed in. Drop-down positions match indices in these lists because each
     * adapter is built from its list in order, so a clicked position maps straight to an ID.
     */
    private ArrayList<PropertyUnit> Property, Unit;
    private ArrayList<Purpose> Purpose;
    /**
     * The host activity, assigned in onAttach; every value leaves this fragment through it.
     */
    OnSetValueListener onSetValueListener;

    /**
     * Tags each value passed to onSetValue. StartDate and EndDate carry long timestamps, the text
     * fields carry Strings, Base64Face carries the encoded photo, and Nationality may carry null
     * to clear a stale choice.
     */
    enum DataField {
        PropID,
        UnitID,
        VisitorName,
        PhoneNo,
        Email,
        VisitorID,
        VisitPurpose,
        Nationality,
        StartDate,
        EndDate,
        VehicleNo,
        Base64Face
    }

    /**
     * Builds a page for one layout. The id travels in the arguments Bundle rather than a field, so
     * it survives the fragment being recreated from its arguments.
     */
    public static PreregisterInviteFragment newInstance(int layoutResId) {
        PreregisterInviteFragment preregisterFragment = new PreregisterInviteFragment();
        Bundle args = new Bundle();
        args.putInt(KEY_LAYOUT_RES_ID, layoutResId);
        preregisterFragment.setArguments(args);
        return preregisterFragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // The context is cast to Activity, and the listener cast below rethrows a
        // ClassCastException that names the host if the host does not implement
        // OnSetValueListener.
        Activity activity = (Activity) context;

        try {
            onSetValueListener = (OnSetValueListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement OnSetValueListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Kept when the wizard is recreated, so loaded lists and picker bounds stay; only the view
        // is rebuilt.
        setRetainInstance(true);
        Bundle args = getArguments();

        if (args != null) {
            layoutResId = args.getInt(KEY_LAYOUT_RES_ID);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(layoutResId, container, false);

        // Only the branch for the inflated layout runs. A layout outside these cases is returned
        // with no widgets bound and no listeners set.
        switch (layoutResId) {
            case R.layout.fragment_visitor_face:
                imgFaceUpload = view.findViewById(R.id.imgFaceUpload);

                imgFaceUpload.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Tapping the face image opens the camera-or-gallery choice.
                        FaceImageSelectionOption();
                    }
                });
                break;
            case R.layout.fragment_visitor_property:
                cboPropName = view.findViewById(R.id.cboPropName);
                cboUnitNo = view.findViewById(R.id.cboUnitNo);

                cboPropName.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                        // The clicked position indexes Property directly. This holds because
                        // adapterProperty was built from Property in the same order.
                        onSetValueListener.onSetValue(Property.get(position).getPropID(), DataField.PropID);
                    }
                });

                cboUnitNo.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                        // Same position-to-list mapping as for properties, using Unit and
                        // adapterUnit.
                        onSetValueListener.onSetValue(Unit.get(position).getUnitID(), DataField.UnitID);
                    }
                });
                // A rebuilt view gets the lists already loaded, and a pinned location stays pinned.
                if (VCUtil.isNullOrEmpty(tmpPropName)) {
                    cboPropName.setAdapter(adapterProperty);
                } else if (Property != null) {
                    cboPropName.setEnabled(false);
                    cboUnitNo.setEnabled(false);
                }
                if (VCUtil.isNullOrEmpty(tmpUnitNo)) {
                    cboUnitNo.setAdapter(adapterUnit);
                }
                break;
            case R.layout.fragment_visitor_user:
                textVisitorName = view.findViewById(R.id.txtVisitorName);
                txtVisitorName = textVisitorName.getEditText();
                textVisitorName.setEndIconOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The contact picker's answer comes back under REQUEST_CONTACT and fills
                        // name, phone and email in onActivityResult.
                        startActivityForResult(new Intent(getActivity(), ContactListActivity.class), REQUEST_CONTACT);
                    }
                });
                txtVisitorName.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) { }

                    @Override
                    public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                        // Clears the error as soon as the user edits, so a message set by
                        // validateVisitorInfo goes away on the first keystroke; the phone, email,
                        // ID and plate fields below use the same pattern.
                        if (textVisitorName.getError() != null) {
                            textVisitorName.setError(null);
                        }
                    }

                    @Override
                    public void afterTextChanged(Editable editable) { }
                });

                textPhoneNo = view.findViewById(R.id.txtPhoneNo);
                txtPhoneNo = textPhoneNo.getEditText();
                txtPhoneNo.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) { }

                    @Override
                    public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                        if (textPhoneNo.getError() != null) {
                            textPhoneNo.setError(null);
                        }
                    }

                    @Override
                    public void afterTextChanged(Editable editable) { }
                });

                textEmail = view.findViewById(R.id.txtEmail);
                txtEmail = textEmail.getEditText();
                txtEmail.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) { }

                    @Override
                    public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                        if (textEmail.getError() != null) {
                            textEmail.setError(null);
                        }
                    }

                    @Override
                    public void afterTextChanged(Editable editable) { }
                });

                textVisitorId = view.findViewById(R.id.txtVisitorId);
                txtVisitorId = textVisitorId.getEditText();
                txtVisitorId.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) { }

                    @Override
                    public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                        if (textVisitorId.getError() != null) {
                            textVisitorId.setError(null);
                        }
                    }

                    @Override
                    public void afterTextChanged(Editable editable) { }
                });

                textVisitPurpose = view.findViewById(R.id.txtVisitPurpose);
                cboVisitPurpose = view.findViewById(R.id.cboVisitPurpose);
                // adapterPurpose is null until setPurposeAdapter has run. On a rebuilt view it
                // reattaches the purpose list already loaded.
                cboVisitPurpose.setAdapter(adapterPurpose);
                cboVisitPurpose.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                        // Sends the purpose's run ID, not its label; the label only stays in the
                        // box, and validateVisitorInfo checks it for emptiness.
                        onSetValueListener.onSetValue(Purpose.get(position).getPurposeRunID(), DataField.VisitPurpose);
                    }
                });

                textNationality = view.findViewById(R.id.txtNationality);
                cboNationality = view.findViewById(R.id.cboNationality);
                cboNationality.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                        // Nationality is sent as the visible text itself, since the list is plain
                        // strings from resources with no separate ID.
                        onSetValueListener.onSetValue(cboNationality.getText().toString(), DataField.Nationality);
                        textNationality.setError(null);
                    }
                });
                cboNationality.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) { }

                    @Override
                    public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                        // Any edit, typed or from setText, clears the stored nationality to null,
                        // so free text that is not picked from the list is never kept. Picking an
                        // item replaces the text first and then fires the item listener, which
                        // sends the name again.
                        onSetValueListener.onSetValue(null, DataField.Nationality);
                    }

                    @Override
                    public void afterTextChanged(Editable editable) { }
                });
                // The nationality list comes from a resource array and is rebuilt on every view
                // creation, unlike the lists pushed in by the host.
                Nationality = getResources().getStringArray(R.array.array_nationality);
                adapterNationality = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, Nationality);
                cboNationality.setAdapter(adapterNationality);
                break;
            case R.layout.fragment_visitor_date_from:
                textDateFrom = view.findViewById(R.id.txtDateFrom);
                txtDateFrom = textDateFrom.getEditText();
                // The date and time fields act as picker triggers, not text inputs. Focus and
                // click both open the picker, so keyboard focus alone is enough to reach it. Focus
                // that moves while the screen is not in front (it is being rebuilt) opens nothing.
                txtDateFrom.setCursorVisible(false);
                txtDateFrom.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View view, boolean hasFocus) {
                        if (hasFocus && isResumed()) {
                            showDatePicker();
                        }
                    }
                });
                txtDateFrom.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        showDatePicker();
                    }
                });

                textTimeFrom = view.findViewById(R.id.txtTimeFrom);
                txtTimeFrom = textTimeFrom.getEditText();
                txtTimeFrom.setCursorVisible(false);
                txtTimeFrom.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View view, boolean hasFocus) {
                        if (hasFocus && isResumed()) {
                            showTimePicker();
                        }
                    }
                });
                txtTimeFrom.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        showTimePicker();
                    }
                });
                break;
            case R.layout.fragment_visitor_date_to:
                textDateTo = view.findViewById(R.id.txtDateTo);
                txtDateTo = textDateTo.getEditText();
                txtDateTo.setCursorVisible(false);
                // The end page uses the same trigger setup, but its pickers open only after
                // setVisitTime has supplied a non-zero start; with StartTime 0, focus and clicks
                // do nothing.
                txtDateTo.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View view, boolean hasFocus) {
                        if (hasFocus && isResumed()) {
                            showDatePicker();
                        }
                    }
                });
                txtDateTo.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        showDatePicker();
                    }
                });

                textTimeTo = view.findViewById(R.id.txtTimeTo);
                txtTimeTo = textTimeTo.getEditText();
                txtTimeTo.setCursorVisible(false);
                txtTimeTo.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View view, boolean hasFocus) {
                        if (hasFocus && isResumed()) {
                            showTimePicker();
                        }
                    }
                });
                txtTimeTo.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        showTimePicker();
                    }
                });
                break;
            case R.layout.fragment_visitor_car_plate:
                textVehicleNo = view.findViewById(R.id.txtCarPlate);
                txtVehicleNo = textVehicleNo.getEditText();
                txtVehicleNo.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {}

                    @Override
                    public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                        if (textVehicleNo.getError() != null) {
                            textVehicleNo.setError(null);
                        }
                    }

                    @Override
                    public void afterTextChanged(Editable editable) {}
                });
                // Rejects any inserted chunk that contains a space character: returning "" drops
                // the whole chunk, and null keeps it as typed. Typing "AB 12" key by key keeps
                // only "AB12", while pasting it at once inserts nothing.
                InputFilter space_filter = new InputFilter() {
                    @Override
                    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                        for (int i = start;i<end;i++){
                            if (Character.isSpaceChar(source.charAt(i))){
                                return "";
                            }
                        }
                        return null;
                    }
                };
                // The space filter runs before AllCaps, so text is checked for spaces first and
                // then upper-cased, e.g. typed "ab" ends up as "AB".
                txtVehicleNo.setFilters(new InputFilter[]{ space_filter, new InputFilter.AllCaps() });
                break;
        }

        return view;
    }

    /**
     * The pickers report to the host activity, because initDatePicker passes the activity as
     * listener; this method takes the picked parts as plain ints and acts only on the start or end
     * page it belongs to.
     */
    public void onDateSet(int year, int monthOfYear, int dayOfMonth) {
        if (layoutResId == R.layout.fragment_visitor_date_from) {
            try {
                // monthOfYear counts from 0 as in Calendar.MONTH, so it is raised by one before
                // formatting; 0 becomes 1.
                txtDateFrom.setText(VCUtil.convertDate(year, (monthOfYear + 1), dayOfMonth));
                textDateFrom.setError(null);
                // The time field is enabled once a date exists, since both showTimePicker and the
                // timestamp below parse the date text.
                textTimeFrom.setEnabled(true);
                // A time already set moves with the new date.
                if (!VCUtil.isNullOrEmpty(txtTimeFrom.getText().toString())) {
                    // The date and time strings are joined with one space to match the pattern dd
                    // MMM yyyy hh:mm aa. If parsing fails, the exception is only printed and no
                    // StartDate is sent.
                    onSetValueListener.onSetValue(VCUtil.convertStringDatetimeToTimestamp(
                    txtDateFrom.getText().toString() + " " + txtTimeFrom.getText().toString(), "dd MMM yyyy hh:mm aa",false), DataField.StartDate);
                }
            }
            catch (ParseException e) {
                e.printStackTrace();
            }
        } else if (layoutResId == R.layout.fragment_visitor_date_to) {
            try {
                txtDateTo.setText(VCUtil.convertDate(year, (monthOfYear + 1), dayOfMonth));
                textDateTo.setError(null);
                textTimeTo.setEnabled(true);
                if (!VCUtil.isNullOrEmpty(txtTimeTo.getText().toString())) {
                    onSetValueListener.onSetValue(VCUtil.convertStringDatetimeToTimestamp(
                    txtDateTo.getText().toString() + " " + txtTimeTo.getText().toString(), "dd MMM yyyy hh:mm aa",false), DataField.EndDate);
                }
            }
            catch (ParseException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Formats the picked time into the time field and sends the combined timestamp. This depends
     * on the date text already being filled; with an empty date the parse fails, the exception is
     * printed, and no value is sent.
     */
    public void onTimeSet(int hourOfDay, int minute) {
        if (layoutResId == R.layout.fragment_visitor_date_from) {
            try {
                txtTimeFrom.setText(VCUtil.convertTime(hourOfDay, minute));
                textTimeFrom.setError(null);

                long timestamp = VCUtil.convertStringDatetimeToTimestamp(
                txtDateFrom.getText().toString() + " " + txtTimeFrom.getText().toString(), "dd MMM yyyy hh:mm aa",false);

                onSetValueListener.onSetValue(timestamp, DataField.StartDate);
            }
            catch (ParseException e) {
                e.printStackTrace();
            }
        } else if (layoutResId == R.layout.fragment_visitor_date_to) {
            try {
                txtTimeTo.setText(VCUtil.convertTime(hourOfDay, minute));
                textTimeTo.setError(null);

                long timestamp = VCUtil.convertStringDatetimeToTimestamp(
                txtDateTo.getText().toString() + " " + txtTimeTo.getText().toString(), "dd MMM yyyy hh:mm aa",false);

                onSetValueListener.onSetValue(timestamp, DataField.EndDate);
            }
            catch (ParseException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Implemented by the host activity. value is typed Object because its type depends on field,
     * as noted on DataField.
     */
    public interface OnSetValueListener {
        void onSetValue(Object value, DataField field);
    }

    /**
     * Fills the property list when field is PropID and the unit list for any other field. Each
     * call expects a non-empty list, because the chosen index is read back with get.
     */
    public void setPropertyUnitAdapter(ArrayList<PropertyUnit> PU, DataField field) {
        // The preselected entry is the last one flagged default, or 0 if none is; flags false,
        // true, true give index 2.
        int index = 0;
        if (field == DataField.PropID) {
            Property = PU;
            ArrayList<String> PropNameList = new ArrayList<>();
            
            for (int i = 0; i < Property.size(); i++) {
                PropertyUnit property = Property.get(i);
                PropNameList.add(property.getPropName());
                
                if (property.getIsDefault()) {
                    index = i;
                }
            }
            
            adapterProperty = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, PropNameList);

            // With a pinned location, both boxes show the pinned names and are locked, and no
            // PropID is sent. The adapter is built anyway but is not attached.
            if (!VCUtil.isNullOrEmpty(tmpPropName)) {
                cboPropName.setText(tmpPropName, false);
                cboPropName.setEnabled(false);

                cboUnitNo.setText(tmpUnitNo);
                cboUnitNo.setEnabled(false);
            } else {
                // Without a pin, the default property is shown and its ID sent at once, so the
                // host has a PropID before the user touches the box. The false argument keeps the
                // drop-down closed while the text is set.
                cboPropName.setAdapter(adapterProperty);
                cboPropName.setText(Property.get(index).getPropName(), false);
                onSetValueListener.onSetValue(Property.get(index).getPropID(), DataField.PropID);
            }
        }
        else {
            Unit = PU;
            ArrayList<String> UnitNoList = new ArrayList<>();

            for (int i = 0; i < Unit.size(); i++) {
                PropertyUnit unit = Unit.get(i);
                UnitNoList.add(unit.getUnitNo());

                if (unit.getIsDefault()) {
                    index = i;
                }
            }

            adapterUnit = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, UnitNoList);
            // A pinned unit leaves the box as the property branch set it; only an unpinned page
            // shows and sends the default unit.
            if (VCUtil.isNullOrEmpty(tmpUnitNo)) {
                cboUnitNo.setAdapter(adapterUnit);
                cboUnitNo.setText(Unit.get(index).getUnitNo(), false);
                onSetValueListener.onSetValue(Unit.get(index).getUnitID(), DataField.UnitID);
            }
        }
    }

    /**
     * Applies host settings for which visitor fields show and for the default country. It acts
     * only on the user page, where all three widgets are bound; other pages ignore the call.
     */
    public void setCustomVisitorForm(VisitorFormCustom custom) {
        if (textVisitorId != null && textPhoneNo != null && cboNationality != null) {
            if (!custom.getCustICVisible()) {
                textVisitorId.setVisibility(View.GONE);
            } else {
                textVisitorId.setVisibility(View.VISIBLE);
            }

            if (!custom.getCustPhoneVisible()) {
                textPhoneNo.setVisibility(View.GONE);
            } else {
                textPhoneNo.setVisibility(View.VISIBLE);
            }

            // setText fires the nationality watcher, which sends null, so the country is sent
            // again right after to be the value that stays.
            cboNationality.setText(custom.getCountry(), false);
            onSetValueListener.onSetValue(custom.getCountry(), DataField.Nationality);
        }
    }

    /**
     * cboVisitPurpose is used without a null check, so this must be called on the user page after
     * its view exists. The default entry is chosen as in setPropertyUnitAdapter, the last flagged
     * default or else 0.
     */
    public void setPurposeAdapter(ArrayList<Purpose> purpose) {
        Purpose = purpose;
        ArrayList<String> PurposeList = new ArrayList<>();
        int index = 0;

        for (int i = 0; i < Purpose.size(); i++) {
            Purpose purposeClass = Purpose.get(i);
            PurposeList.add(purposeClass.getPurpose());

            if (purposeClass.getIsDefault()) {
                index = i;
            }
        }

        adapterPurpose = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, PurposeList);
        cboVisitPurpose.setAdapter(adapterPurpose);
        cboVisitPurpose.setText(Purpose.get(index).getPurpose(), false);
        onSetValueListener.onSetValue(Purpose.get(index).getPurposeRunID(), DataField.VisitPurpose);
    }

    /**
     * Seconds, 0 for unset. The date and time pickers read these when they open, so they must be
     * set before the user opens a picker to bound it.
     */
    public void setVisitTime(long STime, long ETime) {
        StartTime = STime;
        EndTime = ETime;
    }

    /**
     * Must be called before setPropertyUnitAdapter and before the view is built, since both read
     * these fields to decide whether to lock the boxes.
     */
    public void setLocation(String propName, String unitNo) {
        tmpPropName = propName;
        tmpUnitNo = unitNo;
    }

    /**
     * Checks each field on its own without stopping at the first failure, so every error shows at
     * once. Fields that pass are pushed to the host as a side effect, and fields from other pages
     * are null and skipped.
     */
    public boolean validateVisitorInfo(String natID, boolean isCustICRequired, boolean isCustPhoneNoRequired)
    {
        boolean valid = true;

        if (txtVisitorName != null) {
            if (VCUtil.isNullOrEmpty(txtVisitorName.getText().toString())) {
                textVisitorName.setError(getResources().getString(R.string.error_visitor_empty_name));
                valid = false;
            } else {
                onSetValueListener.onSetValue(txtVisitorName.getText().toString(), DataField.VisitorName);
            }
        }

        // Email is optional: an empty value passes and is sent as an empty string, and only
        // non-empty text must pass validateEmailAddress.
        if (txtEmail != null) {
            if (!VCUtil.isNullOrEmpty(txtEmail.getText().toString()) && !VCUtil.validateEmailAddress(txtEmail.getText().toString())) {
                textEmail.setError(getResources().getString(R.string.error_visitor_invalid_email));
                valid = false;
            } else {
                onSetValueListener.onSetValue(txtEmail.getText().toString(), DataField.Email);
            }
        }

        // When phone is not required its text is sent as is, even if empty; the visitor ID below
        // works the same way.
        if (txtPhoneNo != null) {
            if (isCustPhoneNoRequired) {
                if (VCUtil.isNullOrEmpty(txtPhoneNo.getText().toString())) {
                    textPhoneNo.setError(getResources().getString(R.string.error_visitor_empty_phone));
                    valid = false;
                } else {
                    onSetValueListener.onSetValue(txtPhoneNo.getText().toString(), DataField.PhoneNo);
                }
            } else {
                onSetValueListener.onSetValue(txtPhoneNo.getText().toString(), DataField.PhoneNo);
            }
        }

        if (txtVisitorId != null) {
            if (isCustICRequired) {
                if (VCUtil.isNullOrEmpty(txtVisitorId.getText().toString())) {
                    textVisitorId.setError(getResources().getString(R.string.error_visitor_empty_id));
                    valid = false;
                } else {
                    onSetValueListener.onSetValue(txtVisitorId.getText().toString(), DataField.VisitorID);
                }
            } else {
                onSetValueListener.onSetValue(txtVisitorId.getText().toString(), DataField.VisitorID);
            }
        }

        // Only the purpose text is checked here; its ID was already sent when it was picked or
        // defaulted.
        if (cboVisitPurpose != null) {
            if (VCUtil.isNullOrEmpty(cboVisitPurpose.getText().toString())) {
                textVisitPurpose.setError(getResources().getString(R.string.error_visitor_empty_purpose));
                valid = false;
            }
        }

        // The nationality check uses natID passed in by the caller, not the box text, because the
        // box text can be free text that the watcher has cleared to null.
        if (cboNationality != null) {
            if (VCUtil.isNullOrEmpty(natID)) {
                textNationality.setError(getResources().getString(R.string.error_visitor_empty_nationality));
                valid = false;
            }
        }

        return valid;
    }

    /**
     * field picks which page is checked, StartDate for the start page and any other value for the
     * end page. Both timestamps are unboxed for the subtraction.
     */
    public boolean validateVisitDate(Long startDate, Long endDate, DataField field) {
        boolean valid = true;

        if (field == DataField.StartDate) {
            if (txtDateFrom != null) {
                if (VCUtil.isNullOrEmpty(txtDateFrom.getText().toString())) {
                    textDateFrom.setError(getResources().getString(R.string.error_visitor_empty_date_from));
                    valid = false;
                }
            }

            if (txtTimeFrom != null) {
                if (VCUtil.isNullOrEmpty(txtTimeFrom.getText().toString())) {
                    textTimeFrom.setError(getResources().getString(R.string.error_visitor_empty_time_from));
                    valid = false;
                }
            }

            // An endDate of 0 means no end has been chosen yet, so the start page skips the
            // equality check. With start 1000 and end 1000 the difference is 0 and the start time
            // is marked.
            if (endDate != 0) {
                long difference = endDate - startDate;

                if (difference == 0) {
                    textTimeFrom.setError(getResources().getString(R.string.error_visitor_same_start_time));
                    valid = false;
                }
            }
        } else {
            if (txtDateTo != null) {
                if (VCUtil.isNullOrEmpty(txtDateTo.getText().toString())) {
                    textDateTo.setError(getResources().getString(R.string.error_visitor_empty_date_to));
                    valid = false;
                }
            }

            if (txtTimeTo != null) {
                if (VCUtil.isNullOrEmpty(txtTimeTo.getText().toString())) {
                    textTimeTo.setError(getResources().getString(R.string.error_visitor_empty_time_to));
                    valid = false;
                }
            }

            // The end page always compares, and only equal times are marked; any non-zero
            // difference passes here.
            long difference = endDate - startDate;

            if (difference == 0) {
                textTimeTo.setError(getResources().getString(R.string.error_vsisitor_same_end_time));
                valid = false;
            }
        }

        return valid;
    }

    /**
     * Returns true in every case; its job is to push the plate text to the host, which may be
     * empty.
     */
    public boolean validateVehicleNo() {
        boolean valid = true;

        if (txtVehicleNo != null) {
            onSetValueListener.onSetValue(txtVehicleNo.getText().toString(), DataField.VehicleNo);
        }

        return valid;
    }

    /**
     * Defined the start and end point of the date picker.
     */
    private void showDatePicker() {
        // On the start page the earliest date is today, and the latest is the end day once EndTime
        // is set.
        if (layoutResId == R.layout.fragment_visitor_date_from) {
            if (EndTime != 0) {
                Calendar calendarMin = Calendar.getInstance();
                Calendar calendarMax = Calendar.getInstance();
                // EndTime is in seconds, so 1000 becomes 1,000,000 ms for setTimeInMillis.
                calendarMax.setTimeInMillis(EndTime * 1000);
                initDatePicker(calendarMin, calendarMax);
            } else {
                Calendar calendarMin = Calendar.getInstance();
                initDatePicker(calendarMin, null);
            }
        } else {
            // On the end page the earliest date is 30 minutes after the start. With StartTime 1000
            // s, the min is 1,000,000 + 1,800,000 = 2,800,000 ms.
            if (StartTime != 0) {
                Calendar calendarMin = Calendar.getInstance();
                calendarMin.setTimeInMillis((StartTime * 1000) + TimeUnit.MINUTES.toMillis(30));
                initDatePicker(calendarMin, null);
            }
        }
    }

    /**
     * Defined the start and end point of the time picker.
     */
    private void showTimePicker() {
        // Chooses time bounds from the date in the field: "now" as the earliest time when that day
        // is today, and the end time as the latest when it is the end's day. Days are compared by
        // day of month.
        if (layoutResId == R.layout.fragment_visitor_date_from) {
            if (EndTime != 0) {
                Calendar calCurrent = Calendar.getInstance();
                Calendar calEndTime = Calendar.getInstance();
                calEndTime.setTimeInMillis(EndTime * 1000);
                try {
                    Calendar calSelectDate = Calendar.getInstance();
                    // Parsing the date text with " 12:00 AM" gives midnight of the chosen day in
                    // seconds, scaled by 1000 for the Calendar.
                    calSelectDate.setTimeInMillis(
                            VCUtil.convertStringDatetimeToTimestamp(txtDateFrom.getText().toString() + " 12:00 AM", "dd MMM yyyy hh:mm aa", false) * 1000);

                    // The lower time bound is "now" only when the chosen day is today. The upper
                    // bound is the end time only when that falls on the chosen day.
                    if (calCurrent.get(Calendar.DAY_OF_MONTH) == calSelectDate.get(Calendar.DAY_OF_MONTH) && calCurrent.get(Calendar.DAY_OF_MONTH) == calEndTime.get(Calendar.DAY_OF_MONTH)) {
                        initTimePicker(calCurrent, calEndTime);
                    } else {
                        if (calCurrent.get(Calendar.DAY_OF_MONTH) == calSelectDate.get(Calendar.DAY_OF_MONTH)) {
                            initTimePicker(calCurrent, null);
                        } else if (calSelectDate.get(Calendar.DAY_OF_MONTH) == calEndTime.get(Calendar.DAY_OF_MONTH)) {
                            initTimePicker(null, calEndTime);
                        } else {
                            initTimePicker(null, null);
                        }
                    }
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            } else {
                Calendar calCurrent = Calendar.getInstance();
                try {
                    Calendar calSelectDate = Calendar.getInstance();
                    calSelectDate.setTimeInMillis(
                            VCUtil.convertStringDatetimeToTimestamp(txtDateFrom.getText().toString() + " 12:00 AM", "dd MMM yyyy hh:mm aa", false) * 1000);

                    if (calCurrent.get(Calendar.DAY_OF_MONTH) == calSelectDate.get(Calendar.DAY_OF_MONTH)) {
                        initTimePicker(calCurrent, null);
                    } else {
                        initTimePicker(null, null);
                    }
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }
        } else {
            // On the end page the earliest time is start plus 30 minutes, but only on that same
            // day. A start 20 minutes before midnight pushes that bound into the next day, so
            // picking the start's own day gives no lower bound.
            if (StartTime != 0) {
                Calendar calendarMin = Calendar.getInstance();
                calendarMin.setTimeInMillis((StartTime * 1000) + TimeUnit.MINUTES.toMillis(30));
                try {
                    Calendar calSelectDate = Calendar.getInstance();
                    calSelectDate.setTimeInMillis(
                            VCUtil.convertStringDatetimeToTimestamp(txtDateTo.getText().toString() + " 12:00 AM", "dd MMM yyyy hh:mm aa", false) * 1000);

                    if (calendarMin.get(Calendar.DAY_OF_MONTH) == calSelectDate.get(Calendar.DAY_OF_MONTH)) {
                        initTimePicker(calendarMin, null);
                    } else {
                        initTimePicker(null, null);
                    }
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * The dialog opens on startDateCalender's date, and that date is also the minimum, so the
     * argument must never be null. The host activity must implement
     * DatePickerDialog.OnDateSetListener, or the cast throws.
     */
    private void initDatePicker(Calendar startDateCalender, Calendar endDateCalender) {
        DatePickerDialog dialog = DatePickerDialog.newInstance((DatePickerDialog.OnDateSetListener) getActivity(),
                startDateCalender.get(Calendar.YEAR),
                startDateCalender.get(Calendar.MONTH),
                startDateCalender.get(Calendar.DAY_OF_MONTH)
        );
        dialog.setMinDate(startDateCalender);

        if (endDateCalender != null) {
            dialog.setMaxDate(endDateCalender);
        }

        // Locale.US fixes the dialog's language for month names.
        dialog.setLocale(Locale.US);
        dialog.show(getActivity().getSupportFragmentManager(), "Datepickerdialog");
    }

    /**
     * With a start, the dialog opens at that time and cannot go earlier; with none, it opens at
     * the library's default. The host activity must implement TimePickerDialog.OnTimeSetListener.
     */
    private void initTimePicker(Calendar startTimeCalender, Calendar endTimeCalender) {
        TimePickerDialog dialog;
        if (startTimeCalender != null) {
            dialog = TimePickerDialog.newInstance((TimePickerDialog.OnTimeSetListener) getActivity(),
                    startTimeCalender.get(Calendar.HOUR_OF_DAY),
                    startTimeCalender.get(Calendar.MINUTE),
                    false);
            dialog.setMinTime(new Timepoint(startTimeCalender.get(Calendar.HOUR_OF_DAY), startTimeCalender.get(Calendar.MINUTE)));
        } else {
            dialog = TimePickerDialog.newInstance((TimePickerDialog.OnTimeSetListener) getActivity(), false);
        }

        if (endTimeCalender != null) {
            dialog.setMaxTime(new Timepoint(endTimeCalender.get(Calendar.HOUR_OF_DAY), endTimeCalender.get(Calendar.MINUTE)));
        }
        dialog.setLocale(Locale.US);
        dialog.show(getActivity().getSupportFragmentManager(), "Timepickerdialog");
    }

    /**
     * Item 0 is the camera and item 1 is the gallery, in the order of array_face_image_option. The
     * choice is stored before the permission check so it can be resumed after the prompt.
     */
    private void FaceImageSelectionOption() {
        CharSequence[] items = getResources().getTextArray(R.array.array_face_image_option);

        new MaterialAlertDialogBuilder(getActivity())
                .setTitle(R.string.dialog_camera_option_select_title)
                .setItems(items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int index) {
                        // When permission is missing, checkPermission starts the request and
                        // returns false, so nothing opens here; the choice is resumed in
                        // onRequestPermissionsResult.
                        boolean permission = checkPermission(getActivity());

                        if (index == 0) {
                            face_upload_option = 0;

                            if (permission) {
                                createCameraCaptureIntent();
                            }
                        } else if (index == 1) {
                            face_upload_option = 1;

                            if (permission) {
                                createFilePickerIntent();
                            }
                        }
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
     * API 21 and up uses FaceCapture2Activity, older versions use FaceCaptureActivity; both answer
     * under REQUEST_CAMERA.
     */
    private void createCameraCaptureIntent() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            startActivityForResult(new Intent(getActivity(), FaceCapture2Activity.class), REQUEST_CAMERA);
        } else {
            startActivityForResult(new Intent(getActivity(), FaceCaptureActivity.class), REQUEST_CAMERA);
        }
    }

    /**
     * Requests any image type through ACTION_GET_CONTENT; the answer comes back under
     * REQUEST_FILE_SELECT with a content Uri.
     */
    private void createFilePickerIntent() {
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        // Always show the chooser (if there are multiple options available)
        startActivityForResult(Intent.createChooser(intent, "Select Picture"), REQUEST_FILE_SELECT);
    }

    /**
     * Returns true only when storage read, storage write and camera are all granted, or the device
     * is below API 23. Otherwise it starts a request for all three and returns false.
     */
    private static boolean checkPermission(Context context) {
        int result = 0;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Each check returns PERMISSION_GRANTED (0) or PERMISSION_DENIED (-1), so the sum is 0
            // only when all three are granted; camera denied alone gives -1.
            result = ContextCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE) +
                     ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) +
                     ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA);

            if (result != PackageManager.PERMISSION_GRANTED) {
                // If the system suggests a rationale for any of the three, an explanation dialog
                // is shown first, and its confirm callback makes the request.
                if (ActivityCompat.shouldShowRequestPermissionRationale((Activity)context, Manifest.permission.READ_EXTERNAL_STORAGE) ||
                    ActivityCompat.shouldShowRequestPermissionRationale((Activity)context, Manifest.permission.WRITE_EXTERNAL_STORAGE) ||
                    ActivityCompat.shouldShowRequestPermissionRationale((Activity)context, Manifest.permission.CAMERA)) {
                    MessageDialog dialog = MessageDialog.newInstance(context);
                    dialog.setOnConfirmCallbackListener(new MessageDialog.OnConfirmCallbackListener() {
                        @Override
                        public void onCallback(Boolean confirm) {
                            ActivityCompat.requestPermissions((Activity)context, new String[]{
                                    Manifest.permission.READ_EXTERNAL_STORAGE,
                                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                    Manifest.permission.CAMERA
                            }, FACE_UPLOAD_PERMISSIONS_REQUEST);
                        }
                    });
                    dialog.showActionDialog(R.string.dialog_face_upload_permission_title, R.string.dialog_face_upload_permission_content);
                } else {
                    // Same three permissions in the same order, read, write, camera;
                    // onRequestPermissionsResult reads grantResults by these positions.
                    ActivityCompat.requestPermissions((Activity)context, new String[]{
                            Manifest.permission.READ_EXTERNAL_STORAGE,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE,
                            Manifest.permission.CAMERA
                    }, FACE_UPLOAD_PERMISSIONS_REQUEST);
                }
            } else {
                return true;
            }

            return false;
        } else {
            // Below API 23 permissions are granted at install, so no runtime check is made.
            return true;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // grantResults indices follow the request order: 0 read, 1 write, 2 camera. All three must
        // be granted before the stored choice resumes.
        if (requestCode == FACE_UPLOAD_PERMISSIONS_REQUEST) {
            if (grantResults.length > 0) {
                boolean camera = grantResults[2] == PackageManager.PERMISSION_GRANTED;
                boolean writeExternalStorage = grantResults[1] == PackageManager.PERMISSION_GRANTED;
                boolean readExternalStorage = grantResults[0] == PackageManager.PERMISSION_GRANTED;

                if (camera && writeExternalStorage && readExternalStorage) {
                    if (face_upload_option == 0) {
                        createCameraCaptureIntent();
                    } else if (face_upload_option == 1) {
                        createFilePickerIntent();
                    }
                } else {
                    MessageDialog.newInstance(getActivity()).showMessageDialog(R.string.dialog_face_upload_permission_denied);
                }
            } else {
                // An empty result array, as from an interrupted request, is treated like a denial.
                MessageDialog.newInstance(getActivity()).showMessageDialog(R.string.dialog_face_upload_permission_denied);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Activity activity = getActivity();
        Bitmap rotatedBitmap;

        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == REQUEST_FILE_SELECT) {
                if (data != null) {
                    // A result with no data or no Uri is ignored, and the face value stays as it
                    // was.
                    Uri uri = data.getData();
                    if (uri != null) {
                        try {
                            // The resolved path feeds getBitmapDegree, and the bitmap decoded from
                            // the Uri is rotated by that degree before encoding, so the preview
                            // and the sent image match.
                            String filePath = VCPhotoUtil.getRealPathFromURI(activity, data.getData());
                            Bitmap bitmap = VCPhotoUtil.getBitmapFormUri(activity, uri);

                            rotatedBitmap = VCPhotoUtil.rotateBitmapByDegree(bitmap, VCPhotoUtil.getBitmapDegree(filePath));
                            byte[] jpegBytes = VCPhotoUtil.convertRotatedBitmap(rotatedBitmap);
                            // Base64.DEFAULT wraps the output into lines; the same encoding is
                            // used for the camera branch.
                            String encodedString = Base64.encodeToString(jpegBytes, Base64.DEFAULT);
                            onSetValueListener.onSetValue(encodedString, DataField.Base64Face);

                            if (imgFaceUpload != null) {
                                imgFaceUpload.setImageBitmap(rotatedBitmap);
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            } else if (requestCode == REQUEST_CAMERA) {
                try {
                    // The captured photo is read from Temp/Captured.jpg under the app's external
                    // files folder. If that file does not exist, nothing is sent and the preview
                    // stays.
                    File imgFile = new File(activity.getExternalFilesDir(null).getAbsolutePath() + "/Temp", "Captured.jpg");

                    if (imgFile.exists()) {
                        BitmapFactory.Options options = new BitmapFactory.Options();
                        options.inJustDecodeBounds = false;
                        // RGB_565 uses 2 bytes per pixel instead of 4, so a 1000 by 1000 photo
                        // takes about 2 MB rather than 4 MB.
                        options.inPreferredConfig = Bitmap.Config.RGB_565;
                        options.inDither = true;

                        Bitmap bitmap = BitmapFactory.decodeFile(imgFile.getAbsolutePath(), options);
                        rotatedBitmap = VCPhotoUtil.rotateBitmapByDegree(bitmap, VCPhotoUtil.getBitmapDegree(imgFile.getAbsolutePath()));

                        byte[] jpegBytes = VCPhotoUtil.convertRotatedBitmap(rotatedBitmap);
                        String encodedString = Base64.encodeToString(jpegBytes, Base64.DEFAULT);
                        onSetValueListener.onSetValue(encodedString, DataField.Base64Face);

                        if (imgFaceUpload != null) {
                            imgFaceUpload.setImageBitmap(rotatedBitmap);
                        }
                    }
                } catch(IOException e) {
                    e.printStackTrace();
                }
            } else if (requestCode == REQUEST_CONTACT) {
                // The contact screen returns name, phoneNo and email extras. setText fires the
                // error-clearing watchers, so old errors on these fields are dropped.
                txtVisitorName.setText(data.getStringExtra("name"));
                txtPhoneNo.setText(data.getStringExtra("phoneNo"));
                txtEmail.setText(data.getStringExtra("email"));
            }
        }
    }
}
