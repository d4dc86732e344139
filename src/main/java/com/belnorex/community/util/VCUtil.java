/*
 * Date and time conversions between epoch seconds and formatted text, an email pattern check, and
 * sign-out helpers. The timestamp helpers take and return seconds, multiplying or dividing by 1000
 * around java.util.Date, and the boolean flag picks UTC instead of the device's default zone.
 * logoutApplication blanks the stored login id, password and auth token, then opens the login
 * screen; showSessionExpired puts that behind a message dialog and finishes the current activity.
 */
package com.belnorex.community.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.belnorex.community.LoginActivity;
import com.belnorex.community.R;
import com.belnorex.community.dialog.MessageDialog;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class VCUtil {

    public static Long getCurrentUTCTime() {

        TimeZone tz = Calendar.getInstance().getTimeZone();

        long ts = Calendar.getInstance(TimeZone.getDefault()).getTime().getTime();

        // Returns epoch milliseconds with the default zone's offset at that instant added, so in a
        // zone at UTC+8 the result is 28,800,000 ms above the plain epoch value, and in a zone
        // west of UTC it is below it.
        return ts + tz.getOffset(ts);
    }

    public static String convetTimestampToDate(long timeStamp, String strDateFormat, boolean convertToUtc) {
        String strDate = "";
        // Zero or negative seconds give an empty string; otherwise seconds become milliseconds and
        // the pattern is applied in the default locale and, unless convertToUtc is set, the
        // default zone.
        if (timeStamp > 0) {
            Date date = new Date(timeStamp * 1000L);
            SimpleDateFormat sdf = new SimpleDateFormat(strDateFormat);
            if (convertToUtc)
                sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
            strDate = sdf.format(date);
        }
        return strDate;
    }

    public static String convertTimestampToDateTime(long timeStamp, boolean convertToUtc) {
        String strDate = "";
        if (timeStamp > 0) {
            Date date = new Date(timeStamp * 1000L);
            SimpleDateFormat sdf = new SimpleDateFormat("dd MMM yyyy, hh:mm aa", Locale.ENGLISH);
            if (convertToUtc)
                sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
            strDate = sdf.format(date);
        }
        return strDate;
    }

    public static long convertStringDatetimeToTimestamp(String strDatetime, String strDateFormat, boolean convertToUtc) throws ParseException {
        SimpleDateFormat sdf = new SimpleDateFormat(strDateFormat, Locale.ENGLISH);

        if (convertToUtc)
            sdf.setTimeZone(TimeZone.getTimeZone("UTC"));

        Date date = sdf.parse(strDatetime);
        // Integer division drops the milliseconds, giving epoch seconds that the two formatters
        // above take back; text not matching strDateFormat throws ParseException.
        return date.getTime() / 1000L;
    }

    public static String convertDate(int year, int month, int day) throws ParseException {
        String strDate = "" + day + "/" + month + "/" + year;
        SimpleDateFormat inOutFormat = new SimpleDateFormat("dd/MM/yyyy");
        // MM reads the month as 1-based, and the parser is lenient by default, so out-of-range
        // parts roll over, e.g. day 32 lands in the next month.
        Date date = inOutFormat.parse(strDate);
        SimpleDateFormat sdf = new SimpleDateFormat("dd MMM yyyy", Locale.US);
        return sdf.format(date);
    }

    public static String convertTime(int hrs, int mins) throws ParseException {
        String curTime = hrs + ":" + mins;
        SimpleDateFormat inOutFormat = new SimpleDateFormat("HH:mm");
        // For 14 and 5 the text is "14:5", which is parsed as 14:05 and formatted as "02:05 PM".
        Date date = inOutFormat.parse(curTime);
        SimpleDateFormat sdf = new SimpleDateFormat("hh:mm aa", Locale.US);
        return sdf.format(date);
    }

    public static Boolean isNullOrEmpty(String str) {
        return str == null || str.isEmpty();
    }

    public static Boolean validateEmailAddress(String emailToValidate) {
        String emailRegex = "^([a-zA-Z0-9_\\-\\.]+)@([a-zA-Z0-9_\\-\\.]+)\\.([a-zA-Z]{2,5})$";
        // Needs a local part and domain made of letters, digits, underscore, hyphen or dot, then a
        // final dot and a suffix of 2 to 5 letters, so a 6-letter suffix fails; a null argument
        // throws NullPointerException.
        if (emailToValidate.matches(emailRegex)) {
            return true;
        }

        return false;
    }

    public static void logoutApplication(Context context, String notificationId) {
        VCSharedPreference.getInstance(context, context.getString(R.string.pref_name_login_credential)).setString(context.getString(R.string.pref_key_login_credential_id), "");
        VCSharedPreference.getInstance(context, context.getString(R.string.pref_name_login_credential)).setString(context.getString(R.string.pref_key_login_credential_pass), "");
        VCSharedPreference.getInstance(context, context.getString(R.string.pref_name_login_credential)).setString(context.getString(R.string.pref_key_login_AuthToken), "");

        Intent intent = new Intent(context, LoginActivity.class);
        // CLEAR_TOP finishes any activities above an existing login screen in the task instead of
        // stacking another one on top.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        if(notificationId!=null) {
            intent.putExtra("NotID",notificationId);
        }
        context.startActivity(intent);

    }

    /**
     * Tells the user that the session has expired; on confirm, signs out and closes the activity.
     */
    public static void showSessionExpired(Activity activity) {
        MessageDialog messageDialog = MessageDialog.newInstance(activity);
        // The callback does not look at isConfirm, so sign-out runs whenever the dialog reports
        // back.
        messageDialog.setOnConfirmCallbackListener(isConfirm -> {
            logoutApplication(activity, null);
            activity.finish();
        });
        messageDialog.showActionDialog(R.string.dialog_session_expired);
    }
}
