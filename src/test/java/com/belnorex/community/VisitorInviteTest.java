/*
 * Tests the two ways a resident invites visitors. A share-link invitation's decrypted link carries
 * property, unit, host, acknowledge flag and booking id. A multi-step pre-registration collects
 * visitor details, start, end, car plate and face, then adds the visitor and opens its detail
 * screen. Which steps appear depends on the property: one asks for ID, plate and face, one for
 * neither plate nor face but a phone, and one for faces without plates. The helpers act as a user
 * would: next presses Next and drains the main looper, visitTime answers the date and time
 * pickers, pick and chooseItem fire dropdown and list-dialog clicks, and error and textOf read
 * TextInputLayout state.
 */
package com.belnorex.community;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.belnorex.community.camera.FaceCapture2Activity;
import com.belnorex.community.util.DataEncription;
import com.google.android.material.textfield.TextInputLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class VisitorInviteTest {

    /**
     * Face capture requests these three together; CAMERA comes third, which is the entry one test
     * denies.
     */
    private static final String[] FACE_PERMISSIONS = {Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA};

    @Test
    public void inviteFromDashboardSharesLinkForDefaultUnit() throws Exception {
        HomeActivity home = AppHost.signIn();
        home.findViewById(R.id.cvInvite).performClick();
        InviteVisitorActivity invite = AppHost.follow(InviteVisitorActivity.class);
        // A filled unit dropdown marks the default property and unit as loaded.
        AppHost.idleUntil(() -> AppHost.text(invite, R.id.cboUnitNo).length() > 0);
        assertEquals("Vista Residence", AppHost.text(invite, R.id.cboPropName));
        assertEquals("A-01-01", AppHost.text(invite, R.id.cboUnitNo));
        // Without a booking, the last field of the link is -1.
        assertEquals("201|1001|1|true|-1", sharedLink(invite));
    }

    @Test
    public void inviteFromApprovedBookingCarriesItsBookingId() throws Exception {
        AppHost.signIn();
        // Booking 6001 is opened directly; its invite button shows once the booking has loaded.
        FacilityBookingDetailActivity booking = AppHost.launch(FacilityBookingDetailActivity.class, new Intent().putExtra("id", 6001));
        AppHost.idleUntil(() -> booking.findViewById(R.id.btnInviteVisitor).isShown());
        booking.findViewById(R.id.btnInviteVisitor).performClick();
        // The first item of the choice dialog leads to the share-link invitation.
        chooseItem(0);
        InviteVisitorActivity invite = AppHost.follow(InviteVisitorActivity.class);
        AppHost.idleUntil(() -> AppHost.text(invite, R.id.cboUnitNo).length() > 0);
        // Coming from a booking, the property field is locked.
        assertFalse(invite.findViewById(R.id.txtPropName).isEnabled());
        assertEquals("Vista Residence", AppHost.text(invite, R.id.cboPropName));
        // The booking id replaces -1 as the link's last field.
        assertEquals("201|1001|1|true|6001", sharedLink(invite));
    }

    @Test
    public void preregisterAllSixStepsWithCameraFaceOpensNewVisitor() {
        PreregisterInviteActivity reg = toFacePage("Camera Prereg Visitor");
        // On the face page of a property with faces, Next already reads Done.
        assertEquals(reg.getString(R.string.btn_invite_done), AppHost.text(reg, R.id.btnNext));
        // Permissions are granted up front, so choosing the camera goes straight to the capture
        // screen.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(FACE_PERMISSIONS);
        reg.findViewById(R.id.imgFaceUpload).performClick();
        chooseItem(0);
        FaceCapture2Activity camera = AppHost.follow(FaceCapture2Activity.class);
        // The capture result goes to the camera screen, which must answer RESULT_OK; the form then
        // receives that answer under the camera's own intent.
        shadowOf(camera).receiveResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), Activity.RESULT_OK, new Intent().putExtra("data", photo()));
        assertEquals(Activity.RESULT_OK, shadowOf(camera).getResultCode());
        shadowOf(reg).receiveResult(camera.getIntent(), Activity.RESULT_OK, null);
        assertNewVisitorWithFace(reg, "Camera Prereg Visitor");
    }

    @Test
    public void faceFromGalleryAfterPermissionDialogs() {
        PreregisterInviteActivity reg = toFacePage("Gallery Prereg Visitor");
        // Done without an accepted face
        next(reg);
        AppHost.awaitDialog(reg.getString(R.string.error_visitor_invalid_face));
        AppHost.press(AlertDialog.BUTTON_POSITIVE);
        // The rationale first, then the request; a denial is told
        shadowOf(reg.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.CAMERA, true);
        reg.findViewById(R.id.imgFaceUpload).performClick();
        chooseItem(1);
        AppHost.awaitDialog(reg.getString(R.string.dialog_face_upload_permission_content));
        AppHost.press(AlertDialog.BUTTON_POSITIVE);
        // The requested permissions follow FACE_PERMISSIONS' order, so CAMERA is at index 2.
        assertEquals(Manifest.permission.CAMERA, shadowOf(reg).getLastRequestedPermission().requestedPermissions[2]);
        // The result is delivered by hand with CAMERA denied (-1) and the two storage permissions
        // granted (0).
        reg.onRequestPermissionsResult(13, FACE_PERMISSIONS, new int[]{0, 0, -1});
        AppHost.awaitDialog(reg.getString(R.string.dialog_face_upload_permission_denied));
        AppHost.press(AlertDialog.BUTTON_POSITIVE);
        // Granted: the gallery opens and its picture is checked
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(FACE_PERMISSIONS);
        reg.onRequestPermissionsResult(13, FACE_PERMISSIONS, new int[]{0, 0, 0});
        // The gallery is opened for a result through a chooser that wraps GET_CONTENT.
        Intent chooser = shadowOf(reg).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
        Uri picture = Uri.parse("content://media/external/images/media/77");
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        photo().compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        // JPEG bytes are registered under the returned URI, so the form reads and checks a real
        // picture.
        shadowOf(reg.getContentResolver()).registerInputStream(picture, new ByteArrayInputStream(jpeg.toByteArray()));
        shadowOf(reg).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(picture));
        assertNewVisitorWithFace(reg, "Gallery Prereg Visitor");
    }

    @Test
    public void preregisterFormChecksEachStep() {
        PreregisterInviteActivity reg = startPreregister(AppHost.EMAIL, AppHost.PASSWORD, "A-01-01");
        // Next on the property page moves to the visitor page; a filled purpose dropdown marks it
        // as loaded.
        next(reg);
        AppHost.idleUntil(() -> AppHost.text(reg, R.id.cboVisitPurpose).length() > 0);
        // Vista Residence: ID required, phone optional, the default purpose shown
        assertEquals("Visit", AppHost.text(reg, R.id.cboVisitPurpose));
        AppHost.type(reg, R.id.txtEmail, "not-an-email");
        ((AutoCompleteTextView) reg.findViewById(R.id.cboNationality)).setText("Atlantis");
        next(reg);
        assertEquals(reg.getString(R.string.error_visitor_empty_name), error(reg, R.id.txtVisitorName));
        assertEquals(reg.getString(R.string.error_visitor_invalid_email), error(reg, R.id.txtEmail));
        assertEquals(reg.getString(R.string.error_visitor_empty_id), error(reg, R.id.txtVisitorId));
        assertEquals(reg.getString(R.string.error_visitor_empty_nationality), error(reg, R.id.txtNationality));
        assertNull(error(reg, R.id.txtPhoneNo));
        AppHost.type(reg, R.id.txtVisitorName, "Checked Visitor");
        // An empty email is accepted, so clearing the bad address lets the page pass.
        AppHost.type(reg, R.id.txtEmail, "");
        AppHost.type(reg, R.id.txtVisitorId, "A1234567");
        pick(reg, R.id.cboNationality, "Singapore", -1);
        next(reg);
        // Start and end: both empty, then the same time
        next(reg);
        assertEquals(reg.getString(R.string.error_visitor_empty_date_from), error(reg, R.id.txtDateFrom));
        assertEquals(reg.getString(R.string.error_visitor_empty_time_from), error(reg, R.id.txtTimeFrom));
        Calendar at = tomorrowAt(9);
        // visitTime sets both date and time, so one call fills the whole start.
        visitTime(reg, R.id.txtDateFrom, at);
        next(reg);
        // The first Next passes the filled start page; this second one hits the empty end page.
        next(reg);
        assertEquals(reg.getString(R.string.error_visitor_empty_date_to), error(reg, R.id.txtDateTo));
        assertEquals(reg.getString(R.string.error_visitor_empty_time_to), error(reg, R.id.txtTimeTo));
        visitTime(reg, R.id.txtDateTo, at);
        next(reg);
        // An end equal to the start is refused on the end-time field, and the end page stays
        // shown.
        assertEquals(reg.getString(R.string.error_vsisitor_same_end_time), error(reg, R.id.txtTimeTo));
        assertTrue(reg.findViewById(R.id.txtDateTo).isShown());
        // Thirty minutes after the start passes the check.
        at.add(Calendar.MINUTE, 30);
        visitTime(reg, R.id.txtDateTo, at);
        next(reg);
        // The car plate takes no spaces and is upper-cased
        AppHost.type(reg, R.id.txtCarPlate, "wxy9");
        assertEquals("WXY9", textOf(reg, R.id.txtCarPlate));
        next(reg);
        // Next on the plate page reaches the face page.
        assertTrue(reg.findViewById(R.id.imgFaceUpload).isShown());
        // Back steps to the car plate
        reg.findViewById(R.id.btnBack).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(reg.findViewById(R.id.txtCarPlate).isShown());
    }

    @Test
    public void preregisterOtherPropertyWithoutLprAndFace() {
        PreregisterInviteActivity reg = startPreregister("resident2@example.com", "Secret#22", "12-03");
        // Choosing another property loads its units and selects its first. Choosing the original
        // again selects its first unit, and position 1 then picks the second unit.
        pick(reg, R.id.cboPropName, "Palm Court", 1);
        AppHost.idleUntil(() -> AppHost.text(reg, R.id.cboUnitNo).equals("B-2-5"));
        pick(reg, R.id.cboPropName, "Harbour View", 0);
        AppHost.idleUntil(() -> AppHost.text(reg, R.id.cboUnitNo).equals("12-03"));
        pick(reg, R.id.cboUnitNo, "12-04", 1);
        next(reg);
        AppHost.idleUntil(() -> AppHost.text(reg, R.id.cboVisitPurpose).length() > 0);
        // Harbour View: no ID field, phone required, the default purpose hidden
        assertFalse(reg.findViewById(R.id.txtVisitorId).isShown());
        assertEquals("Delivery", AppHost.text(reg, R.id.cboVisitPurpose));
        // The default nationality differs by property; the first account's property starts on
        // another one.
        assertEquals("Singapore", AppHost.text(reg, R.id.cboNationality));
        AppHost.type(reg, R.id.txtVisitorName, "Harbour Prereg Visitor");
        next(reg);
        assertEquals(reg.getString(R.string.error_visitor_empty_phone), error(reg, R.id.txtPhoneNo));
        AppHost.type(reg, R.id.txtPhoneNo, "6590001111");
        next(reg);
        Calendar at = tomorrowAt(14);
        visitTime(reg, R.id.txtDateFrom, at);
        next(reg);
        at.add(Calendar.HOUR_OF_DAY, 1);
        visitTime(reg, R.id.txtDateTo, at);
        next(reg);
        // Neither car plate nor face: the end step already says Done
        assertEquals(reg.getString(R.string.btn_invite_done), AppHost.text(reg, R.id.btnNext));
        assertTrue(reg.findViewById(R.id.txtDateTo).isShown());
        // Done adds the visitor and opens its detail screen.
        next(reg);
        VisitorDetailActivity detail = AppHost.follow(VisitorDetailActivity.class);
        AppHost.idleUntil(() -> AppHost.text(detail, R.id.txtName).length() > 0);
        assertEquals("Harbour Prereg Visitor", AppHost.text(detail, R.id.txtName));
        assertEquals("Harbour View", AppHost.text(detail, R.id.txtVenue));
        assertEquals("12-04", AppHost.text(detail, R.id.txtUnit));
        assertEquals("Delivery", AppHost.text(detail, R.id.txtVisitPurpose));
    }

    @Test
    public void lastPageDoneChecksTheEndDateAndWorksAgainAfterARefusal() {
        PreregisterInviteActivity reg = startPreregister("resident2@example.com", "Secret#22", "12-03");
        next(reg);
        AppHost.idleUntil(() -> AppHost.text(reg, R.id.cboVisitPurpose).length() > 0);
        AppHost.type(reg, R.id.txtVisitorName, "Harbour Retry Visitor");
        AppHost.type(reg, R.id.txtPhoneNo, "6590002222");
        next(reg);
        visitTime(reg, R.id.txtDateFrom, tomorrowAt(14));
        next(reg);
        // Harbour View has neither car plate nor face, so Done on the end page checks its date
        next(reg);
        assertEquals(reg.getString(R.string.error_visitor_empty_date_to), error(reg, R.id.txtDateTo));
        visitTime(reg, R.id.txtDateTo, tomorrowAt(13));
        next(reg);
        // An end before the start is refused in a dialog. Next is enabled again afterwards, so a
        // corrected end can still be submitted.
        AppHost.awaitDialog("The visit must end after it starts.");
        AppHost.press(AlertDialog.BUTTON_POSITIVE);
        assertTrue(reg.findViewById(R.id.btnNext).isEnabled());
        visitTime(reg, R.id.txtDateTo, tomorrowAt(15));
        next(reg);
        VisitorDetailActivity detail = AppHost.follow(VisitorDetailActivity.class);
        assertTrue(AppHost.idleUntil(() -> AppHost.text(detail, R.id.txtName).equals("Harbour Retry Visitor")));
    }

    /** A stand-in for the phone's contacts provider: two contacts, one of them without a phone number. */
    public static class PhoneContacts extends ContentProvider {
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            MatrixCursor cursor;
            if (uri.equals(ContactsContract.Contacts.CONTENT_URI)) {
                cursor = new MatrixCursor(new String[]{ContactsContract.Contacts._ID, ContactsContract.Contacts.DISPLAY_NAME,
                        ContactsContract.Contacts.HAS_PHONE_NUMBER});
                cursor.addRow(new Object[]{"1", "Email Only", "0"});
                cursor.addRow(new Object[]{"2", "Siti Contact", "1"});
            } else if (uri.equals(ContactsContract.CommonDataKinds.Phone.CONTENT_URI)) {
                cursor = new MatrixCursor(new String[]{ContactsContract.CommonDataKinds.Phone.NUMBER});
                cursor.addRow(new Object[]{"0127778888"});
            } else {
                cursor = new MatrixCursor(new String[]{ContactsContract.CommonDataKinds.Email.DATA});
                cursor.addRow(new Object[]{"siti@example.com"});
            }
            return cursor;
        }

        /**
         * Writes change nothing and report zero rows, and getType returns null.
         */
        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] selectionArgs) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) { return 0; }
    }

    @Test
    public void contactPickedOnVisitorPageFillsNamePhoneAndEmail() {
        // Registering under the contacts authority routes the app's contact queries to
        // PhoneContacts.
        Robolectric.setupContentProvider(PhoneContacts.class, ContactsContract.AUTHORITY);
        PreregisterInviteActivity reg = startPreregister(AppHost.EMAIL, AppHost.PASSWORD, "A-01-01");
        next(reg);
        AppHost.idleUntil(() -> AppHost.text(reg, R.id.cboVisitPurpose).length() > 0);
        ((TextInputLayout) reg.findViewById(R.id.txtVisitorName)).findViewById(com.google.android.material.R.id.text_input_end_icon).performClick();
        ContactListActivity contacts = AppHost.follow(ContactListActivity.class);
        contacts.findViewById(R.id.btnSyncContact).performClick();
        // Sync first requests READ_CONTACTS; the grant is then delivered by hand with code 13.
        assertEquals(Manifest.permission.READ_CONTACTS, shadowOf(contacts).getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
        contacts.onRequestPermissionsResult(13, new String[]{Manifest.permission.READ_CONTACTS}, new int[]{0});
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = contacts.findViewById(R.id.rvContact);
        // Only the contact with a phone number is listed, giving one row.
        assertEquals(1, list.getAdapter().getItemCount());
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        assertTrue(contacts.isFinishing());
        // The picker's result is handed back to the form, which fills name, phone and email from
        // it.
        shadowOf(reg).receiveResult(contacts.getIntent(), shadowOf(contacts).getResultCode(), shadowOf(contacts).getResultIntent());
        assertEquals("Siti Contact", textOf(reg, R.id.txtVisitorName));
        assertEquals("0127778888", textOf(reg, R.id.txtPhoneNo));
        assertEquals("siti@example.com", textOf(reg, R.id.txtEmail));
    }

    /** The link shared from an invitation decrypts to PropertyID|UnitID|HostID|Acknowledge|FacilityBookingID. */
    private static String sharedLink(InviteVisitorActivity invite) throws Exception {
        // Next on this screen shares instead of moving on. The encrypted part follows "param=",
        // which is skipped with +6, and %2B is turned back into + before decrypting; for the
        // default unit this yields "201|1001|1|true|-1".
        invite.findViewById(R.id.btnNext).performClick();
        Intent chooser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        String text = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(text.startsWith("You are invited to Vista Residence."));
        return DataEncription.decryptData(text.substring(text.indexOf("param=") + 6).replace("%2B", "+"));
    }

    private static PreregisterInviteActivity startPreregister(String email, String password, String defaultUnit) {
        HomeActivity home = AppHost.signIn(email, password);
        home.findViewById(R.id.cvPreregister).performClick();
        PreregisterInviteActivity reg = AppHost.follow(PreregisterInviteActivity.class);
        // Showing the account's default unit marks the form as ready.
        AppHost.idleUntil(() -> AppHost.text(reg, R.id.cboUnitNo).equals(defaultUnit));
        return reg;
    }

    /** Resident 1's pre-registration with valid data up to the face step (Vista Residence has LPR and faces on). */
    private static PreregisterInviteActivity toFacePage(String name) {
        PreregisterInviteActivity reg = startPreregister(AppHost.EMAIL, AppHost.PASSWORD, "A-01-01");
        assertEquals("Vista Residence", AppHost.text(reg, R.id.cboPropName));
        // Five Next presses move from the property page past the visitor, start, end and plate
        // pages to the face page; propertyChosenAgainAsksForANewFace walks back by the same count.
        next(reg);
        AppHost.idleUntil(() -> AppHost.text(reg, R.id.cboVisitPurpose).length() > 0);
        assertEquals("Malaysia", AppHost.text(reg, R.id.cboNationality));
        AppHost.type(reg, R.id.txtVisitorName, name);
        AppHost.type(reg, R.id.txtPhoneNo, "0112223333");
        AppHost.type(reg, R.id.txtEmail, "prereg@example.com");
        AppHost.type(reg, R.id.txtVisitorId, "910101-01-1111");
        next(reg);
        Calendar at = tomorrowAt(10);
        visitTime(reg, R.id.txtDateFrom, at);
        next(reg);
        at.add(Calendar.HOUR_OF_DAY, 2);
        visitTime(reg, R.id.txtDateTo, at);
        next(reg);
        AppHost.type(reg, R.id.txtCarPlate, "ABC1234");
        next(reg);
        return reg;
    }

    /** After the face check passes, Done adds the visitor, stores the face and opens the new visitor. */
    private static void assertNewVisitorWithFace(PreregisterInviteActivity reg, String name) {
        // Waits until no dialog is showing, so the face check has finished.
        AppHost.idleUntil(() -> AppHost.dialog() == null);
        assertNotNull(((ImageView) reg.findViewById(R.id.imgFaceUpload)).getDrawable());
        next(reg);
        VisitorDetailActivity detail = AppHost.follow(VisitorDetailActivity.class);
        AppHost.idleUntil(() -> AppHost.text(detail, R.id.txtName).length() > 0 && ((ImageView) detail.findViewById(R.id.imgFace)).getDrawable() != null);
        assertEquals(name, AppHost.text(detail, R.id.txtName));
        assertEquals("ABC1234", AppHost.text(detail, R.id.txtVehicleNo));
        assertNotNull(((ImageView) detail.findViewById(R.id.imgFace)).getDrawable());
    }

    private static Bitmap photo() {
        // A 64 by 64 grey bitmap is used as the face for both the camera and the gallery paths.
        Bitmap photo = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.GRAY);
        return photo;
    }

    static Calendar tomorrowAt(int hour) {
        // Minutes are zeroed, while seconds and milliseconds keep the current values. At 23:30
        // today, tomorrowAt(9) gives 09:00 on the next day, so every visit starts in the future.
        Calendar at = Calendar.getInstance();
        at.add(Calendar.DAY_OF_MONTH, 1);
        at.set(Calendar.HOUR_OF_DAY, hour);
        at.set(Calendar.MINUTE, 0);
        return at;
    }

    private static void next(Activity activity) {
        // Draining the main looper lets the page change and its checks run before the form is
        // read.
        activity.findViewById(R.id.btnNext).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static String error(Activity activity, int textInputLayoutId) {
        CharSequence error = ((TextInputLayout) activity.findViewById(textInputLayoutId)).getError();
        // Returns null when the layout shows no error, so callers can assertNull.
        return error == null ? null : error.toString();
    }

    static String textOf(Activity activity, int textInputLayoutId) {
        return ((TextInputLayout) activity.findViewById(textInputLayoutId)).getEditText().getText().toString();
    }

    /** Picks an entry of a dropdown as the list does: the text set without filtering, then the item click. */
    static void pick(Activity activity, int dropdownId, String text, int position) {
        AutoCompleteTextView dropdown = activity.findViewById(dropdownId);
        dropdown.setText(text, false);
        // The listener is called directly with no parent or view, passing the position as both
        // position and id.
        dropdown.getOnItemClickListener().onItemClick(null, null, position, position);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Picks an item of the showing list dialog. */
    private static void chooseItem(int index) {
        ListView items = AppHost.dialog().getListView();
        // The adapter's own view for the index is passed, so the click carries a real item view.
        items.performItemClick(items.getAdapter().getView(index, null, items), index, 0);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps the date field, then answers the date and time pickers as they would. */
    private static void visitTime(PreregisterInviteActivity reg, int dateFieldId, Calendar at) {
        ((TextInputLayout) reg.findViewById(dateFieldId)).getEditText().performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Tapping the field must open the date picker fragment before its answers are delivered.
        assertNotNull(reg.getSupportFragmentManager().findFragmentByTag("Datepickerdialog"));
        // Both callbacks get a null view, and seconds are passed as 0.
        reg.onDateSet(null, at.get(Calendar.YEAR), at.get(Calendar.MONTH), at.get(Calendar.DAY_OF_MONTH));
        reg.onTimeSet(null, at.get(Calendar.HOUR_OF_DAY), at.get(Calendar.MINUTE), 0);
    }

    @Test
    public void endPageIsCheckedBeforeTheFacePageWhenCarPlatesAreOff() {
        // This account's property takes faces but no car plates.
        PreregisterInviteActivity reg = startPreregister("resident5@example.com", "Gate#55", "C-1-1");
        next(reg);
        AppHost.idleUntil(() -> AppHost.text(reg, R.id.cboVisitPurpose).length() > 0);
        AppHost.type(reg, R.id.txtVisitorName, "Cedar Visitor");
        next(reg);
        visitTime(reg, R.id.txtDateFrom, tomorrowAt(10));
        next(reg);
        // Cedar Gardens takes faces but no car plates: Next on the end page checks its date
        next(reg);
        assertEquals(reg.getString(R.string.error_visitor_empty_date_to), error(reg, R.id.txtDateTo));
        assertTrue(reg.findViewById(R.id.txtDateTo).isShown());
        // Next still reads Next on the end page, since the face page follows it.
        assertEquals(reg.getString(R.string.btn_next), AppHost.text(reg, R.id.btnNext));
        visitTime(reg, R.id.txtDateTo, tomorrowAt(12));
        next(reg);
        assertTrue(reg.findViewById(R.id.imgFaceUpload).isShown());
    }

    @Test
    public void startPageFollowsANewDateAndItsTimeStopsAtTheEndOnTheEndDay() {
        PreregisterInviteActivity reg = startPreregister(AppHost.EMAIL, AppHost.PASSWORD, "A-01-01");
        next(reg);
        AppHost.idleUntil(() -> AppHost.text(reg, R.id.cboVisitPurpose).length() > 0);
        AppHost.type(reg, R.id.txtVisitorName, "Moved Visitor");
        AppHost.type(reg, R.id.txtVisitorId, "A7654321");
        next(reg);
        // The date changed after the time: the start moves to the new day
        visitTime(reg, R.id.txtDateFrom, tomorrowAt(9));
        Calendar later = tomorrowAt(9);
        later.add(Calendar.DAY_OF_MONTH, 1);
        // Only the date is changed, so the start moves to the following day at 09:00.
        reg.onDateSet(null, later.get(Calendar.YEAR), later.get(Calendar.MONTH), later.get(Calendar.DAY_OF_MONTH));
        next(reg);
        visitTime(reg, R.id.txtDateTo, later);
        next(reg);
        // An end set to that same moment is refused as equal, which shows that the start really
        // moved.
        assertEquals(reg.getString(R.string.error_vsisitor_same_end_time), error(reg, R.id.txtTimeTo));
        // Back on the start page, a start on the end's day ends before the end
        later.add(Calendar.HOUR_OF_DAY, 2);
        visitTime(reg, R.id.txtDateTo, later);
        // Back returns to the start page, where the start-time picker is opened.
        reg.findViewById(R.id.btnBack).performClick();
        ((TextInputLayout) reg.findViewById(R.id.txtTimeFrom)).getEditText().performClick();
        shadowOf(Looper.getMainLooper()).idle();
        com.wdullaer.materialdatetimepicker.time.TimePickerDialog picker = (com.wdullaer.materialdatetimepicker.time.TimePickerDialog)
                reg.getSupportFragmentManager().findFragmentByTag("Timepickerdialog");
        // The start date lies on the end's day with the end at 11:00, so 10:00 is allowed and
        // 12:00 is out of range.
        assertFalse(picker.isOutOfRange(new com.wdullaer.materialdatetimepicker.time.Timepoint(10, 0)));
        assertTrue(picker.isOutOfRange(new com.wdullaer.materialdatetimepicker.time.Timepoint(12, 0)));
    }

    @Test
    public void propertyChosenAgainAsksForANewFace() {
        PreregisterInviteActivity reg = toFacePage("Reset Face Visitor");
        // Once a face is accepted, five Back presses return to the property page, and choosing the
        // property again clears the face.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(FACE_PERMISSIONS);
        reg.findViewById(R.id.imgFaceUpload).performClick();
        chooseItem(0);
        FaceCapture2Activity camera = AppHost.follow(FaceCapture2Activity.class);
        shadowOf(camera).receiveResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), Activity.RESULT_OK, new Intent().putExtra("data", photo()));
        shadowOf(reg).receiveResult(camera.getIntent(), Activity.RESULT_OK, null);
        AppHost.idleUntil(() -> AppHost.dialog() == null);
        for (int i = 0; i < 5; i++) {
            reg.findViewById(R.id.btnBack).performClick();
            shadowOf(Looper.getMainLooper()).idle();
        }
        pick(reg, R.id.cboPropName, "Vista Residence", 0);
        AppHost.idleUntil(() -> AppHost.dialog() == null);
        // The purpose adapter is kept so that its replacement shows the visitor page reloaded
        // after the property change.
        Object purposes = ((AutoCompleteTextView) reg.findViewById(R.id.cboVisitPurpose)).getAdapter();
        next(reg);
        AppHost.idleUntil(() -> ((AutoCompleteTextView) reg.findViewById(R.id.cboVisitPurpose)).getAdapter() != purposes);
        // Five Next presses pass the visitor, start, end and plate pages and press Done on the
        // face page, which reports the missing face.
        for (int i = 0; i < 5; i++) {
            next(reg);
        }
        AppHost.awaitDialog(reg.getString(R.string.error_visitor_invalid_face));
    }

    @Test
    public void invitePageKeepsItsListsWhenItsViewIsRebuilt() {
        HomeActivity home = AppHost.signIn("resident2@example.com", "Secret#22");
        home.findViewById(R.id.cvInvite).performClick();
        InviteVisitorActivity invite = AppHost.follow(InviteVisitorActivity.class);
        AppHost.idleUntil(() -> AppHost.text(invite, R.id.cboUnitNo).length() > 0);
        androidx.fragment.app.Fragment page = invite.getSupportFragmentManager().findFragmentByTag(invite.getString(R.string.tag_fragment_property));
        // Detaching and attaching the property fragment rebuilds its view, and both dropdowns must
        // still have adapters.
        invite.getSupportFragmentManager().beginTransaction().detach(page).commitNow();
        invite.getSupportFragmentManager().beginTransaction().attach(page).commitNow();
        assertNotNull(((AutoCompleteTextView) invite.findViewById(R.id.cboPropName)).getAdapter());
        assertNotNull(((AutoCompleteTextView) invite.findViewById(R.id.cboUnitNo)).getAdapter());
    }

    @Test
    public void preregisterKeepsItsStepAndValuesWhenRecreated() {
        AppHost.signIn("resident2@example.com", "Secret#22");
        // The activity is built with a controller so it can be recreated, as on a screen turn.
        org.robolectric.android.controller.ActivityController<PreregisterInviteActivity> controller =
                Robolectric.buildActivity(PreregisterInviteActivity.class, new Intent()).setup();
        PreregisterInviteActivity first = controller.get();
        AppHost.idleUntil(() -> AppHost.text(first, R.id.cboUnitNo).equals("12-03"));
        pick(first, R.id.cboUnitNo, "12-04", 1);
        next(first);
        AppHost.idleUntil(() -> AppHost.text(first, R.id.cboVisitPurpose).length() > 0);
        AppHost.type(first, R.id.txtVisitorName, "Turned Visitor");
        AppHost.type(first, R.id.txtPhoneNo, "6590003333");
        next(first);
        visitTime(first, R.id.txtDateFrom, tomorrowAt(14));
        // The screen turns: the start page still shows alone, and the visit goes on from it
        PreregisterInviteActivity reg = controller.recreate().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(reg.findViewById(R.id.txtDateFrom).isShown());
        assertFalse(reg.findViewById(R.id.txtVisitorName).isShown());
        assertTrue(reg.findViewById(R.id.btnBack).isShown());
        next(reg);
        visitTime(reg, R.id.txtDateTo, tomorrowAt(15));
        next(reg);
        VisitorDetailActivity detail = AppHost.follow(VisitorDetailActivity.class);
        assertTrue(AppHost.idleUntil(() -> AppHost.text(detail, R.id.txtName).equals("Turned Visitor")));
        // The unit chosen before recreation is the one the visitor is saved under.
        assertEquals("12-04", AppHost.text(detail, R.id.txtUnit));
    }
}
