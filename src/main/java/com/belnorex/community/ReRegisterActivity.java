/*
 * Shows a form that registers a visitor again from an earlier history record, prefills it from the
 * server and submits it as a new visit. Startup sends GetHistoryDetail and GetFace for the id in
 * the intent. Every reply arrives in one callback that branches on the reply's method name and
 * starts the next requests, so GetVisitorFormCustomization and GetAccessMethod run only after the
 * history detail has supplied the property and unit ids, and the purpose list loads only after the
 * customization reply. Date and time pickers store the visit window as second-based timestamps in
 * shared fields. validate() checks those before save() sends AddVisitor, which may be followed by
 * EnrollFace before the visitor detail screen opens.
 */
package com.belnorex.community;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Base64;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.android.material.imageview.ShapeableImageView;
import com.google.android.material.textfield.TextInputLayout;
import com.belnorex.community.dialog.LoadingDialog;
import com.belnorex.community.dialog.MessageDialog;
import com.belnorex.community.request.WSOutput;
import com.belnorex.community.request.WSRequest;
import com.belnorex.community.util.VCSharedPreference;
import com.belnorex.community.util.VCUtil;
import com.belnorex.community.util.model.AccessMethod;
import com.belnorex.community.util.model.Purpose;
import com.belnorex.community.util.model.Visitor;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;
import com.wdullaer.materialdatetimepicker.time.TimePickerDialog;
import com.wdullaer.materialdatetimepicker.time.Timepoint;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

/**
 * The activity is the listener for both picker dialogs, so currDateDirection and
 * currTimeDirection, not the dialog, record which field a picked value belongs to.
 */
public class ReRegisterActivity extends AppCompatActivity implements TimePickerDialog.OnTimeSetListener, DatePickerDialog.OnDateSetListener {
    /**
     * base64Face holds the face image from GetFace. An empty string means the server had no face,
     * and null means the reply has not arrived yet; either one skips face enrollment after saving.
     */
    private String AuthenticationToken, UserLoginEmail, base64Face;
    private Boolean isKeepLogin;
    private ShapeableImageView imgFace;
    private TextInputLayout textVisitorName, textVisitorId, textCarPlate, textEmail, textPhoneNo, textPropName, textUnit, textDateFrom,
            textTimeFrom, textDateTo, textTimeTo, textNationality;
    private EditText txtVisitorName, txtVisitorId, txtCarPlate, txtEmail, txtPhoneNo, txtPropName, txtUnit, txtDateFrom, txtTimeFrom,
            txtDateTo, txtTimeTo;
    AutoCompleteTextView cboNationality;
    private TextInputLayout textVisitPurpose;
    private AutoCompleteTextView cboVisitPurpose;
    /**
     * Purpose list kept in the same order as the dropdown entries, so a clicked dropdown position
     * indexes straight into it.
     */
    private ArrayList<Purpose> Purpose;
    private Button btnSave;

    /**
     * Both flags are set from the GetAccessMethod reply. isFaceEnabled decides whether a
     * successful AddVisitor is followed by EnrollFace.
     */
    private boolean isFaceEnabled, isLPREnabled;
    /**
     * propId and unitId come only from the history detail and are reused by every later request.
     * purposeId starts from the history record and is replaced when the user picks a purpose.
     */
    private Long unitId;
    private Integer propId, purposeId;
    /**
     * StartTime and EndTime count seconds, since they are multiplied by 1000 before going into a
     * Calendar, and zero means not chosen yet. visitorRunID is the id returned by AddVisitor.
     */
    private long StartTime, EndTime, visitorRunID;
    private LoadingDialog loadingDialog;
    private WSRequest request;

    /**
     * Set from the form customization reply. Until that reply arrives both stay false, so ID and
     * phone are not required.
     */
    private boolean custPhoneRequired, custICRequired;

    /**
     * Tells the shared picker callbacks whether the start field or the end field opened the
     * dialog.
     */
    enum Direction {
        FROM, TO;
    }

    private Direction currDateDirection, currTimeDirection;

    /**
     * Wires the views, reads the stored token, shows the loading dialog and starts the request
     * chain. The dialog stays up until the purpose list reply, a failed history detail or form
     * customization reply, or a null reply arrives.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_re_register);

        imgFace = findViewById(R.id.imgFace);
        textVisitorName = findViewById(R.id.txtVisitorName);
        txtVisitorName = textVisitorName.getEditText();
        textVisitorId = findViewById(R.id.txtVisitorId);
        txtVisitorId = textVisitorId.getEditText();
        textCarPlate = findViewById(R.id.txtCarPlate);
        txtCarPlate = textCarPlate.getEditText();
        textPhoneNo = findViewById(R.id.txtPhoneNo);
        txtPhoneNo = textPhoneNo.getEditText();
        textEmail = findViewById(R.id.txtEmail);
        txtEmail = textEmail.getEditText();
        textNationality = findViewById(R.id.txtNationality);
        cboNationality = findViewById(R.id.cboNationality);
        textPropName = findViewById(R.id.txtPropName);
        txtPropName = textPropName.getEditText();
        textUnit = findViewById(R.id.txtUnit);
        txtUnit = textUnit.getEditText();
        textVisitPurpose = findViewById(R.id.txtVisitPurpose);
        cboVisitPurpose = findViewById(R.id.cboVisitPurpose);
        textDateFrom = findViewById(R.id.txtDateFrom);
        txtDateFrom = textDateFrom.getEditText();
        textTimeFrom = findViewById(R.id.txtTimeFrom);
        txtTimeFrom = textTimeFrom.getEditText();
        textDateTo = findViewById(R.id.txtDateTo);
        txtDateTo = textDateTo.getEditText();
        textTimeTo = findViewById(R.id.txtTimeTo);
        txtTimeTo = textTimeTo.getEditText();
        btnSave = findViewById(R.id.btnSave);

        // All three values come from the same preference store, and the token is passed to every
        // request below.
        AuthenticationToken = VCSharedPreference.getInstance(this, getString(R.string.pref_name_login_credential)).getString(getString(R.string.pref_key_login_AuthToken));
        UserLoginEmail = VCSharedPreference.getInstance(this, getString(R.string.pref_name_login_credential)).getString(getString(R.string.pref_key_login_credential_id));
        isKeepLogin = VCSharedPreference.getInstance(this, getString(R.string.pref_name_login_credential)).getBoolean(getString(R.string.pref_key_keep_Login));

        loadingDialog = new LoadingDialog(this);
        loadingDialog.startLoadingDialog();

        // These four fields are filled only by pickers, so their text cursor is hidden.
        txtDateFrom.setCursorVisible(false);
        txtTimeFrom.setCursorVisible(false);
        txtDateTo.setCursorVisible(false);
        txtTimeTo.setCursorVisible(false);

        // Clears the field's error as soon as the user edits it, so a message set by validate()
        // does not stay after the value changes.
        txtVisitorName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (textVisitorName.getError() != null)
                    textVisitorName.setError(null);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        txtVisitorId.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (textVisitorId.getError() != null)
                    textVisitorId.setError(null);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        txtPhoneNo.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (textPhoneNo.getError() != null)
                    textPhoneNo.setError(null);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        // Both focus and click open the picker. The first tap on an unfocused field gives it
        // focus, and a later tap on a field that already has focus arrives as a click.
        txtDateFrom.setOnFocusChangeListener((v, hasFocus) -> {
            if (hasFocus)
                showDatePicker(Direction.FROM);
        });
        txtDateFrom.setOnClickListener((v) -> showDatePicker(Direction.FROM));

        txtTimeFrom.setOnFocusChangeListener((v, hasFocus) -> {
            if (hasFocus)
                showTimePicker(Direction.FROM);
        });
        txtTimeFrom.setOnClickListener((v) -> showTimePicker(Direction.FROM));

        txtDateTo.setOnFocusChangeListener((v, hasFocus) -> {
            if (hasFocus)
                showDatePicker(Direction.TO);
        });
        txtDateTo.setOnClickListener((v) -> showDatePicker(Direction.TO));

        txtTimeTo.setOnFocusChangeListener((v, hasFocus) -> {
            if (hasFocus)
                showTimePicker(Direction.TO);
        });
        txtTimeTo.setOnClickListener((v) -> showTimePicker(Direction.TO));

        String[] nationalities = getResources().getStringArray(R.array.array_nationality);
        ArrayAdapter<String> nationalityAdapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, nationalities);
        cboNationality.setAdapter(nationalityAdapter);

        // Maps the clicked dropdown row to a purpose id through the Purpose list. This depends on
        // the adapter having been built from that list in the same order.
        cboVisitPurpose.setOnItemClickListener((parent, view, pos, id) -> purposeId = Purpose.get(pos).getPurposeRunID());

        cboNationality.setOnItemClickListener((parent, view, pos, id) -> textNationality.setError(null));

        btnSave.setOnClickListener(view -> {
            save();
        });

        request = new WSRequest();
        // One callback handles every reply and dispatches on MethodName. A null reply dismisses
        // the loading dialog and shows an empty-data toast.
        request.setOnCallbackListener(output -> {
            if (output != null) {
                if (output.MethodName.equals("GetHistoryDetail")) {
                    //if success
                    if (output.ReturnCode == WSOutput.Code.Success.getCode()) {
                        // Prefills the form from the history record. Passing false to setText on
                        // the dropdowns fills them without opening the filtered suggestion list.
                        Visitor visitor = output.VisitorDetail;
                        txtVisitorName.setText(visitor.getVisitorName());
                        txtVisitorId.setText(visitor.getVisitorIDNo());
                        txtCarPlate.setText(visitor.getVehicleNo());
                        txtPhoneNo.setText(visitor.getVisitorMobile());
                        txtEmail.setText(visitor.getVisitorEmail());
                        cboNationality.setText(visitor.getVisitorNationality(), false);
                        txtPropName.setText(visitor.getPropertyName());
                        txtUnit.setText(visitor.getUnitNo());
                        cboVisitPurpose.setText(visitor.getPurpose(), false);

                        // These ids must be set before the two requests below, which take them as
                        // arguments.
                        propId = visitor.getPropID();
                        unitId = visitor.getUnitID();

                        purposeId = visitor.getPurposeID();

                        cboNationality.addTextChangedListener(new TextWatcher() {
                            @Override
                            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                            }

                            @Override
                            public void onTextChanged(CharSequence s, int start, int before, int count) {
                                // Typed text is wiped; a picked entry and this wipe itself (setText with false) are kept.
                                if (!cboNationality.isPerformingCompletion())
                                    cboNationality.setText("", false);
                            }

                            @Override
                            public void afterTextChanged(Editable s) {
                            }
                        });

                        // These requests start only now because both need propId, and
                        // GetAccessMethod also needs unitId, from the history detail.
                        new WSRequest.GetVisitorFormCustomization(this, AuthenticationToken, propId).execute();
                        new WSRequest.GetAccessMethod(this, AuthenticationToken, propId, unitId).execute();

                    } else {
                        loadingDialog.dismissDialog();
                        MessageDialog.newInstance(this).showMessageDialog(output.ErrorMessage);
                    }
                } else if (output.MethodName.equals("GetVisitorFormCustomization")) {

                    if (output.ReturnCode == WSOutput.Code.Success.getCode()) {

                        // The purpose list request is chained here because it needs a
                        // customization flag. The show-default-purpose flag is passed negated.
                        new WSRequest.GetVisitPurposeByPropID(this, AuthenticationToken, propId, unitId, !output.VisitorFormCustom.getCustShowDefaultPurpose()).execute();

                        // The required flags feed validate(). The visibility flags below hide or
                        // show the ID and phone inputs.
                        custICRequired = output.VisitorFormCustom.getCustICRequired();
                        custPhoneRequired = output.VisitorFormCustom.getCustPhoneRequired();

                        if (!output.VisitorFormCustom.getCustICVisible())
                            textVisitorId.setVisibility(View.GONE);
                        else
                            textVisitorId.setVisibility(View.VISIBLE);

                        if (!output.VisitorFormCustom.getCustPhoneVisible())
                            textPhoneNo.setVisibility(View.GONE);
                        else
                            textPhoneNo.setVisibility(View.VISIBLE);

                    } else {
                        // No purpose list follows, so the startup chain ends here.
                        loadingDialog.dismissDialog();
                        MessageDialog.newInstance(this).showMessageDialog(output.ErrorMessage);
                    }
                } else if (output.MethodName.equals("GetFace")) {

                    if (output.ReturnCode == WSOutput.Code.Success.getCode()) {
                        // An empty payload means no face is stored. base64Face is then set to ""
                        // so the enrollment step after saving is skipped.
                        if (!output.ReturnData.toString().equals("")) {
                            base64Face = output.ReturnData.toString();
                            // The decoded bytes are drawn as a bitmap in the face preview.
                            byte[] imgByte = Base64.decode(base64Face, Base64.DEFAULT);
                            Bitmap bmp = BitmapFactory.decodeByteArray(imgByte, 0, imgByte.length);
                            imgFace.setImageBitmap(bmp);
                        } else {
                            base64Face = "";
                        }
                    }
                } else if (output.MethodName.equals("GetVisitPurposeByPropID")) {

                    // Dismissed here, whether or not the request succeeded, because this is the
                    // last reply of the startup chain.
                    loadingDialog.dismissDialog();

                    if (output.ReturnCode == WSOutput.Code.Success.getCode()) {
                        Purpose = output.PurposeList;
                        ArrayList<String> purpName = new ArrayList<>();
                        // Builds the display names in list order, so dropdown position i matches
                        // Purpose.get(i).
                        for (int i = 0; i < Purpose.size(); i++) {
                            purpName.add(Purpose.get(i).getPurpose());
                        }

                        ArrayAdapter<String> purposeAdapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, purpName);
                        cboVisitPurpose.setAdapter(purposeAdapter);

                    }
                } else if (output.MethodName.equals("GetAccessMethod")) {

                    if (output.ReturnCode == WSOutput.Code.Success.getCode()) {
                        AccessMethod method = output.AccessMethod;

                        // An enabled LPR makes the plate field visible. A disabled one leaves the
                        // plate field's visibility as the layout set it.
                        isLPREnabled = method.getEnableLPR();
                        isFaceEnabled = method.getEnableFacialRecognition();
                        //if LPR enabled, show plate no.
                        if (method.getEnableLPR()) {
                            textCarPlate.setVisibility(View.VISIBLE);
                        }

                    }
                } else if (output.MethodName.equals("AddVisitor")) {
                    // ReturnData holds the new visitor id as text. It is parsed to a long and kept
                    // for enrollment and for the detail screen.
                    if (output.ReturnCode == WSOutput.Code.Success.getCode()) {
                        visitorRunID = Long.valueOf(output.ReturnData.toString());

                        // Enrollment runs only when the property allows facial recognition and
                        // GetFace returned an image. Otherwise the detail screen opens at once.
                        if (isFaceEnabled && !VCUtil.isNullOrEmpty(base64Face)) {
                            new WSRequest.EnrollFace(this, AuthenticationToken, base64Face, visitorRunID, true).execute();
                        } else {

                            // Jump to next page
                            Intent intent = new Intent(this, VisitorDetailActivity.class);
                            intent.putExtra("id", visitorRunID);
                            startActivity(intent);
                            finish();
                        }

                    } else {
                        loadingDialog.dismissDialog();
                        MessageDialog.newInstance(this).showMessageDialog(output.ErrorMessage);
                    }
                } else if (output.MethodName.equals("EnrollFace")) {
                    // This reply can come only after AddVisitor succeeded with face enabled. On
                    // failure the visitor record already exists, and an error message is shown
                    // while this screen stays open.
                    if (output.ReturnCode == WSOutput.Code.Success.getCode()) {
                        Intent intent = new Intent(this, VisitorDetailActivity.class);
                        intent.putExtra("id", visitorRunID);
                        startActivity(intent);
                        finish();
                    } else {
                        loadingDialog.dismissDialog();
                        MessageDialog.newInstance(this).showMessageDialog(output.ErrorMessage);
                    }

                }
            } else {
                loadingDialog.dismissDialog();
                Toast.makeText(this, getString(R.string.WSRequest_error_empty_data), Toast.LENGTH_SHORT).show();
            }
        });

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // Get the intent that started this activity and extract the visitor id
        Intent intent = getIntent();
        Bundle extras = intent.getExtras();

        if (extras != null) {

            long id = intent.getExtras().getLong("id");
            // Both requests start at once. GetFace's reply only fills the face preview and does
            // not feed the history chain.
            new WSRequest.GetHistoryDetail(this, AuthenticationToken, id).execute();
            new WSRequest.GetFace(this, AuthenticationToken, id).execute();

        } else {
            loadingDialog.dismissDialog();
            Toast.makeText(this, R.string.dialog_empty_id, Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.top_app_bar_reregister_menu, menu);
        return true;
    }

    /**
     * The toolbar save item runs the same path as the button, and the home item just closes the
     * screen.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id) {
            case R.id.action_save:
                save();
                return true;
            case android.R.id.home:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * For the start side the earliest date is today, and the latest is the end date once an end
     * time exists. For the end side the earliest date is the start date with no upper limit. If no
     * start time has been chosen yet, no picker opens for the end side.
     */
    private void showDatePicker(Direction direction) {

        if (direction == Direction.FROM) {
            currDateDirection = Direction.FROM;
            if (EndTime != 0) {
                Calendar min = Calendar.getInstance();
                Calendar max = Calendar.getInstance();
                max.setTimeInMillis(EndTime * 1000);
                initDatePicker(min, max);
            } else
                initDatePicker(Calendar.getInstance(), null);
        } else if (direction == Direction.TO) {
            currDateDirection = Direction.TO;
            if (StartTime != 0) {
                Calendar min = Calendar.getInstance();
                min.setTimeInMillis(StartTime * 1000);
                initDatePicker(min, null);

            }

        }
    }

    /**
     * Limits depend on the day typed into the matching date field, which is compared by day of
     * month only. For the start, the earliest time is now when that day matches today, and the
     * latest is the end time when the end falls on today's day of month. A date that cannot be
     * parsed, such as an empty one, prints the exception and opens no picker.
     */
    private void showTimePicker(Direction direction) {

        if (direction == Direction.FROM) {
            currTimeDirection = Direction.FROM;
            if (EndTime != 0) {
                Calendar min = Calendar.getInstance();
                Calendar max = Calendar.getInstance();
                max.setTimeInMillis(EndTime * 1000);

                try {
                    Calendar selected_day = Calendar.getInstance();
                    // Appending " 12:00 AM" lets date-only text use the full datetime pattern,
                    // which yields midnight of the chosen day.
                    selected_day.setTimeInMillis(VCUtil.convertStringDatetimeToTimestamp(txtDateFrom.getText().toString() + " 12:00 AM", "dd MMM yyyy hh:mm aa", false) * 1000);
                    if (min.get(Calendar.DAY_OF_MONTH) == selected_day.get(Calendar.DAY_OF_MONTH) &&
                            min.get(Calendar.DAY_OF_MONTH) == max.get(Calendar.DAY_OF_MONTH)) {
                        initTimePicker(min, max);
                    } else if (min.get(Calendar.DAY_OF_MONTH) == selected_day.get(Calendar.DAY_OF_MONTH)) {
                        initTimePicker(min, null);
                    } else if (min.get(Calendar.DAY_OF_MONTH) == max.get(Calendar.DAY_OF_MONTH)) {
                        initTimePicker(null, max);
                    } else
                        initTimePicker(null, null);

                } catch (ParseException e) {
                    e.printStackTrace();
                }
            } else {

                Calendar min = Calendar.getInstance();

                try {

                    Calendar selected_day = Calendar.getInstance();
                    selected_day.setTimeInMillis(VCUtil.convertStringDatetimeToTimestamp(txtDateFrom.getText().toString() + " 12:00 AM", "dd MMM yyyy hh:mm aa", false) * 1000);
                    if (min.get(Calendar.DAY_OF_MONTH) == selected_day.get(Calendar.DAY_OF_MONTH)) {
                        initTimePicker(min, null);
                    } else
                        initTimePicker(null, null);

                } catch (ParseException e) {
                    e.printStackTrace();
                }

            }
        } else if (direction == Direction.TO) {
            currTimeDirection = Direction.TO;
            if (StartTime != 0) {
                Calendar min = Calendar.getInstance();
                // The end must be at least 30 minutes after the start: a start at 10:00 gives an
                // earliest end of 10:30, but only when the end date has the start's day of month.
                // With no start time set, no picker opens.
                min.setTimeInMillis((StartTime * 1000) + TimeUnit.MINUTES.toMillis(30));
                try {
                    Calendar selected_day = Calendar.getInstance();
                    selected_day.setTimeInMillis(VCUtil.convertStringDatetimeToTimestamp(txtDateTo.getText().toString() + " 12:00 AM", "dd MMM yyyy hh:mm aa", false) * 1000);
                    if (min.get(Calendar.DAY_OF_MONTH) == selected_day.get(Calendar.DAY_OF_MONTH)) {
                        initTimePicker(min, null);
                    } else
                        initTimePicker(null, null);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }

        }
    }

    /**
     * The dialog opens on the minimum date, so min must not be null. Dates before min are blocked,
     * and dates after max are blocked when max is given.
     */
    private void initDatePicker(Calendar min, Calendar max) {
        DatePickerDialog dpd = DatePickerDialog.newInstance(
                this,
                min.get(Calendar.YEAR), // Initial year selection
                min.get(Calendar.MONTH), // Initial month selection
                min.get(Calendar.DAY_OF_MONTH) // Inital day selection
        );
        dpd.setMinDate(min);
        if (max != null)
            dpd.setMaxDate(max);
        dpd.setLocale(Locale.ENGLISH);
        dpd.show(getSupportFragmentManager(), "Datepickerdialog");

    }

    /**
     * With a min, the picker opens at that hour and minute and blocks earlier times. Without one
     * it uses the library's default initial time and has no lower bound. The false argument
     * selects the 12-hour view, which matches the hh:mm aa pattern used when parsing.
     */
    private void initTimePicker(Calendar min, Calendar max) {
        TimePickerDialog tpd;
        if (min != null) {
            tpd = TimePickerDialog.newInstance(
                    this,
                    min.get(Calendar.HOUR_OF_DAY), // Initial hour
                    min.get(Calendar.MINUTE), // Initial minute
                    false // 12/24 hour view
            );
            tpd.setLocale(Locale.ENGLISH);
            tpd.setMinTime(new Timepoint(min.get(Calendar.HOUR_OF_DAY), min.get(Calendar.MINUTE)));
        } else {
            tpd = TimePickerDialog.newInstance(
                    this,
                    false // 12/24 hour view
            );

        }

        if (max != null)
            tpd.setMaxTime(new Timepoint(max.get(Calendar.HOUR_OF_DAY), max.get(Calendar.MINUTE)));

        tpd.show(getSupportFragmentManager(), "Timepickerdialog");
    }

    /**
     * monthOfYear is zero-based as in Calendar, so 1 is added: June arrives as 5 and is passed as
     * 6. Picking a date also enables the matching time input; once that time has been picked,
     * StartTime or EndTime is rebuilt with the new date.
     */
    @Override
    public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {
        if (currDateDirection == Direction.FROM) {
            try {
                txtDateFrom.setText(VCUtil.convertDate(year, monthOfYear + 1, dayOfMonth));
                textDateFrom.setError(null);
                textTimeFrom.setEnabled(true);
                if (StartTime != 0)
                    StartTime = VCUtil.convertStringDatetimeToTimestamp(txtDateFrom.getText().toString() + " " + txtTimeFrom.getText().toString(), "dd MMM yyyy hh:mm aa", false);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        } else if (currDateDirection == Direction.TO) {
            try {
                txtDateTo.setText(VCUtil.convertDate(year, monthOfYear + 1, dayOfMonth));
                textDateTo.setError(null);
                textTimeTo.setEnabled(true);
                if (EndTime != 0)
                    EndTime = VCUtil.convertStringDatetimeToTimestamp(txtDateTo.getText().toString() + " " + txtTimeTo.getText().toString(), "dd MMM yyyy hh:mm aa", false);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The timestamp is rebuilt from the text of both the date and the time field, so the date must
     * be picked first. If parsing fails, the exception is printed and the old timestamp stays.
     */
    @Override
    public void onTimeSet(TimePickerDialog view, int hourOfDay, int minute, int second) {
        if (currTimeDirection == Direction.FROM) {
            try {
                txtTimeFrom.setText(VCUtil.convertTime(hourOfDay, minute));
                textTimeFrom.setError(null);
                StartTime = VCUtil.convertStringDatetimeToTimestamp(txtDateFrom.getText().toString() + " " + txtTimeFrom.getText().toString(), "dd MMM yyyy hh:mm aa", false);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        } else if (currTimeDirection == Direction.TO) {
            try {
                txtTimeTo.setText(VCUtil.convertTime(hourOfDay, minute));
                textTimeTo.setError(null);
                EndTime = VCUtil.convertStringDatetimeToTimestamp(txtDateTo.getText().toString() + " " + txtTimeTo.getText().toString(), "dd MMM yyyy hh:mm aa", false);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Checks every field instead of stopping at the first failure, so all errors show together,
     * and returns true only when none failed. Email is checked only when filled in, and ID and
     * phone only when the customization made them required.
     */
    private boolean validate() {
        boolean isValid = true;
        if (VCUtil.isNullOrEmpty(txtVisitorName.getText().toString())) {
            textVisitorName.setError(getResources().getString(R.string.error_visitor_empty_name));
            isValid = false;
        }

        if (!VCUtil.isNullOrEmpty(txtEmail.getText().toString())) {
            if (!VCUtil.validateEmailAddress(txtEmail.getText().toString())) {
                textEmail.setError(getResources().getString(R.string.error_visitor_invalid_email));
                isValid = false;
            }
        }

        if (custICRequired) {
            if (VCUtil.isNullOrEmpty(txtVisitorId.getText().toString())) {
                textVisitorId.setError(getResources().getString(R.string.error_visitor_empty_id));
                isValid = false;
            }
        }

        if (custPhoneRequired) {
            if (VCUtil.isNullOrEmpty(txtPhoneNo.getText().toString())) {
                textPhoneNo.setError(getResources().getString(R.string.error_visitor_empty_phone));
                isValid = false;
            }
        }

        if (VCUtil.isNullOrEmpty(cboVisitPurpose.getText().toString())) {
            textVisitPurpose.setError(getResources().getString(R.string.error_visitor_empty_purpose));
            isValid = false;
        }

        if (VCUtil.isNullOrEmpty(cboNationality.getText().toString())) {
            textNationality.setError(getResources().getString(R.string.error_visitor_empty_nationality));
            isValid = false;
        }

        if (VCUtil.isNullOrEmpty(txtDateFrom.getText().toString())) {
            textDateFrom.setError(getResources().getString(R.string.error_visitor_empty_date_from));
            isValid = false;
        }
        if (VCUtil.isNullOrEmpty(txtTimeFrom.getText().toString())) {
            textTimeFrom.setError(getResources().getString(R.string.error_visitor_empty_time_from));
            isValid = false;
        }

        if (VCUtil.isNullOrEmpty(txtDateTo.getText().toString())) {
            textDateTo.setError(getResources().getString(R.string.error_visitor_empty_date_to));
            isValid = false;
        }
        if (VCUtil.isNullOrEmpty(txtTimeTo.getText().toString())) {
            textTimeTo.setError(getResources().getString(R.string.error_visitor_empty_time_to));
            isValid = false;
        }

        // The difference is in seconds. It is zero when start and end are identical and also when
        // both are still unset, and negative when a chosen end comes before the start; in these
        // cases both time fields are flagged.
        long difference = (EndTime - StartTime);
        if (difference == 0 || (EndTime != 0 && difference < 0)) {
            textTimeFrom.setError(getResources().getString(R.string.error_visitor_same_start_time));
            textTimeTo.setError(getResources().getString(R.string.error_vsisitor_same_end_time));
            isValid = false;
        }
        return isValid;
    }

    /**
     * Nothing is sent unless validate() passes. The AddVisitor reply is handled in the shared
     * callback. ID and phone inputs that the customization hid still send the text prefilled from
     * the history record.
     */
    private void save() {
        if (validate()) {
            loadingDialog.startLoadingDialog();
            new WSRequest.AddVisitor(this, AuthenticationToken,
                    propId,
                    unitId,
                    -1,
                    StartTime,
                    EndTime,
                    purposeId,
                    txtCarPlate.getText().toString(),
                    txtVisitorName.getText().toString(),
                    txtVisitorId.getText().toString(),
                    txtPhoneNo.getText().toString(),
                    txtEmail.getText().toString(),
                    cboNationality.getText().toString()).execute();

        }
    }
}
