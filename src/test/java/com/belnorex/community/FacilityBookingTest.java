/*
 * Robolectric tests for facility booking: the resident's booking list and detail, cancelling a
 * booking, the facility list and detail, and the booking form with its date and time pickers. They
 * also cover the service's refusals and the expired-token paths. The helpers build on each other:
 * myBookings signs in and opens the list, openBooking and facilities go on from it, and facility
 * and form start screens directly with the extras the app passes, after a sign-in. Dates are
 * counted from today in UTC, so seeded bookings such as tomorrow at 08:00 match on any day.
 * VCService.expireTokens, together with the keep-signed-in preference, decides whether a session
 * is renewed or ended.
 */
package com.belnorex.community;

import static com.belnorex.community.AppHost.awaitDialog;
import static com.belnorex.community.AppHost.follow;
import static com.belnorex.community.AppHost.idleUntil;
import static com.belnorex.community.AppHost.press;
import static com.belnorex.community.AppHost.row;
import static com.belnorex.community.AppHost.text;
import static com.belnorex.community.AppHost.visibleTexts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

import com.google.android.material.textfield.TextInputLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.LocalDate;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.Locale;

import vcservice.VCService;

@RunWith(RobolectricTestRunner.class)
public class FacilityBookingTest {

    static LocalDate day(int n) {
        // day(0) is today in UTC and day(1) is tomorrow. The booking screens are compared against
        // dates counted this way.
        return LocalDate.now(ZoneOffset.UTC).plusDays(n);
    }

    static String format(LocalDate day, String pattern) {
        // The booking list shows four-digit years, for example format(day(1), "dd MMM yyyy") gives
        // "11 Mar 2025". The invoice screens use two-digit years instead.
        return DateTimeFormatter.ofPattern(pattern, Locale.US).format(day);
    }

    static FacilityBookingListActivity myBookings() {
        // The caller must not already be signed in on another screen, because this signs in as the
        // default resident of Vista Residence, unit A-01-01.
        AppHost.signIn().findViewById(R.id.cvBooking).performClick();
        return follow(FacilityBookingListActivity.class);
    }

    static FacilityBookingDetailActivity openBooking(String rowText) {
        row(myBookings(), R.id.rvBooking, rowText).performClick();
        FacilityBookingDetailActivity detail = follow(FacilityBookingDetailActivity.class);
        // The detail fills its fields after it opens, and the status is the sign that loading has
        // finished.
        idleUntil(() -> text(detail, R.id.txtStatus).length() > 0);
        return detail;
    }

    /** My bookings > new booking > the only property and unit > the facility list. */
    static FacilityListActivity facilities() {
        // Unlike billing, a new booking goes through the property list and the unit list even for
        // this single-property resident.
        myBookings().findViewById(R.id.fabBooking).performClick();
        row(follow(PropertyListActivity.class), R.id.rvProperty, "Vista Residence").performClick();
        row(follow(UnitListActivity.class), R.id.rvUnit, "A-01-01").performClick();
        return follow(FacilityListActivity.class);
    }

    static FacilityDetailActivity facility(int id) {
        // This opens the facility screen without going through the list. The caller must have
        // signed in first. The extras are the facility id, action 2, the unit id 1001 and the unit
        // number A-01-01.
        FacilityDetailActivity detail = AppHost.launch(FacilityDetailActivity.class, new Intent()
                .putExtra("id", id).putExtra("action", 2).putExtra("uid", 1001L).putExtra("uno", "A-01-01"));
        idleUntil(() -> text(detail, R.id.txtFacilityName).length() > 0);
        return detail;
    }

    static FacilityBookingFormActivity form(int facilityId) {
        AppHost.signIn();
        // The form is reached the way a resident reaches it, through the Book button on the
        // facility's detail.
        facility(facilityId).findViewById(R.id.btnBook).performClick();
        FacilityBookingFormActivity form = follow(FacilityBookingFormActivity.class);
        // The Book button becomes enabled once the form has loaded its facility, so the test waits
        // for that before going on.
        idleUntil(() -> form.findViewById(R.id.btnBook).isEnabled());
        return form;
    }

    /** Picks a date (and for hourly facilities a time) the way the pickers hand them over; returns the taken sessions. */
    static String pick(FacilityBookingFormActivity form, LocalDate day, int hour) {
        // Clicking the date field must show the picker fragment tagged "Datepickerdialog". The
        // test waits for it and then calls onDateSet itself, as the picker would, with a null
        // view.
        form.findViewById(R.id.txtBookDate).performClick();
        idleUntil(() -> form.getSupportFragmentManager().findFragmentByTag("Datepickerdialog") != null);
        // The picker's month is zero-based, so 15 March 2025 is handed over as (2025, 2, 15).
        form.onDateSet(null, day.getYear(), day.getMonthValue() - 1, day.getDayOfMonth());
        // A day with nothing booked fills no session text, so the test waits for either the
        // session text or the empty label.
        idleUntil(() -> text(form, R.id.txtSessions).length() > 0 || form.findViewById(R.id.lblEmpty).getVisibility() == View.VISIBLE);
        // A negative hour skips the time picker. This is used for daily facilities, and to leave
        // the time out on an hourly one.
        if (hour >= 0) {
            form.findViewById(R.id.txtBookTime).performClick();
            idleUntil(() -> form.getSupportFragmentManager().findFragmentByTag("Timepickerdialog") != null);
            // onTimeSet(null, 10, 0, 0) makes the time field read "10:00 AM".
            form.onTimeSet(null, hour, 0, 0);
        }
        // The result is empty when nothing is taken on the chosen day.
        return text(form, R.id.txtSessions);
    }

    static MenuItem cancelItem(FacilityBookingDetailActivity detail) {
        // Cancel is an item in the toolbar's menu, not a button, so its visibility is read from
        // the menu.
        return ((Toolbar) detail.findViewById(R.id.toolbar)).getMenu().findItem(R.id.action_cancel);
    }

    @Test
    public void myBookingsListsTheResidentsBookingsAndOpensOne() {
        FacilityBookingListActivity list = myBookings();
        // Tomorrow at 08:00 is the approved seeded booking, which has id 6001.
        View approved = row(list, R.id.rvBooking, format(day(1), "dd MMM yyyy") + ", 08:00 AM");
        String texts = visibleTexts(list);
        assertTrue(texts, texts.contains("Tennis Court\nVista Residence | A-01-01\n" + format(day(1), "dd MMM yyyy") + ", 08:00 AM"));
        assertTrue(texts, texts.contains("Approved"));
        // A booking six days in the past, at 06:00 PM, is still listed. Function Hall appears
        // nowhere in this resident's list.
        assertTrue(texts, texts.contains(format(day(-6), "dd MMM yyyy") + ", 06:00 PM"));
        assertFalse(texts, texts.contains("Function Hall"));
        approved.performClick();
        // Clicking a row passes the booking id as an int extra named "id".
        assertEquals(6001, follow(FacilityBookingDetailActivity.class).getIntent().getIntExtra("id", 0));
    }

    @Test
    public void bookingDetailShowsTheBookingAndOpensItsFacilityAndInvites() {
        FacilityBookingDetailActivity detail = openBooking(format(day(1), "dd MMM yyyy") + ", 08:00 AM");
        assertEquals("Tennis Court", text(detail, R.id.txtFacilityName));
        assertEquals("Vista Residence", text(detail, R.id.txtPropName));
        assertEquals("A-01-01", text(detail, R.id.txtHostNo));
        // The booking id is shown zero-padded to ten digits: 6001 becomes "0000006001".
        assertEquals("0000006001", text(detail, R.id.txtBookingID));
        // The end time is one hour after the 08:00 AM start.
        assertEquals(format(day(1), "dd MMM yyyy") + ", 09:00 AM", text(detail, R.id.txtBookDateTo));
        assertEquals("Online", text(detail, R.id.txtBookType));
        assertEquals("Approved", text(detail, R.id.txtStatus));
        // An approved booking can still be cancelled, so the menu item shows.
        assertTrue(cancelItem(detail).isVisible());

        detail.findViewById(R.id.btnFacilityInfo).performClick();
        FacilityDetailActivity facility = follow(FacilityDetailActivity.class);
        idleUntil(() -> text(facility, R.id.txtFacilityName).equals("Tennis Court"));
        // A facility opened from an existing booking offers no Book button.
        assertEquals(View.GONE, facility.findViewById(R.id.btnBook).getVisibility());

        // The invite button opens a list dialog. Item 0 opens the visitor invite and item 1 opens
        // pre-registration, and the loop checks both.
        Class<?>[] screens = {InviteVisitorActivity.class, PreregisterInviteActivity.class};
        for (int which = 0; which < 2; which++) {
            detail.findViewById(R.id.btnInviteVisitor).performClick();
            ListView options = AppHost.dialog().getListView();
            // performItemClick is given a freshly built view of that row together with its
            // position and id.
            options.performItemClick(options.getAdapter().getView(which, null, options), which, which);
            // getNextStartedActivity takes the intent off Robolectric's queue, so each pass of the
            // loop sees only the intent its own click started.
            Intent invite = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            assertEquals(screens[which].getName(), invite.getComponent().getClassName());
            // The invite carries the booking id 6001, property 201 with its name, and unit 1001
            // with its number, so the invite screens need no lookup.
            assertEquals(6001, invite.getIntExtra("fbid", 0));
            assertEquals(201, invite.getIntExtra("pid", 0));
            assertEquals("Vista Residence", invite.getStringExtra("pname"));
            assertEquals(1001L, invite.getLongExtra("uid", 0));
            assertEquals("A-01-01", invite.getStringExtra("uno"));
        }
    }

    @Test
    public void cancellingAPendingBookingAsksFirstThenShowsItCancelled() {
        // This is the pending booking with id 6002, three days ahead at 10:00.
        FacilityBookingDetailActivity detail = openBooking(format(day(3), "dd MMM yyyy") + ", 10:00 AM");
        assertEquals("0000006002", text(detail, R.id.txtBookingID));
        assertEquals("Pending", text(detail, R.id.txtStatus));
        // While a booking is pending, the invite button is removed from the layout.
        assertEquals(View.GONE, detail.findViewById(R.id.btnInviteVisitor).getVisibility());
        ((Toolbar) detail.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.action_cancel, 0);
        // The test confirms twice. Answering No first must leave the status unchanged, and
        // answering Yes the second time cancels the booking.
        awaitDialog("Do you want to cancel it?");
        press(AlertDialog.BUTTON_NEGATIVE);
        assertEquals("Pending", text(detail, R.id.txtStatus));
        ((Toolbar) detail.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.action_cancel, 0);
        awaitDialog("Do you want to cancel it?");
        press(AlertDialog.BUTTON_POSITIVE);
        // The service's "Cancelled." message shows before the status and the menu update.
        awaitDialog("Cancelled.");
        assertEquals("Cancelled", text(detail, R.id.txtStatus));
        assertFalse(cancelItem(detail).isVisible());
    }

    @Test
    public void facilityListOfTheUnitTellsOpenFromClosed() {
        FacilityListActivity list = facilities();
        // The row found is not used. The lookup on the last facility only makes sure the list has
        // all its rows before their texts are read.
        row(list, R.id.rvFacility, "Reading Room");
        String texts = visibleTexts(list);
        // Each facility row reads name, description, and whether it is open or closed for booking.
        assertTrue(texts, texts.contains("Tennis Court\nFloodlit hard court next to Block A.\nOpen for booking"));
        assertTrue(texts, texts.contains("BBQ Pit\nCovered barbecue area by the pool, seats 20.\nOpen for booking"));
        assertTrue(texts, texts.contains("Gymnasium\nFitness room with cardio and weight machines.\nClosed for booking"));
        assertTrue(texts, texts.contains("Reading Room\nQuiet room with free Wi-Fi.\nClosed for booking"));
        assertFalse(texts, texts.contains("Function Hall"));
    }

    @Test
    public void facilityDetailShowsItsDataAndTheBookButton() {
        row(facilities(), R.id.rvFacility, "Tennis Court").performClick();
        FacilityDetailActivity detail = follow(FacilityDetailActivity.class);
        idleUntil(() -> text(detail, R.id.txtFacilityName).length() > 0);
        assertEquals("Vista Residence", text(detail, R.id.txtPropName));
        assertEquals("Floodlit hard court next to Block A.", text(detail, R.id.txtDescription));
        assertEquals("Ground", text(detail, R.id.txtNoOfLevel));
        assertEquals("07:00 - 22:00", text(detail, R.id.txtOperatingHrs));
        assertEquals("Razak Ali", text(detail, R.id.txtPersonInCharge));
        assertEquals("03-2201 5566", text(detail, R.id.txtPersonInChargeContact));
        // The rules appear as the text of the document's link.
        assertEquals("https://localhost/VaultCommunity/Rules/TennisCourt.pdf", text(detail, R.id.txtRules));
        // The facility photo has loaded into the image view.
        assertNotNull(((ImageView) detail.findViewById(R.id.imgFacility)).getDrawable());
        assertEquals(View.VISIBLE, detail.findViewById(R.id.btnBook).getVisibility());
    }

    @Test
    public void bookButtonOnlyWhereBookingIsOnAndNoMaintenanceAndRulesOnlyWhenGiven() {
        AppHost.signIn();
        // BBQ Pit (402) is bookable but has no rules, so its rules label is removed. Facilities
        // 403 and 404 both lose the Book button.
        FacilityDetailActivity bbq = facility(402);
        assertEquals(View.VISIBLE, bbq.findViewById(R.id.btnBook).getVisibility());
        assertEquals(View.GONE, bbq.findViewById(R.id.lblRules).getVisibility());
        assertEquals(View.GONE, facility(403).findViewById(R.id.btnBook).getVisibility());
        assertEquals(View.GONE, facility(404).findViewById(R.id.btnBook).getVisibility());
    }

    @Test
    public void bookingAnHourShowsTakenSessionsAndTheNewBookingInMyBookings() {
        // Facility 401 is the hourly tennis court at Vista Residence.
        FacilityBookingFormActivity form = form(401);
        assertEquals("Tennis Court", text(form, R.id.txtFacilityName));
        assertEquals("Vista Residence | A-01-01", text(form, R.id.txtLocation));
        // Tomorrow already holds booking 6001 at 08:00, so its session is listed as taken. The
        // test then chooses the free 10 AM slot.
        assertEquals("08:00 AM - 09:00 AM", pick(form, day(1), 10));
        assertEquals("10:00 AM", text(form, R.id.txtBookTime));
        form.findViewById(R.id.btnBook).performClick();
        awaitDialog("Your booking has been submitted.");
        press(AlertDialog.BUTTON_POSITIVE);
        // Pressing OK on the success message closes the form.
        assertTrue(form.isFinishing());

        // The list is started anew so that it loads again and includes the new tomorrow 10:00 AM
        // booking.
        FacilityBookingListActivity list = AppHost.launch(FacilityBookingListActivity.class, new Intent());
        String when = format(day(1), "dd MMM yyyy") + ", 10:00 AM";
        row(list, R.id.rvBooking, when);
        assertTrue(visibleTexts(list).contains("Tennis Court\nVista Residence | A-01-01\n" + when));
    }

    @Test
    public void takenSessionsAndDatesAreRefusedWithTheServicesMessage() {
        FacilityBookingFormActivity tennis = form(401);
        // 08:00 tomorrow is taken. The service refuses it with its own message and the form stays
        // open so another slot can be chosen.
        assertTrue(pick(tennis, day(1), 8).startsWith("08:00 AM - 09:00 AM"));
        tennis.findViewById(R.id.btnBook).performClick();
        awaitDialog("This session is already booked. Please choose another one.");
        press(AlertDialog.BUTTON_POSITIVE);
        assertFalse(tennis.isFinishing());

        // Daily: a new booking of the BBQ pit, then the same date again.
        FacilityBookingFormActivity bbq = form(402);
        // For a daily facility the time field is hidden, so pick is called with -1.
        assertEquals(View.GONE, bbq.findViewById(R.id.textBookTime).getVisibility());
        // Day 40 is free at first, so its date is not among the taken sessions. After it is
        // booked, the same date shows as taken and a second submit is refused.
        assertFalse(pick(bbq, day(40), -1).contains(format(day(40), "dd MMM yyyy")));
        bbq.findViewById(R.id.btnBook).performClick();
        awaitDialog("Your booking has been submitted.");
        press(AlertDialog.BUTTON_POSITIVE);
        bbq = form(402);
        assertTrue(pick(bbq, day(40), -1).contains(format(day(40), "dd MMM yyyy")));
        bbq.findViewById(R.id.btnBook).performClick();
        awaitDialog("This session is already booked. Please choose another one.");
    }

    @Test
    public void formWantsADateAndForHourlyATimeAndShowsWhenNothingIsTaken() {
        FacilityBookingFormActivity form = form(401);
        form.findViewById(R.id.btnBook).performClick();
        // Submitting with no date puts the error on the date field.
        assertEquals("Please choose the start date.", String.valueOf(((TextInputLayout) form.findViewById(R.id.textBookDate)).getError()));
        // Day 30 has nothing booked, so the session text stays empty and the empty label shows.
        assertEquals("", pick(form, day(30), -1));
        assertEquals(View.VISIBLE, form.findViewById(R.id.lblEmpty).getVisibility());
        form.findViewById(R.id.btnBook).performClick();
        // Once a date is set, its error clears and the error moves to the missing time, because
        // the tennis court is hourly.
        assertEquals(null, ((TextInputLayout) form.findViewById(R.id.textBookDate)).getError());
        assertNotNull(((TextInputLayout) form.findViewById(R.id.textBookTime)).getError());
    }

    @Test
    public void expiredTokenIsRenewedForListAndFormWithKeepMeSignedInElseTheSessionEnds() {
        // The list is loaded once before the token is expired, so the relaunch below tests renewal
        // and not a first load.
        FacilityBookingListActivity list = myBookings();
        row(list, R.id.rvBooking, "Tennis Court");
        // With keep-me-signed-in on, an expired token is renewed and the list loads again.
        AppHost.preferences().setBoolean(list.getString(R.string.pref_key_keep_Login), true);
        VCService.expireTokens();
        list = AppHost.launch(FacilityBookingListActivity.class, new Intent());
        row(list, R.id.rvBooking, "Tennis Court");

        VCService.expireTokens();
        // The form is started with the facility and unit extras directly. The token is expired
        // again after the form has loaded, so the session lookup done while picking a date must
        // renew it too.
        FacilityBookingFormActivity form = AppHost.launch(FacilityBookingFormActivity.class, new Intent()
                .putExtra("id", 401).putExtra("uid", 1001L).putExtra("uno", "A-01-01"));
        idleUntil(() -> form.findViewById(R.id.btnBook).isEnabled());
        VCService.expireTokens();
        assertTrue(pick(form, day(1), -1).startsWith("08:00 AM - 09:00 AM"));

        // With keep-me-signed-in off, the same expiry ends the session: a dialog says so and OK
        // leads to the login screen.
        AppHost.preferences().setBoolean(list.getString(R.string.pref_key_keep_Login), false);
        VCService.expireTokens();
        AppHost.launch(FacilityBookingListActivity.class, new Intent());
        awaitDialog("Your session has expired. Please sign in again.");
        press(AlertDialog.BUTTON_POSITIVE);
        follow(LoginActivity.class);
    }

    /** Keep me signed in, but the stored password is no longer the account's, and the token has expired. */
    static void keepSignedInWithAnOldPassword() throws Exception {
        // The wrong password is stored encrypted with DataEncription, so the renewal attempt reads
        // it as usual and the service then refuses it.
        AppHost.preferences().setBoolean(RuntimeEnvironment.getApplication().getString(R.string.pref_key_keep_Login), true);
        AppHost.preferences().setString(RuntimeEnvironment.getApplication().getString(R.string.pref_key_login_credential_pass),
                com.belnorex.community.util.DataEncription.encryptData("Old#pass1"));
        VCService.expireTokens();
    }

    static boolean noDialogShows() {
        // getShownDialogs also lists dialogs that have since been dismissed, so only those still
        // showing count.
        return org.robolectric.shadows.ShadowDialog.getShownDialogs().stream().noneMatch(android.app.Dialog::isShowing);
    }

    @Test
    public void failedBookingDetailSaysWhyKeepsFacilityInfoSafeAndAFailedRefreshEndsTheSession() throws Exception {
        AppHost.signIn();
        // Booking 6999 is unknown to the service, so loading it fails with the service's message.
        FacilityBookingDetailActivity detail = AppHost.launch(FacilityBookingDetailActivity.class, new Intent().putExtra("id", 6999));
        awaitDialog("This booking was not found.");
        press(AlertDialog.BUTTON_POSITIVE);
        assertTrue(noDialogShows());
        // Tapping facility info after the failed load must not throw, even though no booking data
        // has loaded.
        detail.findViewById(R.id.btnFacilityInfo).performClick();

        // Next, a renewal with the outdated password fails, so opening a known booking ends the
        // session.
        keepSignedInWithAnOldPassword();
        AppHost.launch(FacilityBookingDetailActivity.class, new Intent().putExtra("id", 6001));
        awaitDialog("Your session has expired. Please sign in again.");
        press(AlertDialog.BUTTON_POSITIVE);
        follow(LoginActivity.class);
    }

    @Test
    public void failedFacilityDetailSaysWhyAndAFailedRefreshEndsTheSession() throws Exception {
        AppHost.signIn();
        // Facility 405 is unknown to the service, so its detail fails with a message. The second
        // launch, after the token has expired, checks the failed renewal.
        AppHost.launch(FacilityDetailActivity.class, new Intent().putExtra("id", 405).putExtra("action", 1));
        awaitDialog("This facility was not found.");
        press(AlertDialog.BUTTON_POSITIVE);
        assertTrue(noDialogShows());

        keepSignedInWithAnOldPassword();
        AppHost.launch(FacilityDetailActivity.class, new Intent().putExtra("id", 401).putExtra("action", 1));
        awaitDialog("Your session has expired. Please sign in again.");
        press(AlertDialog.BUTTON_POSITIVE);
        follow(LoginActivity.class);
    }

    @Test
    public void aRecycledFacilityRowWithoutPhotoShowsNoEarlierPhoto() {
        FacilityListActivity list = facilities();
        row(list, R.id.rvFacility, "BBQ Pit");
        androidx.recyclerview.widget.RecyclerView rv = list.findViewById(R.id.rvFacility);
        // The adapter is driven by hand with one holder to reproduce recycling. Row 0, the tennis
        // court, has a photo.
        com.belnorex.community.util.adapter.FacilityAdapter adapter = (com.belnorex.community.util.adapter.FacilityAdapter) rv.getAdapter();
        com.belnorex.community.util.adapter.FacilityAdapter.ViewHolder holder = adapter.onCreateViewHolder(rv, 0);
        adapter.onBindViewHolder(holder, 0);
        assertNotNull(holder.imgPhoto.getDrawable());
        // When the same holder is rebound to row 1, BBQ Pit without a photo, the image must be
        // cleared rather than keep the tennis court's photo.
        adapter.onBindViewHolder(holder, 1);
        assertEquals("BBQ Pit", holder.txtFacilityName.getText().toString());
        assertEquals(null, holder.imgPhoto.getDrawable());
    }
}
