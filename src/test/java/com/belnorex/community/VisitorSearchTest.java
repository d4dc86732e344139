/*
 * Robolectric tests that sign a resident in through AppHost and drive the visitor search list, the
 * re-register form and the resident QR code screen by clicking views and calling their callbacks
 * directly. A search is run by handing the open search screen an ACTION_SEARCH intent and waiting
 * for its adapter to report a change. Suggestions are read straight from the search content
 * provider. The form's dates and times are filled through its picker callbacks, and each test
 * follows the activity that a click or save starts. The QR test decodes the drawn bitmap with
 * ZXing and rebuilds the card number from the token's hex bytes.
 */
package com.belnorex.community;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.SearchManager;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;

import com.belnorex.community.util.VisitorSearchContentProvider;
import com.google.android.material.textfield.TextInputLayout;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class VisitorSearchTest {

    /**
     * Eleven matching visitors are seeded so that the list overflows its ten-row first page by
     * exactly one row.
     */
    @Test
    public void keywordSearchPagesSuggestsAndClearsHistory() {
        HomeActivity home = AppHost.signIn("resident2@example.com", "Secret#22");
        // Each pass saves visitor 5006 again under a numbered name, giving "Paging Guest 1" to
        // "Paging Guest 11".
        for (int i = 1; i <= 11; i++) {
            reregister(5006, "Paging Guest " + i);
        }
        VisitorSearchResultActivity search = openSearch(home);
        search(search, "Paging Guest", 10);
        assertEquals(search.getString(R.string.label_search_string, "Paging Guest"), AppHost.text(search, R.id.lblSearchString));
        // The next page comes at the bottom; past the last one the list stays
        scrollToEnd(search);
        // The first scroll loads the next page, which adds the single remaining match: 10 + 1 =
        // 11.
        AppHost.idleUntil(() -> rows(search) == 11);
        // A second scroll past the last page must end with the load-more spinner hidden and no
        // rows added.
        scrollToEnd(search);
        AppHost.idleUntil(() -> search.findViewById(R.id.pbLoadMore).getVisibility() == View.GONE);
        assertEquals(11, rows(search));
        // Another keyword replaces the list
        search(search, "guest 1", 3);
        // A tapped suggestion searches again from the first page
        assertTrue(AppHost.idleUntil(() -> suggestions("pag").equals("Paging Guest")));
        // Running the suggestion again goes back to a first page of ten, not the eleven rows
        // loaded earlier.
        search(search, suggestions("pag"), 10);
        shadowOf(search).clickMenuItem(R.id.action_clear_search_history);
        AppHost.awaitDialog(search.getString(R.string.dialog_confirm_delete_search_history));
        AppHost.press(AlertDialog.BUTTON_POSITIVE);
        // After the delete is confirmed, even empty typed text matches no stored query.
        assertTrue(AppHost.idleUntil(() -> suggestions("").isEmpty()));
    }

    @Test
    public void reregisterFromSearchRowPrefillsChecksAndAddsVisitorWithFace() {
        VisitorSearchResultActivity search = openSearch(AppHost.signIn());
        // -1 because the row count depends on how many visitors share this ID number.
        search(search, "850505-10-1234", -1);
        // Oldest last: the seeded Ahmad Zaki
        RecyclerView list = search.findViewById(R.id.rvSearchResult);
        // Rows run newest first, so the last adapter position is the seeded original, id 5003.
        list.findViewHolderForAdapterPosition(rows(search) - 1).itemView.performClick();
        ReRegisterActivity rr = AppHost.follow(ReRegisterActivity.class);
        assertEquals(5003, rr.getIntent().getLongExtra("id", 0));
        // Waits until the loading dialog is gone and the face photo has arrived, so the prefilled
        // fields are final.
        AppHost.idleUntil(() -> AppHost.dialog() == null && ((ImageView) rr.findViewById(R.id.imgFace)).getDrawable() != null);
        assertEquals("Ahmad Zaki", VisitorInviteTest.textOf(rr, R.id.txtVisitorName));
        assertEquals("zaki@example.com", VisitorInviteTest.textOf(rr, R.id.txtEmail));
        assertEquals("BKL 88", VisitorInviteTest.textOf(rr, R.id.txtCarPlate));
        assertTrue(rr.findViewById(R.id.txtCarPlate).isShown());
        assertEquals("Vista Residence", VisitorInviteTest.textOf(rr, R.id.txtPropName));
        assertEquals("A-01-01", VisitorInviteTest.textOf(rr, R.id.txtUnit));
        assertEquals("Contractor", AppHost.text(rr, R.id.cboVisitPurpose));
        assertEquals("Malaysia", AppHost.text(rr, R.id.cboNationality));
        // Changes are checked: no name, a bad email, typed nationality is wiped, no visit time
        AppHost.type(rr, R.id.txtVisitorName, "");
        AppHost.type(rr, R.id.txtEmail, "zaki@");
        AppHost.type(rr, R.id.txtVisitorId, "");
        AppHost.type(rr, R.id.cboNationality, "Mala");
        // Free text that is not a picked list entry is wiped at once.
        assertEquals("", AppHost.text(rr, R.id.cboNationality));
        rr.findViewById(R.id.btnSave).performClick();
        assertEquals(rr.getString(R.string.error_visitor_empty_name), VisitorInviteTest.error(rr, R.id.txtVisitorName));
        assertEquals(rr.getString(R.string.error_visitor_invalid_email), VisitorInviteTest.error(rr, R.id.txtEmail));
        assertEquals(rr.getString(R.string.error_visitor_empty_id), VisitorInviteTest.error(rr, R.id.txtVisitorId));
        assertEquals(rr.getString(R.string.error_visitor_empty_nationality), VisitorInviteTest.error(rr, R.id.txtNationality));
        // The date errors appear because this copy starts without a visit time; with no times
        // picked, the end equals the start, which also raises the end-time error.
        assertEquals(rr.getString(R.string.error_visitor_empty_date_from), VisitorInviteTest.error(rr, R.id.txtDateFrom));
        assertEquals(rr.getString(R.string.error_visitor_empty_date_to), VisitorInviteTest.error(rr, R.id.txtDateTo));
        assertEquals(rr.getString(R.string.error_vsisitor_same_end_time), VisitorInviteTest.error(rr, R.id.txtTimeTo));
        AppHost.type(rr, R.id.txtVisitorName, "Zaki Rereg Copy");
        AppHost.type(rr, R.id.txtEmail, "copy@example.com");
        AppHost.type(rr, R.id.txtVisitorId, "850505-10-1234");
        // Nationality has to be picked from its list; typed text would be wiped again.
        VisitorInviteTest.pick(rr, R.id.cboNationality, "Malaysia", -1);
        visitTimes(rr);
        rr.findViewById(R.id.btnSave).performClick();
        VisitorDetailActivity detail = AppHost.follow(VisitorDetailActivity.class);
        // The new visitor's detail screen loads its name and face after opening, so both are
        // awaited before the checks.
        AppHost.idleUntil(() -> AppHost.text(detail, R.id.txtName).length() > 0 && ((ImageView) detail.findViewById(R.id.imgFace)).getDrawable() != null);
        assertEquals("Zaki Rereg Copy", AppHost.text(detail, R.id.txtName));
        assertEquals("copy@example.com", AppHost.text(detail, R.id.txtEmail));
        // The purpose and the face photo are carried over from the original visitor without being
        // touched on the form.
        assertEquals("Contractor", AppHost.text(detail, R.id.txtVisitPurpose));
        assertNotNull(((ImageView) detail.findViewById(R.id.imgFace)).getDrawable());
    }

    @Test
    public void residentQrCodeNeedsCardNumberThenDrawsAndRefreshesIt() throws Exception {
        HomeActivity home = AppHost.signIn();
        home.findViewById(R.id.cvQR).performClick();
        QrCodeActivity qr = AppHost.follow(QrCodeActivity.class);
        qr.findViewById(R.id.btnGenerate).performClick();
        // Generating without a card number only sets an error on the field.
        assertEquals(qr.getString(R.string.error_qr_empty_card_no), VisitorInviteTest.error(qr, R.id.txtCardNo));
        AppHost.type(qr, R.id.txtCardNo, "12345678");
        qr.findViewById(R.id.btnGenerate).performClick();
        // Drains the main looper so the generated image is set before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        Bitmap first = qrImage(qr);
        // Card number bits 0-4, 4-12, 12-20 and 20-28 sit in bytes 4, 3, 6 and 0; byte 7 is year and month
        String token = decode(first);
        assertEquals(16, token.length());
        // Worked example: 12345678 is 0xBC614E. Byte 0 gives 0x4E, byte 6 gives 0x61, byte 3 gives
        // 0xBC, and only the low nibble of byte 4 is kept, here 0. Together they rebuild the card
        // number.
        long card = (Long.parseLong(token.substring(8, 10), 16) & 0xF) << 24 | Long.parseLong(token.substring(6, 8), 16) << 16
                | Long.parseLong(token.substring(12, 14), 16) << 8 | Long.parseLong(token.substring(0, 2), 16);
        assertEquals(12345678L, card);
        Calendar now = Calendar.getInstance();
        // Byte 7 holds one hex digit for the year's last digit and one for the month.
        // Calendar.MONTH counts from zero, hence the +1, so October of a year ending in 5 gives
        // "5A".
        assertEquals(String.format("%X%X", now.get(Calendar.YEAR) % 10, now.get(Calendar.MONTH) + 1), token.substring(14, 16));
        // After a simulated minute on the main looper, the screen must have set a different
        // bitmap.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
        assertNotEquals(first, qrImage(qr));
        // The card number is kept: the next visit draws at once
        home.findViewById(R.id.cvQR).performClick();
        QrCodeActivity again = AppHost.follow(QrCodeActivity.class);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("12345678", VisitorInviteTest.textOf(again, R.id.txtCardNo));
        // Only byte 0, the card number's low byte (4E here), is compared; it shows the kept number
        // fed the new code.
        assertEquals(token.substring(0, 2), decode(qrImage(again)).substring(0, 2));
    }

    /**
     * Opens the search screen from the home card and returns only once its first results are
     * listed, so callers start from a filled list.
     */
    private static VisitorSearchResultActivity openSearch(HomeActivity home) {
        home.findViewById(R.id.cvReregister).performClick();
        VisitorSearchResultActivity search = AppHost.follow(VisitorSearchResultActivity.class);
        AppHost.idleUntil(() -> rows(search) > 0);
        return search;
    }

    /** A query as the search UI sends it to the running screen; waits for the list to change to the expected rows (-1: any). */
    private static void search(VisitorSearchResultActivity search, String query, int expectedRows) {
        // A one-element array, so the observer's callback can flip a flag that the wait lambda
        // reads.
        boolean[] changed = {false};
        ((RecyclerView) search.findViewById(R.id.rvSearchResult)).getAdapter().registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                changed[0] = true;
            }
        });
        search.onNewIntent(new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, query));
        // With expectedRows below zero, any adapter change ends the wait.
        assertTrue(AppHost.idleUntil(() -> changed[0] && (expectedRows < 0 || rows(search) == expectedRows)));
    }

    private static int rows(VisitorSearchResultActivity search) {
        // Counts adapter items, not laid-out views, so rows scrolled off screen are included.
        return ((RecyclerView) search.findViewById(R.id.rvSearchResult)).getAdapter().getItemCount();
    }

    private static void scrollToEnd(VisitorSearchResultActivity search) {
        // The first idle lets the list lay out so the child's measured height is current. The
        // second idle runs whatever the scroll triggered, such as loading the next page.
        shadowOf(Looper.getMainLooper()).idle();
        NestedScrollView scroll = search.findViewById(R.id.nsvHistory);
        scroll.scrollTo(0, scroll.getChildAt(0).getMeasuredHeight());
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The recent queries that the search UI would offer for the typed text, one a line. */
    private static String suggestions(String typed) {
        // The standard search-suggestion path under the provider's authority.
        Uri uri = Uri.parse("content://" + VisitorSearchContentProvider.AUTHORITY + "/" + SearchManager.SUGGEST_URI_PATH_QUERY);
        StringBuilder out = new StringBuilder();
        // The typed text is the only selection argument. The matching rows' query column values
        // are joined by newlines, so no match gives "".
        try (Cursor cursor = RuntimeEnvironment.getApplication().getContentResolver().query(uri, null, " ?", new String[]{typed}, null)) {
            while (cursor.moveToNext()) {
                out.append(out.length() > 0 ? "\n" : "").append(cursor.getString(cursor.getColumnIndex(SearchManager.SUGGEST_COLUMN_QUERY)));
            }
        }
        return out.toString();
    }

    /** Re-registers a visitor under a new name, as from its search row, and waits for the new visitor's screen to be asked for. */
    private static void reregister(long id, String name) {
        // Launches the form directly with the visitor id, the same extra a tapped search row
        // passes.
        ReRegisterActivity rr = AppHost.launch(ReRegisterActivity.class, new Intent().putExtra("id", id));
        // Waits for the loading dialog to close so the visitor's loaded details are in place
        // before the name is changed.
        AppHost.idleUntil(() -> AppHost.dialog() == null);
        AppHost.type(rr, R.id.txtVisitorName, name);
        visitTimes(rr);
        rr.findViewById(R.id.btnSave).performClick();
        // Only confirms that the save started the detail screen; its content is not awaited.
        AppHost.follow(VisitorDetailActivity.class);
    }

    /** Tomorrow 11:00 to 12:00 through the four picker fields. */
    private static void visitTimes(ReRegisterActivity rr) {
        // Starts at tomorrow 11:00. The hour is bumped after the first pair, so the end pair gets
        // 12:00.
        Calendar at = VisitorInviteTest.tomorrowAt(11);
        int[][] fields = {{R.id.txtDateFrom, R.id.txtTimeFrom}, {R.id.txtDateTo, R.id.txtTimeTo}};
        for (int[] field : fields) {
            ((TextInputLayout) rr.findViewById(field[0])).getEditText().performClick();
            rr.onDateSet(null, at.get(Calendar.YEAR), at.get(Calendar.MONTH), at.get(Calendar.DAY_OF_MONTH));
            ((TextInputLayout) rr.findViewById(field[1])).getEditText().performClick();
            rr.onTimeSet(null, at.get(Calendar.HOUR_OF_DAY), 0, 0);
            at.add(Calendar.HOUR_OF_DAY, 1);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Bitmap qrImage(Activity qr) {
        // Expects the image view to hold a BitmapDrawable; any other drawable fails the cast.
        return ((BitmapDrawable) ((ImageView) qr.findViewById(R.id.imgQr)).getDrawable()).getBitmap();
    }

    private static String decode(Bitmap image) throws Exception {
        int[] pixels = new int[image.getWidth() * image.getHeight()];
        // Copies the ARGB pixels row by row, using the width as the stride, into one array for
        // ZXing's luminance source.
        image.getPixels(pixels, 0, image.getWidth(), 0, 0, image.getWidth(), image.getHeight());
        // The hybrid binarizer turns the pixels black and white for the QR reader. If no code is
        // found the reader throws, and the test fails.
        return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(image.getWidth(), image.getHeight(), pixels)))).getText();
    }

    @Test
    public void reregisterKeepsTheVisitInOrderAfterDateChangesAndAFailedLoadOrSaveClosesTheLoadingDialog() {
        AppHost.signIn();
        // An id with no visitor must end with the not-found alert and no loading dialog left open.
        AppHost.launch(ReRegisterActivity.class, new Intent().putExtra("id", 9999L));
        AppHost.awaitDialog("This visitor was not found.");
        assertTrue(loadingClosed());

        ReRegisterActivity rr = AppHost.launch(ReRegisterActivity.class, new Intent().putExtra("id", 5004L));
        assertTrue(AppHost.idleUntil(() -> AppHost.dialog() == null && loadingClosed()));
        String same = rr.getString(R.string.error_visitor_same_start_time);
        // An end before the start on the same later day
        pickAt(rr, R.id.txtDateFrom, R.id.txtTimeFrom, 1, 14);
        pickAt(rr, R.id.txtDateTo, R.id.txtTimeTo, 1, 11);
        rr.findViewById(R.id.btnSave).performClick();
        assertEquals(same, VisitorInviteTest.error(rr, R.id.txtTimeFrom));
        // A new date alone moves the visit's time with it
        pickAt(rr, R.id.txtDateTo, R.id.txtTimeTo, 2, 12);
        pickAt(rr, R.id.txtDateFrom, R.id.txtTimeFrom, 1, 14);
        pickAt(rr, R.id.txtDateFrom, 0, 2, -1);
        rr.findViewById(R.id.btnSave).performClick();
        assertEquals(same, VisitorInviteTest.error(rr, R.id.txtTimeFrom));
        // Moving only the end date to day three keeps its 12:00, which puts the end after the
        // 14:00 start again.
        pickAt(rr, R.id.txtDateTo, 0, 3, -1);
        // The server refuses a blank name; the user corrects it and saves again
        AppHost.type(rr, R.id.txtVisitorName, "  ");
        rr.findViewById(R.id.btnSave).performClick();
        AppHost.awaitDialog("Please enter the visitor's name.");
        // The loading dialog must be closed by the time the server's error alert shows.
        assertTrue(loadingClosed());
        AppHost.press(AlertDialog.BUTTON_POSITIVE);
        AppHost.type(rr, R.id.txtVisitorName, "Grace Again");
        rr.findViewById(R.id.btnSave).performClick();
        VisitorDetailActivity detail = AppHost.follow(VisitorDetailActivity.class);
        assertTrue(AppHost.idleUntil(() -> AppHost.text(detail, R.id.txtName).equals("Grace Again")));
        // The detail screen shows the new dates with the kept times, 02:00 PM and 12:00 PM,
        // confirming that the times moved with their dates.
        assertTrue(AppHost.text(detail, R.id.txtStartDate).startsWith(VisitorInviteTest.textOf(rr, R.id.txtDateFrom) + ", 02:00 PM"));
        assertTrue(AppHost.text(detail, R.id.txtEndDate).startsWith(VisitorInviteTest.textOf(rr, R.id.txtDateTo) + ", 12:00 PM"));
    }

    @Test
    public void searchWhoseTokenRefreshFailsEndsTheSession() throws Exception {
        AppHost.signIn();
        // Keep-login is on and an encrypted password is saved, so the screen has something to sign
        // in with again once the tokens are expired.
        AppHost.preferences().setBoolean(RuntimeEnvironment.getApplication().getString(R.string.pref_key_keep_Login), true);
        AppHost.preferences().setString(RuntimeEnvironment.getApplication().getString(R.string.pref_key_login_credential_pass),
                com.belnorex.community.util.DataEncription.encryptData("Old#pass1"));
        vcservice.VCService.expireTokens();
        VisitorSearchResultActivity search = AppHost.launch(VisitorSearchResultActivity.class, new Intent());
        AppHost.awaitDialog(search.getString(R.string.dialog_session_expired));
        // When the session-expired alert is up, the loading spinner must already be hidden;
        // confirming it closes the screen.
        assertEquals(View.GONE, search.findViewById(R.id.pbLoading).getVisibility());
        AppHost.press(AlertDialog.BUTTON_POSITIVE);
        assertTrue(search.isFinishing());
    }

    /** Picks a date some days ahead and, unless hour is -1, a time on the hour through the picker fields. */
    private static void pickAt(ReRegisterActivity rr, int dateField, int timeField, int daysAhead, int hour) {
        // daysAhead 1 is tomorrow, and 2 is the day after. timeField is ignored when hour is -1,
        // so callers pass 0 there.
        Calendar at = VisitorInviteTest.tomorrowAt(0);
        at.add(Calendar.DAY_OF_MONTH, daysAhead - 1);
        ((TextInputLayout) rr.findViewById(dateField)).getEditText().performClick();
        rr.onDateSet(null, at.get(Calendar.YEAR), at.get(Calendar.MONTH), at.get(Calendar.DAY_OF_MONTH));
        if (hour >= 0) {
            ((TextInputLayout) rr.findViewById(timeField)).getEditText().performClick();
            rr.onTimeSet(null, hour, 0, 0);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** No loading dialog (an alert without a message) shows. */
    private static boolean loadingClosed() {
        // Scans every dialog Robolectric recorded as shown, but only those still showing count; an
        // AlertDialog with a null or empty message is taken to be the loading dialog.
        for (android.app.Dialog d : org.robolectric.shadows.ShadowDialog.getShownDialogs()) {
            if (d.isShowing() && d instanceof AlertDialog && (AppHost.dialogMessage((AlertDialog) d) == null || AppHost.dialogMessage((AlertDialog) d).isEmpty())) {
                return false;
            }
        }
        return true;
    }
}
