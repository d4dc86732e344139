/*
 * Books one facility for one unit. onCreate reads the stored token and credentials, then loads the
 * facility detail, whose result sets the property and the interval and enables booking. Picking a
 * date fetches that day's sessions, and the Book button builds a timestamp and sends AddBooking.
 * Every call goes through callWebService, which opens the loading dialog. Every result comes back
 * to one listener, which closes the dialog and dispatches on MethodName. An expired token leads to
 * RefreshToken, after which the call named in retryMethod is sent again with the new token.
 */
package com.belnorex.community;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.belnorex.community.dialog.LoadingDialog;
import com.belnorex.community.dialog.MessageDialog;
import com.belnorex.community.request.WSOutput;
import com.belnorex.community.request.WSRequest;
import com.belnorex.community.util.DataEncription;
import com.belnorex.community.util.VCSharedPreference;
import com.belnorex.community.util.VCUtil;
import com.belnorex.community.util.model.BookingSession;
import com.belnorex.community.util.model.Facility;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;
import com.wdullaer.materialdatetimepicker.time.TimePickerDialog;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;

/**
 * Implementing both picker listeners lets the date and time dialogs opened from the fields call
 * back onDateSet and onTimeSet on this activity.
 */
public class FacilityBookingFormActivity extends AppCompatActivity implements DatePickerDialog.OnDateSetListener, TimePickerDialog.OnTimeSetListener {

    // Initialize Variable
    private TextView txtFacilityName, txtLocation, txtSessions, lblEmpty;
    private TextInputLayout textBookDate, textBookTime;
    private TextInputEditText txtBookDate, txtBookTime;
    private Button btnBook;

    // Intent
    private Integer facilityId;
    /**
     * unitID goes into AddBooking; unitNo is only shown after the property name in the location
     * line.
     */
    private Long unitID;
    private String unitNo;

    /**
     * Both come from GetFacilityDetail and stay null until it succeeds. propID is sent with
     * AddBooking, and bookingInterval decides whether a time is asked for.
     */
    private Integer propID;
    private Integer bookingInterval;
    // Booking times go as Unix seconds of the wall-clock time read as UTC, the way the booking screens show them
    private Long bookingDate, bookingDateTime;
    /**
     * Name of the call that met an expired token, sent again through callWebService once
     * RefreshToken succeeds.
     */
    private String retryMethod;

    private WSRequest request;
    private LoadingDialog loadingDialog;

    private String AuthenticationToken;
    /**
     * isKeepLogin decides whether an expired token is renewed or the session ends. UserLoginEmail
     * and LoginPass are what RefreshToken signs in with.
     */
    private Boolean isKeepLogin;
    private String UserLoginEmail, LoginPass;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_facility_booking_form);

        // Toolbar
        setSupportActionBar(findViewById(R.id.toolbar));

        // Initialize
        txtFacilityName = findViewById(R.id.txtFacilityName);
        txtLocation = findViewById(R.id.txtLocation);
        textBookDate = findViewById(R.id.textBookDate);
        txtBookDate = findViewById(R.id.txtBookDate);
        textBookTime = findViewById(R.id.textBookTime);
        txtBookTime = findViewById(R.id.txtBookTime);
        txtSessions = findViewById(R.id.txtSessions);
        lblEmpty = findViewById(R.id.lblEmpty);
        btnBook = findViewById(R.id.btnBook);

        // Retrieve shared preference
        AuthenticationToken = VCSharedPreference.getInstance(this, getString(R.string.pref_name_login_credential)).getString(getString(R.string.pref_key_login_AuthToken));
        UserLoginEmail = VCSharedPreference.getInstance(this, getString(R.string.pref_name_login_credential)).getString(getString(R.string.pref_key_login_credential_id));
        // LoginPass is the SHA-1 hash of the email followed by the decrypted stored password; if
        // reading or decrypting throws, it stays null.
        try {
            DataEncription.getInstance();
            LoginPass = DataEncription.GenerateSHA1Hash(UserLoginEmail +
                    DataEncription.decryptData(
                            VCSharedPreference.getInstance(this, getString(R.string.pref_name_login_credential)).getString(getString(R.string.pref_key_login_credential_pass))));
        } catch (Exception e) {
            e.printStackTrace();
        }
        isKeepLogin = VCSharedPreference.getInstance(this, getString(R.string.pref_name_login_credential)).getBoolean(getString(R.string.pref_key_keep_Login));

        loadingDialog = new LoadingDialog(this);
        request = new WSRequest();
        // One listener handles every result. It first closes the loading dialog opened by
        // callWebService or onTokenExpired, then acts on the output's MethodName.
        request.setOnCallbackListener(output -> {
            loadingDialog.dismissDialog();
            if (output != null) {
                switch (output.MethodName) {
                    case "GetFacilityDetail":
                        if (output.ReturnCode == WSOutput.Code.Success.getCode()) {
                            Facility facility = output.Facility;
                            propID = facility.getPropID();
                            bookingInterval = facility.getBookingIntervalUnit();

                            txtFacilityName.setText(facility.getFacilityName());
                            txtLocation.setText(facility.getPropName() + " | " + unitNo);
                            // 1 = hourly: a time is picked too
                            if (bookingInterval == 1) {
                                textBookTime.setVisibility(View.VISIBLE);
                            }
                            // The Book click and AddBooking read propID and bookingInterval, both
                            // of which are set just above.
                            btnBook.setEnabled(true);
                        } else if (output.ReturnCode == WSOutput.Code.AuthTokenExpired.getCode()) {
                            onTokenExpired(output.MethodName);
                        }
                        break;
                    case "GetBookingSession":
                        if (output.ReturnCode == WSOutput.Code.Success.getCode()) {
                            // The response's ReturnData gives the listing type as text. A result
                            // that is neither success nor expiry falls back to the facility's own
                            // interval with an empty list.
                            showSessions(Integer.valueOf(output.ReturnData.toString()), output.BookingSessionList);
                        } else if (output.ReturnCode == WSOutput.Code.AuthTokenExpired.getCode()) {
                            onTokenExpired(output.MethodName);
                        } else {
                            showSessions(bookingInterval, null);
                        }
                        break;
                    case "AddBooking":
                        if (output.ReturnCode == WSOutput.Code.Success.getCode()) {
                            MessageDialog msgDialog = MessageDialog.newInstance(FacilityBookingFormActivity.this);
                            // The form closes only when the OK button of the submitted message is
                            // pressed.
                            msgDialog.setOnConfirmCallbackListener(isConfirm -> finish());
                            msgDialog.showMessageDialog(R.string.dialog_booking_submitted);
                        } else if (output.ReturnCode == WSOutput.Code.AuthTokenExpired.getCode()) {
                            onTokenExpired(output.MethodName);
                        } else {
                            MessageDialog.newInstance(FacilityBookingFormActivity.this).showMessageDialog(output.ErrorMessage);
                        }
                        break;
                    case "RefreshToken":
                        if (output.ReturnCode == WSOutput.Code.Success.getCode()) {
                            // Store the new auth token
                            VCSharedPreference.getInstance(FacilityBookingFormActivity.this, getString(R.string.pref_name_login_credential)).setString(getString(R.string.pref_key_login_AuthToken), output.ReturnData.toString());

                            // The field is set as well as the preference, because callWebService
                            // reads AuthenticationToken, not the preference, when it resends
                            // retryMethod.
                            AuthenticationToken = output.ReturnData.toString();
                            callWebService(retryMethod);
                        }
                        break;
                }
            } else {
                Toast.makeText(FacilityBookingFormActivity.this, getString(R.string.WSRequest_error_empty_data), Toast.LENGTH_SHORT).show();
            }
        });

        Bundle bnd = getIntent().getExtras();
        if (bnd != null) {
            // Missing keys fall back to the Bundle defaults: id 0, uid -1, uno empty.
            facilityId = bnd.getInt("id");
            unitID = bnd.getLong("uid", -1);
            unitNo = bnd.getString("uno", "");

            // The detail must come first, because its result supplies propID and bookingInterval
            // for the later steps.
            callWebService("GetFacilityDetail");
        } else {
            Toast.makeText(this, R.string.dialog_empty_id, Toast.LENGTH_SHORT).show();
            finish();
        }

        txtBookDate.setOnClickListener(v -> {
            Calendar today = Calendar.getInstance();
            // The picker opens on today, and setMinDate(today) keeps earlier days from being
            // chosen.
            DatePickerDialog dpd = DatePickerDialog.newInstance(
                    this,
                    today.get(Calendar.YEAR),
                    today.get(Calendar.MONTH),
                    today.get(Calendar.DAY_OF_MONTH)
            );
            dpd.setMinDate(today);
            dpd.show(getSupportFragmentManager(), "Datepickerdialog");
        });

        txtBookTime.setOnClickListener(v -> {
            // false selects the 12-hour picker, which matches the hh:mm aa pattern that the Book
            // click parses.
            TimePickerDialog tpd = TimePickerDialog.newInstance(this, false);
            tpd.show(getSupportFragmentManager(), "Timepickerdialog");
        });

        btnBook.setOnClickListener(v -> {
            // Errors from an earlier attempt are cleared first, so only the current problem shows.
            textBookDate.setError(null);
            textBookTime.setError(null);
            if (VCUtil.isNullOrEmpty(txtBookDate.getText().toString())) {
                textBookDate.setError(getString(R.string.error_visitor_empty_date_from));
                return;
            }
            // Any interval other than 1 uses midnight, the same time onDateSet appends, so
            // bookingDateTime then equals bookingDate. For hourly bookings the picked time is
            // used: the date text plus " 02:30 PM" is parsed with dd MMM yyyy hh:mm aa.
            String time = "12:00 AM";
            if (bookingInterval == 1) {
                time = txtBookTime.getText().toString();
                if (VCUtil.isNullOrEmpty(time)) {
                    textBookTime.setError(getString(R.string.error_visitor_empty_time_from));
                    return;
                }
            }
            try {
                // If the combined text does not parse, the exception is only printed and no
                // booking is sent.
                bookingDateTime = VCUtil.convertStringDatetimeToTimestamp(txtBookDate.getText().toString() + " " + time, "dd MMM yyyy hh:mm aa", true);
                callWebService("AddBooking");
            } catch (ParseException e) {
                e.printStackTrace();
            }
        });
    }

    @Override
    public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {
        try {
            // The picker's month is zero-based, hence the +1. The resulting text must parse with
            // dd MMM yyyy, as the next lines and the Book click expect.
            txtBookDate.setText(VCUtil.convertDate(year, monthOfYear + 1, dayOfMonth));
            textBookDate.setError(null);

            // Each new date fetches that day's sessions again, keyed by the midnight timestamp of
            // the day.
            bookingDate = VCUtil.convertStringDatetimeToTimestamp(txtBookDate.getText().toString() + " 12:00 AM", "dd MMM yyyy hh:mm aa", true);
            callWebService("GetBookingSession");
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onTimeSet(TimePickerDialog view, int hourOfDay, int minute, int second) {
        try {
            // Only the hour and minute are kept; the picker's seconds are dropped.
            txtBookTime.setText(VCUtil.convertTime(hourOfDay, minute));
            textBookTime.setError(null);
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }

    /**
     * Each request reads the fields at call time, so they must be set first: bookingDate for
     * GetBookingSession, and propID and bookingDateTime for AddBooking.
     */
    private void callWebService(String methodName) {
        loadingDialog.startLoadingDialog();
        switch (methodName) {
            case "GetFacilityDetail":
                new WSRequest.GetFacilityDetail(this, AuthenticationToken, facilityId).execute();
                break;
            case "GetBookingSession":
                new WSRequest.GetBookingSession(this, AuthenticationToken, bookingDate, facilityId).execute();
                break;
            case "AddBooking":
                new WSRequest.AddBooking(this, AuthenticationToken, propID, unitID, facilityId, bookingDateTime).execute();
                break;
        }
    }

    /**
     * With keep-login on, the failed call is remembered and the token is renewed with the stored
     * email and hash. The dialog is reopened because the listener has just closed it. Otherwise
     * the session-expired flow runs.
     */
    private void onTokenExpired(String methodName) {
        if (isKeepLogin) {
            retryMethod = methodName;
            loadingDialog.startLoadingDialog();
            new WSRequest.RefreshToken(this, UserLoginEmail, LoginPass, "").execute();
        } else {
            VCUtil.showSessionExpired(FacilityBookingFormActivity.this);
        }
    }

    // 1 = hourly: the taken sessions of the day; 2 = daily: the booked dates
    private void showSessions(Integer type, ArrayList<BookingSession> sessions) {
        StringBuilder sb = new StringBuilder();
        if (sessions != null) {
            for (BookingSession s : sessions) {
                // A newline goes only between entries, so two hourly sessions read "09:00 AM -
                // 10:00 AM\n02:00 PM - 03:00 PM" with no trailing break.
                if (sb.length() > 0) {
                    sb.append("\n");
                }
                if (type == 1) {
                    sb.append(VCUtil.convetTimestampToDate(s.getStartTime(), "hh:mm aa", true))
                            .append(" - ")
                            .append(VCUtil.convetTimestampToDate(s.getEndTime(), "hh:mm aa", true));
                } else {
                    sb.append(VCUtil.convetTimestampToDate(s.getBookedDate(), "dd MMM yyyy", true));
                }
            }
        }
        txtSessions.setText(sb.toString());
        // A null or empty list leaves the text empty and shows the empty label instead.
        lblEmpty.setVisibility(sb.length() == 0 ? View.VISIBLE : View.GONE);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The toolbar's up arrow closes the form.
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
