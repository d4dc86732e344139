/*
 * Robolectric tests of the home screen: the dashboard cards, the SOS alarm, the inbox, history and
 * profile tabs, launches that open a notification, and token renewal. Helpers lay out the
 * RecyclerViews by hand at 480 px wide so their rows can be counted and read. Other helpers fire
 * the pull-to-refresh listener through reflection and scroll the inbox to its end so the next page
 * loads. Hooks on VCService expire tokens or fail one call, so the renewal and error paths can be
 * checked.
 */
package com.belnorex.community;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;

import android.os.Looper;

import java.lang.reflect.Field;

import vcservice.VCService;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.tabs.TabLayout;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class HomeTabsTest {

    private static String string(int resId) {
        return RuntimeEnvironment.getApplication().getString(resId);
    }

    /** True when no loading dialog (a dialog without a message) still shows. */
    private static boolean loadingClosed() {
        // A loading dialog is recognised as an AlertDialog with no message. Message dialogs, such
        // as the session-expired one, are allowed to still show.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.isShowing() && d instanceof AlertDialog && (AppHost.dialogMessage((AlertDialog) d) == null || AppHost.dialogMessage((AlertDialog) d).isEmpty())) {
                return false;
            }
        }
        return true;
    }

    @Test
    public void dashboardLoadsNameAndTheSinglePropertysIds() {
        // signIn returns the home screen, whose dashboard shows the resident's name once it has
        // loaded.
        HomeActivity home = AppHost.signIn();
        assertEquals("Aina Rahman", AppHost.text(home, R.id.lblName));
        assertTrue(loadingClosed());
        home.findViewById(R.id.cvBilling).performClick();
        // With a single property, billing goes straight to the invoice list and passes property
        // 201 and unit 1001.
        Intent billing = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(InvoiceListActivity.class.getName(), billing.getComponent().getClassName());
        assertEquals(201, billing.getIntExtra("pid", 0));
        assertEquals(1001L, billing.getLongExtra("uid", 0));
    }

    @Test
    public void residentWithoutPropertyGetsDashboardAndEmptyPropertyAnswers() {
        HomeActivity home = AppHost.signIn("resident4@example.com", "Empty#44");
        assertEquals("Kevin Ong", AppHost.text(home, R.id.lblName));
        assertTrue(loadingClosed());
        // Each of these four cards must answer with the empty-property dialog. Each dialog is
        // closed before the next card is tapped.
        for (int card : new int[]{R.id.cvInvite, R.id.cvPreregister, R.id.cvReregister, R.id.cvBooking}) {
            home.findViewById(card).performClick();
            AppHost.awaitDialog(string(R.string.dialog_empty_property));
            AppHost.press(AlertDialog.BUTTON_POSITIVE);
        }
        home.findViewById(R.id.cvBilling).performClick();
        Intent billing = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // Billing instead opens the property list with action 4.
        assertEquals(PropertyListActivity.class.getName(), billing.getComponent().getClassName());
        assertEquals(4, billing.getIntExtra("action", 0));
        home.findViewById(R.id.cvSOS).performClick();
        // The first press confirms the SOS prompt. The service's reason why no alarm was sent
        // follows.
        AppHost.press(AlertDialog.BUTTON_POSITIVE);
        AppHost.awaitDialog("No property is linked to your account, so the alarm could not be sent.");
    }

    @Test
    public void sosIsSentOnConfirmAndTheServicesMessageShows() {
        HomeActivity home = AppHost.signIn();
        home.findViewById(R.id.cvSOS).performClick();
        AppHost.awaitDialog(string(R.string.home_dashboard_dialog_confirm_send_sos));
        AppHost.press(AlertDialog.BUTTON_POSITIVE);
        // The service's reply names the property and unit that the alarm went to.
        AppHost.awaitDialog("Your alarm has been sent to the security team of Vista Residence, unit A-01-01.");
    }

    @Test
    public void sosAfterTheHomeScreenRefreshedTheTokenIsSentWithTheNewOne() {
        // Keep-me-signed-in is on, so coming back to the screen renews the expired token instead
        // of ending the session.
        AppHost.preferences().setBoolean(string(R.string.pref_key_keep_Login), true);
        HomeActivity home = AppHost.signIn();
        String old = AppHost.pref(R.string.pref_key_login_AuthToken);
        VCService.expireTokens();
        AppHost.returnTo(home);
        // The stored token must change, which shows that the renewal ran.
        assertTrue(AppHost.idleUntil(() -> !old.equals(AppHost.pref(R.string.pref_key_login_AuthToken))));
        // The wait ensures that the later press hits the SOS confirmation and not the loading
        // dialog.
        assertTrue("the loading dialog closes", AppHost.idleUntil(() -> AppHost.dialog() == null));
        home.findViewById(R.id.cvSOS).performClick();
        AppHost.press(AlertDialog.BUTTON_POSITIVE);
        AppHost.awaitDialog("Your alarm has been sent to the security team of Vista Residence, unit A-01-01.");
    }

    private static HomeActivity tab(HomeActivity home, int item) {
        ((BottomNavigationView) home.findViewById(R.id.bottomnavigation)).setSelectedItemId(item);
        // Idling the main looper lets the tab's fragment switch run before the caller reads its
        // views.
        shadowOf(Looper.getMainLooper()).idle();
        return home;
    }

    /** The rows that the list lays out. */
    private static int rows(HomeActivity home, int rvId) {
        // split with limit -1 keeps the trailing empty part. "a\nb\n" splits into 3 parts, giving
        // 2 rows, and "" splits into 1 part, giving 0 rows.
        return rowTexts(home, rvId).split("\n", -1).length - 1;
    }

    /** The first text of each row, one a line. */
    private static String rowTexts(HomeActivity home, int rvId) {
        RecyclerView rv = home.findViewById(rvId);
        // A fixed 480 px width and an unspecified height let the list lay out every row, not just
        // a screenful, so getChildCount matches the number of items.
        rv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        rv.layout(0, 0, 480, rv.getMeasuredHeight());
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < rv.getChildCount(); i++) {
            out.append(firstText(rv.getChildAt(i))).append('\n');
        }
        return out.toString();
    }

    /**
     * The search is depth-first and returns the first TextView's text it meets, or null when a row
     * has no TextView.
     */
    private static CharSequence firstText(View v) {
        if (v instanceof TextView) return ((TextView) v).getText();
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            CharSequence text = firstText(((ViewGroup) v).getChildAt(i));
            if (text != null) return text;
        }
        return null;
    }

    /** Scrolls the tab's NestedScrollView to its very end, as the user does to load the next page. */
    private static void scrollToEnd(HomeActivity home, int nsvId) {
        NestedScrollView nsv = home.findViewById(nsvId);
        nsv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        nsv.layout(0, 0, 480, 800);
        // Subtracting the 800 px viewport from the content height gives the last scroll position.
        // For example, 2000 - 800 = 1200.
        nsv.scrollTo(0, nsv.getChildAt(0).getMeasuredHeight() - nsv.getMeasuredHeight());
    }

    /** The home screen, started with the token that signing in stored, and its controller (for leaving and coming back). */
    private static ActivityController<HomeActivity> home(String email, String password) {
        AppHost.signIn(email, password);
        // A second home screen is built through a controller, so tests can recreate it or pause
        // and resume it. It starts from the token that signIn stored.
        ActivityController<HomeActivity> c = Robolectric.buildActivity(HomeActivity.class).setup();
        AppHost.idleUntil(() -> AppHost.text(c.get(), R.id.lblName).length() > 0);
        return c;
    }

    private static void swipeDown(HomeActivity home, int srId) throws Exception {
        // SwipeRefreshLayout has no public way to fire its listener, so the private field is read
        // directly. This depends on the library keeping that field name.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(home.findViewById(srId))).onRefresh();
    }

    @Test
    public void inboxPagesOnScrollingToTheEndAndReloadsOnPull() throws Exception {
        HomeActivity home = tab(AppHost.signIn(), R.id.action_inbox);
        // The first inbox page holds 10 rows, and scrolling to the end adds the last 2, giving 12.
        assertTrue(AppHost.idleUntil(() -> rows(home, R.id.rvInbox) == 10));
        assertTrue(rowTexts(home, R.id.rvInbox).startsWith("Visitor request: Lim Wei Jie\n"));
        scrollToEnd(home, R.id.nsvInbox);
        assertTrue(AppHost.idleUntil(() -> rows(home, R.id.rvInbox) == 12));
        String texts = rowTexts(home, R.id.rvInbox);
        assertTrue(texts, texts.endsWith("Invoice paid\nWater supply interruption\n"));
        // Pulling down reloads from the first page: the load-more sign shows and the list drops
        // back to 10 rows.
        swipeDown(home, R.id.srInbox);
        View loadMore = home.findViewById(R.id.home_inbox_root).findViewById(R.id.pbLoadMore);
        assertEquals(View.VISIBLE, loadMore.getVisibility());
        assertTrue(AppHost.idleUntil(() -> rows(home, R.id.rvInbox) == 10));
        scrollToEnd(home, R.id.nsvInbox);
        assertTrue(AppHost.idleUntil(() -> rows(home, R.id.rvInbox) == 12));
        // Past the last page the service answers NoRecordFound: the list stays and the load-more sign goes.
        scrollToEnd(home, R.id.nsvInbox);
        assertTrue(AppHost.idleUntil(() -> loadMore.getVisibility() == View.GONE));
        assertEquals(12, rows(home, R.id.rvInbox));
    }

    @Test
    public void inboxRowOpensTheNotificationAndItsRespondButtonTheVisitor() {
        // The screen is built through the controller so that it can be stopped and restarted after
        // the visitor is opened.
        ActivityController<HomeActivity> c = home(AppHost.EMAIL, AppHost.PASSWORD);
        HomeActivity home = tab(c.get(), R.id.action_inbox);
        assertTrue(AppHost.idleUntil(() -> rows(home, R.id.rvInbox) == 10));
        // Laying out the list makes its first child exist before the click.
        rowTexts(home, R.id.rvInbox);
        ((RecyclerView) home.findViewById(R.id.rvInbox)).getChildAt(0).performClick();
        InboxDetailActivity detail = AppHost.follow(InboxDetailActivity.class);
        assertTrue(AppHost.idleUntil(() -> AppHost.text(detail, R.id.lblTitle).equals("Visitor request: Lim Wei Jie")));
        assertEquals("Vista Residence", AppHost.text(detail, R.id.lblPropName));
        assertEquals("Lim Wei Jie would like to visit you tomorrow from 10am to 6pm.", AppHost.text(detail, R.id.lblContent));
        detail.findViewById(R.id.btnRespond).performClick();
        VisitorDetailActivity visitor = AppHost.follow(VisitorDetailActivity.class);
        assertTrue(AppHost.idleUntil(() -> AppHost.text(visitor, R.id.txtName).equals("Lim Wei Jie")));
        // Back on the home screen the inbox shows the first page once, not twice.
        c.pause().stop().restart().start().resume();
        assertTrue(AppHost.idleUntil(() -> rows(home, R.id.rvInbox) == 10));
        // This wait gives any repeated first page time to arrive. Its result is ignored because
        // the count must stay at 10.
        AppHost.idleUntil(() -> rows(home, R.id.rvInbox) > 10);
        assertEquals(10, rows(home, R.id.rvInbox));
    }

    private static InboxDetailActivity notification(int id) {
        // The notification is opened by its id. The method waits until the content is filled.
        InboxDetailActivity detail = AppHost.launch(InboxDetailActivity.class, new Intent().putExtra("id", id));
        assertTrue(AppHost.idleUntil(() -> AppHost.text(detail, R.id.lblContent).length() > 0));
        return detail;
    }

    @Test
    public void respondOpensTheBookingOrInvoiceThatTheNotificationNames() {
        AppHost.signIn();
        // Notification 7011 names booking 6002, which is passed as an int extra. Notification 7010
        // names invoice 3001, which is passed as a long extra.
        InboxDetailActivity booking = notification(7011);
        assertEquals(string(R.string.btn_booking_respond), AppHost.text(booking, R.id.btnRespond));
        booking.findViewById(R.id.btnRespond).performClick();
        assertEquals(6002, AppHost.follow(FacilityBookingDetailActivity.class).getIntent().getIntExtra("id", 0));
        InboxDetailActivity invoice = notification(7010);
        assertEquals(string(R.string.btn_invoice_respond), AppHost.text(invoice, R.id.btnRespond));
        invoice.findViewById(R.id.btnRespond).performClick();
        assertEquals(3001L, AppHost.follow(InvoiceDetailActivity.class).getIntent().getLongExtra("id", 0));
        InboxDetailActivity announcement = notification(7007);
        assertEquals(string(R.string.label_sender_super_admin), AppHost.text(announcement, R.id.lblSender));
        // The announcement comes from a super admin and offers no Respond button.
        assertFalse(announcement.findViewById(R.id.btnRespond).isShown());
    }

    @Test
    public void launchWithNotIdAndAStoredTokenOpensThatNotification() {
        AppHost.signIn();
        // The notification id reaches the launcher as the string extra "NotID". With a stored
        // token, the launcher goes to the home screen and then to that notification.
        AppHost.launch(LauncherScreenActivity.class, new Intent(Intent.ACTION_MAIN).putExtra("NotID", "7008"));
        AppHost.follow(HomeActivity.class);
        InboxDetailActivity detail = AppHost.follow(InboxDetailActivity.class);
        assertTrue(AppHost.idleUntil(() -> AppHost.text(detail, R.id.lblTitle).equals("Booking approved")));
    }

    @Test
    public void launchWithNotIdAndAnExpiredSessionOpensThatNotificationAfterSignIn() {
        AppHost.signIn();
        // With keep-me-signed-in off and the token expired, the launcher must ask for sign-in
        // before it opens the notification.
        AppHost.preferences().setBoolean(string(R.string.pref_key_keep_Login), false);
        VCService.expireTokens();
        launchSignInAndOpen("7003", "Swimming pool maintenance");
    }

    @Test
    public void launchWithNotIdWhenSignedOutOpensThatNotificationAfterSignIn() {
        launchSignInAndOpen("7008", "Booking approved");
    }

    private static void launchSignInAndOpen(String notId, String title) {
        AppHost.launch(LauncherScreenActivity.class, new Intent(Intent.ACTION_MAIN).putExtra("NotID", notId));
        LoginActivity login = AppHost.follow(LoginActivity.class);
        // The notification id must survive the sign-in, so the home screen still opens it
        // afterwards.
        AppHost.type(login, R.id.txtEmail, AppHost.EMAIL);
        AppHost.type(login, R.id.txtPassword, AppHost.PASSWORD);
        login.findViewById(R.id.btnLogin).performClick();
        AppHost.follow(HomeActivity.class);
        InboxDetailActivity detail = AppHost.follow(InboxDetailActivity.class);
        assertTrue(AppHost.idleUntil(() -> AppHost.text(detail, R.id.lblTitle).equals(title)));
    }

    private static void tapRow(HomeActivity home, int rvId, String firstText) {
        RecyclerView rv = home.findViewById(rvId);
        // First the test waits until a row with that first text is laid out. Then it clicks every
        // child whose first text matches.
        assertTrue(AppHost.idleUntil(() -> rowTexts(home, rvId).contains(firstText + "\n")));
        for (int i = 0; i < rv.getChildCount(); i++) {
            if (firstText.contentEquals(firstText(rv.getChildAt(i)))) rv.getChildAt(i).performClick();
        }
    }

    @Test
    public void historyListsInvitedAndPreregisteredVisitorsAndARowOpensTheVisitor() {
        HomeActivity home = tab(AppHost.signIn(), R.id.action_history);
        assertTrue(AppHost.idleUntil(() -> rowTexts(home, R.id.rvInviteHistory).contains("Lim Wei Jie\nNurul Huda\nJohn Smith\n")));
        ((TabLayout) home.findViewById(R.id.tabLayout)).getTabAt(1).select();
        // The preregister tab lists only pre-registered visitors, not invited ones.
        assertTrue(AppHost.idleUntil(() -> rowTexts(home, R.id.rvPreregisterHistory).contains("Ahmad Zaki\nGrace Lee\n")));
        assertFalse(rowTexts(home, R.id.rvPreregisterHistory).contains("Lim Wei Jie"));
        tapRow(home, R.id.rvPreregisterHistory, "Grace Lee");
        VisitorDetailActivity visitor = AppHost.follow(VisitorDetailActivity.class);
        // The row's visitor id 5004 is carried into the detail's visId field.
        assertEquals(5004L, visitor.visId.longValue());
        assertTrue(AppHost.idleUntil(() -> AppHost.text(visitor, R.id.txtName).equals("Grace Lee")));
    }

    @Test
    public void historyTabListsAfterTheHomeScreenIsRecreated() {
        ActivityController<HomeActivity> c = home(AppHost.EMAIL, AppHost.PASSWORD);
        c.recreate();
        HomeActivity home = tab(c.get(), R.id.action_history);
        // After recreation, the history tab's fragment is looked up by its tag "3". The test waits
        // until its list shows on screen with the expected name.
        View history = home.getSupportFragmentManager().findFragmentByTag("3").getView();
        assertTrue(AppHost.idleUntil(() -> AppHost.visibleTexts(home).contains("Lim Wei Jie") && history.findViewById(R.id.rvInviteHistory).isShown()));
    }

    @Test
    public void profileMenuAfterThePropertyCountFailedOpensThePropertyList() {
        AppHost.signIn();
        // faultOnce makes the next GetTotalPropertyCount call fail. The profile's first row must
        // still open the property list, with action 1.
        VCService.faultOnce = "GetTotalPropertyCount";
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        assertTrue(AppHost.idleUntil(HomeTabsTest::loadingClosed));
        tab(home, R.id.action_profile);
        rowTexts(home, R.id.rvProfile);
        ((RecyclerView) home.findViewById(R.id.rvProfile)).getChildAt(0).performClick();
        assertEquals(1, AppHost.follow(PropertyListActivity.class).getIntent().getIntExtra("action", 0));
    }

    @Test
    public void aRefusedTokenRefreshEndsTheSession() throws Exception {
        AppHost.preferences().setBoolean(string(R.string.pref_key_keep_Login), true);
        AppHost.signIn();
        // The password was changed elsewhere, so the stored one no longer signs in.
        AppHost.preferences().setString(string(R.string.pref_key_login_credential_pass), com.belnorex.community.util.DataEncription.encryptData("Passw0rd?"));
        VCService.expireTokens();
        // A new home screen tries to renew the token and is refused. It must close its loading
        // dialog and show the session-expired message, and OK leads to login.
        Robolectric.buildActivity(HomeActivity.class).setup();
        AppHost.awaitDialog(string(R.string.dialog_session_expired));
        assertTrue(loadingClosed());
        AppHost.press(AlertDialog.BUTTON_POSITIVE);
        AppHost.follow(LoginActivity.class);
    }

    @Test
    public void aTokenEndingWithinTheHomeChainIsRefreshedAndTheChainCompletes() {
        AppHost.preferences().setBoolean(string(R.string.pref_key_keep_Login), true);
        HomeActivity home = AppHost.signIn();
        String old = AppHost.pref(R.string.pref_key_login_AuthToken);
        // The token expires right after the property count call, in the middle of the home
        // screen's chain of calls. The chain must renew it, finish, and close the loading dialog.
        VCService.expireTokensAfter = "GetTotalPropertyCount";
        AppHost.returnTo(home);
        assertTrue(AppHost.idleUntil(() -> !old.equals(AppHost.pref(R.string.pref_key_login_AuthToken))));
        assertTrue("the loading dialog closes", AppHost.idleUntil(HomeTabsTest::loadingClosed));
    }

    @Test
    public void inboxWithoutNotificationsStopsLoadingAndAPullEnds() throws Exception {
        // This resident has no notifications. The loading spinner must still be removed.
        HomeActivity home = tab(AppHost.signIn("resident3@example.com", "Change#33"), R.id.action_inbox);
        View loading = home.findViewById(R.id.home_inbox_root).findViewById(R.id.pbLoading);
        assertTrue(AppHost.idleUntil(() -> loading.getVisibility() == View.GONE));
        SwipeRefreshLayout pull = home.findViewById(R.id.srInbox);
        // Refreshing is set by hand as a pull would set it. After the listener runs, it must be
        // switched off.
        pull.setRefreshing(true);
        swipeDown(home, R.id.srInbox);
        assertTrue(AppHost.idleUntil(() -> !pull.isRefreshing()));
    }
}
