/*
 * Exercises the visitor detail screen: loading a visitor by id, the toolbar actions shown for each
 * invitation state, sharing and repeating, accepting, rejecting and cancelling. It also covers the
 * failure paths for a missing record, an invitation changed elsewhere, an expired token and a
 * session that cannot be renewed. visitor launches the screen and waits until the name is filled
 * and no loading dialog remains, so every check reads a settled screen. actions reduces the
 * visible toolbar items to a short letter code, and sharedText and qrLink rebuild the expected
 * share message. addVisitor creates accepted invitations straight through the service, which gives
 * the cancel checks invitations of their own.
 */
package com.belnorex.community;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.Menu;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

import com.belnorex.community.request.WSOutput;
import com.belnorex.community.request.WSRequest;
import com.belnorex.community.util.DataEncription;
import com.google.android.material.imageview.ShapeableImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class VisitorDetailTest {

    /**
     * Expectations are taken from the app's own string resources, so they follow its texts.
     */
    private static String string(int resId) {
        return RuntimeEnvironment.getApplication().getString(resId);
    }

    /** The visitor's screen, after its chain (GetFace, GetHistoryDetail, GetAccessMethod) has closed the loading dialog. */
    private static VisitorDetailActivity visitor(long id) {
        VisitorDetailActivity detail = AppHost.launch(VisitorDetailActivity.class, new Intent().putExtra("id", id));
        // The screen loads through several service calls, so a filled name alone does not mean the
        // loading dialog has gone; both conditions are waited for.
        assertTrue(AppHost.idleUntil(() -> AppHost.text(detail, R.id.txtName).length() > 0 && loadingClosed()));
        return detail;
    }

    private static boolean loadingClosed() {
        // A showing AlertDialog with no message counts as the loading dialog, and any such dialog
        // means loading is still under way. Dialogs that carry a message, such as results or
        // errors, do not count: with only "This visitor was not found." showing, this returns
        // true.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.isShowing() && d instanceof AlertDialog && (AppHost.dialogMessage((AlertDialog) d) == null || AppHost.dialogMessage((AlertDialog) d).isEmpty())) {
                return false;
            }
        }
        return true;
    }

    /** The ids of the visible actions: s share, a accept, c cancel or reject. */
    private static String actions(VisitorDetailActivity detail) {
        // Letters are appended in the fixed order s, a, c, so an accepted invitation reads "sc", a
        // pending one "ac", and one that has ended "".
        Menu menu = ((Toolbar) detail.findViewById(R.id.toolbar)).getMenu();
        return (menu.findItem(R.id.action_share).isVisible() ? "s" : "") + (menu.findItem(R.id.action_accept).isVisible() ? "a" : "")
                + (menu.findItem(R.id.action_cancel).isVisible() ? "c" : "");
    }

    /** Confirms the dialog with the given message. */
    private static void confirm(int messageResId) {
        AppHost.awaitDialog(string(messageResId));
        AppHost.press(AlertDialog.BUTTON_POSITIVE);
    }

    private static String sharedText() {
        // The share action starts a chooser that wraps an ACTION_SEND intent.
        // getNextStartedActivity takes the next queued start, so this must run right after the
        // share is triggered.
        Intent chooser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        return send.getStringExtra(Intent.EXTRA_TEXT);
    }

    private static String qrLink(String plain) throws Exception {
        // The expected link ends with the encrypted payload, with each + written as %2B so it
        // survives in the query string. For visitor 5003 the plain payload is "5003|".
        return string(R.string.web_server_domain) + "/VaultCommunity/Account/Mobile_User/New_Design/VisitorQrcode.aspx?param="
                + DataEncription.encryptData(plain).replace("+", "%2B");
    }

    @Test
    public void detailShowsFaceDataAndSharesWithTheAccessMethodsOrRepeats() throws Exception {
        AppHost.signIn();
        VisitorDetailActivity detail = visitor(5003);
        assertEquals("Ahmad Zaki", AppHost.text(detail, R.id.txtName));
        assertEquals("850505-10-1234", AppHost.text(detail, R.id.txtICPassport));
        assertEquals("BKL 88", AppHost.text(detail, R.id.txtVehicleNo));
        assertEquals("Vista Residence", AppHost.text(detail, R.id.txtVenue));
        assertEquals("A-01-01", AppHost.text(detail, R.id.txtUnit));
        assertEquals("Contractor", AppHost.text(detail, R.id.txtVisitPurpose));
        assertEquals("0000005003", AppHost.text(detail, R.id.txtVisitorNo));
        assertNotNull(((ShapeableImageView) detail.findViewById(R.id.imgFace)).getDrawable());
        // An accepted invitation that has not ended offers share and cancel but not accept.
        assertEquals("sc", actions(detail));
        // On an accepted invitation the cancel item carries the cancel-invite title.
        assertEquals(string(R.string.nav_top_action_cancel_invite_detail), ((Toolbar) detail.findViewById(R.id.toolbar)).getMenu().findItem(R.id.action_cancel).getTitle());

        shadowOf(detail).clickMenuItem(R.id.action_share);
        String text = sharedText();
        // The share text holds visitor and vehicle number, both the face and plate links, and ends
        // with the QR link.
        assertTrue(text, text.contains("Visitor no.: 0000005003\nVehicle no.: BKL 88"));
        assertTrue(text, text.contains(string(R.string.share_preregister_content_link_face)));
        assertTrue(text, text.contains(string(R.string.share_preregister_content_link_lpr)));
        assertTrue(text, text.endsWith(qrLink("5003|")));

        // Repeat starts the re-registration screen with the same visitor id.
        shadowOf(detail).clickMenuItem(R.id.action_repeat);
        Intent repeat = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(ReRegisterActivity.class.getName(), repeat.getComponent().getClassName());
        assertEquals(5003L, repeat.getLongExtra("id", 0));
    }

    @Test
    public void acceptIsConfirmedThenOffersSharingAndTheServiceReportsItAccepted() throws Exception {
        AppHost.signIn("resident2@example.com", "Secret#22");
        VisitorDetailActivity detail = visitor(5007);
        // A pending invitation offers accept and cancel but no share.
        assertEquals("ac", actions(detail));
        detail.findViewById(R.id.btnAccept).performClick();
        // Accepting asks first and then reports success, after which the share chooser opens by
        // itself.
        confirm(R.string.dialog_confirm_accept);
        confirm(R.string.dialog_accepted);
        String text = sharedText();
        // This share text has no face link, so the plate text is followed directly by the
        // formatted QR line.
        assertFalse(text, text.contains(string(R.string.share_preregister_content_link_face)));
        assertTrue(text, text.contains(string(R.string.share_preregister_content_link_lpr) + String.format(string(R.string.share_preregister_content_link_qr), qrLink("5007|"))));
        // A fresh load shows the service now reports the invitation as accepted.
        assertEquals("sc", actions(visitor(5007)));
    }

    /** Adds a pre-registered visitor of resident1 (accepted when added) for tomorrow, and returns its id. */
    private static long addVisitor(String name) {
        // A one-element array lets the lambda hand back the id. null means no callback yet, and -1
        // means the call did not succeed.
        Long[] id = new Long[1];
        // The listener is stored in WSRequest's static listener field (read with get(null) below),
        // so the AddVisitor request that follows reports to it.
        new WSRequest().setOnCallbackListener(output -> id[0] = output != null && output.ReturnCode == WSOutput.Code.Success.getCode()
                ? Long.valueOf(output.ReturnData.toString()) : -1L);
        // Start is one day ahead in epoch seconds (86400), and the visit lasts 3600 seconds.
        long start = System.currentTimeMillis() / 1000 + 86400;
        new WSRequest.AddVisitor(RuntimeEnvironment.getApplication(), AppHost.pref(R.string.pref_key_login_AuthToken), 201, 1001L, -1,
                start, start + 3600, 901, "", name, "", "0120000000", "", "Malaysia").execute();
        // The id is read only after the callback has set it.
        assertTrue(AppHost.idleUntil(() -> id[0] != null));
        return id[0];
    }

    @Test
    public void rejectAndCancelAreConfirmedAndEndTheInvitationAsTheServiceThenReports() {
        AppHost.signIn("resident2@example.com", "Secret#22");
        VisitorDetailActivity pending = visitor(5008);
        // On a pending invitation the cancel item rejects it, with the reject confirmation and
        // result texts.
        shadowOf(pending).clickMenuItem(R.id.action_cancel);
        confirm(R.string.dialog_confirm_reject);
        AppHost.awaitDialog(string(R.string.dialog_rejected));
        assertTrue(loadingClosed());
        // Once the result shows, loading has closed and the open screen hides every action without
        // a reload; a fresh load then agrees.
        assertEquals("", actions(pending));
        assertEquals("", actions(visitor(5008)));

        AppHost.signIn();
        long id = addVisitor("Cancel Me");
        VisitorDetailActivity accepted = visitor(id);
        assertEquals("sc", actions(accepted));
        shadowOf(accepted).clickMenuItem(R.id.action_cancel);
        confirm(R.string.dialog_confirm_cancel);
        AppHost.awaitDialog(string(R.string.dialog_cancelled));
        assertTrue(loadingClosed());
        assertEquals("", actions(visitor(id)));
        // An accepted visit that has ended offers nothing.
        assertEquals("", actions(visitor(5004)));
    }

    @Test
    public void aFailedLoadOrChangeShowsTheServerMessageAndAnExpiredTokenIsRefreshedOrEndsTheSession() throws Exception {
        AppHost.signIn();
        // Keep-login is switched on for the token steps further down.
        AppHost.preferences().setBoolean(string(R.string.pref_key_keep_Login), true);
        // An unknown id ends in the server's message with no loading dialog left open.
        AppHost.launch(VisitorDetailActivity.class, new Intent().putExtra("id", 9999L));
        AppHost.awaitDialog("This visitor was not found.");
        assertTrue(loadingClosed());

        // Cancelled elsewhere while this screen still offers it
        long id = addVisitor("Cancelled Elsewhere");
        VisitorDetailActivity detail = visitor(id);
        // The static listener field holds whatever listener the screen installed. It is saved,
        // replaced by a callback for the direct status change, and then restored, so the screen
        // receives its own later results again.
        java.lang.reflect.Field listener = WSRequest.class.getDeclaredField("listener");
        listener.setAccessible(true);
        Object screen = listener.get(null);
        Boolean[] done = new Boolean[1];
        new WSRequest().setOnCallbackListener(output -> done[0] = true);
        // The status change goes straight to the service, so the open screen still offers cancel
        // on an invitation that has already changed.
        new WSRequest.UpdateInviteStatus(detail, AppHost.pref(R.string.pref_key_login_AuthToken), id, 3).execute();
        assertTrue(AppHost.idleUntil(() -> done[0] != null));
        listener.set(null, screen);
        shadowOf(detail).clickMenuItem(R.id.action_cancel);
        confirm(R.string.dialog_confirm_cancel);
        // The service refuses the cancel, and its message is shown.
        AppHost.awaitDialog("This invitation can no longer be changed.");
        assertTrue(loadingClosed());

        // An expired token is refreshed, the screen reloads and the host cancels again
        VisitorDetailActivity kept = visitor(addVisitor("Token Ran Out"));
        // expireTokens invalidates the current token. The cancel then leads to a new token and a
        // reload, and the wait ends when the stored token differs and loading has closed.
        String expired = AppHost.pref(R.string.pref_key_login_AuthToken);
        vcservice.VCService.expireTokens();
        shadowOf(kept).clickMenuItem(R.id.action_cancel);
        confirm(R.string.dialog_confirm_cancel);
        assertTrue(AppHost.idleUntil(() -> !expired.equals(AppHost.pref(R.string.pref_key_login_AuthToken)) && loadingClosed()));
        // The first cancel did not complete, so it is asked for and confirmed again, this time
        // with success.
        shadowOf(kept).clickMenuItem(R.id.action_cancel);
        confirm(R.string.dialog_confirm_cancel);
        AppHost.awaitDialog(string(R.string.dialog_cancelled));

        // The stored password no longer signs in: the session ends
        AppHost.preferences().setString(string(R.string.pref_key_login_credential_pass), DataEncription.encryptData("Old#pass1"));
        vcservice.VCService.expireTokens();
        VisitorDetailActivity ended = AppHost.launch(VisitorDetailActivity.class, new Intent().putExtra("id", 5003L));
        // The load ends in the session-expired dialog, and confirming it leaves the screen
        // finishing.
        confirm(R.string.dialog_session_expired);
        assertTrue(loadingClosed());
        assertTrue(ended.isFinishing());
    }
}
