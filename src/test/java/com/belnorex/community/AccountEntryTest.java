/*
 * Robolectric tests of the ways into and out of an account. They cover launcher routing by token
 * state, sign-out on an expired token, the agreement links and web page errors, forgotten-password
 * checks, exit confirmation and the About screen. Screens are driven through AppHost, which starts
 * the activities the app asks for and idles the main looper until the web service's replies
 * arrive. VCService.expireTokens makes the service reject the current tokens. Tests build on the
 * preferences left by earlier steps, so the order of steps inside each test matters.
 */
package com.belnorex.community;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.belnorex.community.util.DataEncription;
import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.textfield.TextInputLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.util.Calendar;
import java.util.Map;

import vcservice.VCService;

@RunWith(RobolectricTestRunner.class)
public class AccountEntryTest {

    /**
     * Three launches in sequence: with no token the launcher opens login. After sign-in it opens
     * home and keeps the same token. After expiry it stores a different token and still opens
     * home, where the name label then fills.
     */
    @Test
    public void launchOpensLoginWithoutTokenHomeWithValidOneAndRefreshesAnExpiredOne() {
        launch();
        AppHost.follow(LoginActivity.class);

        AppHost.signIn();
        String token = AppHost.pref(R.string.pref_key_login_AuthToken);
        launch();
        AppHost.follow(HomeActivity.class);
        assertEquals(token, AppHost.pref(R.string.pref_key_login_AuthToken));

        VCService.expireTokens();
        launch();
        HomeActivity home = AppHost.follow(HomeActivity.class);
        assertNotEquals(token, AppHost.pref(R.string.pref_key_login_AuthToken));
        // The refreshed token is good: the dashboard loads with it
        assertTrue(AppHost.idleUntil(() -> AppHost.text(home, R.id.lblName).equals("Aina Rahman")));
    }

    /**
     * First case: keep-login is false, so an expired token sends the user to login with the token
     * and stored password cleared. Second case: keep-login is true, but the stored password no
     * longer signs in, so login opens again with the token and credential id cleared.
     */
    @Test
    public void expiredTokenSignsOutWithoutKeepMeSignedInOrWhenTheRefreshFails() throws Exception {
        AppHost.signIn();
        AppHost.preferences().setBoolean(RuntimeEnvironment.getApplication().getString(R.string.pref_key_keep_Login), false);
        VCService.expireTokens();
        launch();
        AppHost.follow(LoginActivity.class);
        assertEquals("", AppHost.pref(R.string.pref_key_login_AuthToken));
        assertEquals("", AppHost.pref(R.string.pref_key_login_credential_pass));

        // Keep me signed in, but the stored password is no longer the account's
        AppHost.signIn();
        AppHost.preferences().setBoolean(RuntimeEnvironment.getApplication().getString(R.string.pref_key_keep_Login), true);
        // Stores the Base64 ciphertext of another password; decryptData would turn this value back
        // into "Old#pass1".
        AppHost.preferences().setString(RuntimeEnvironment.getApplication().getString(R.string.pref_key_login_credential_pass), DataEncription.encryptData("Old#pass1"));
        VCService.expireTokens();
        launch();
        AppHost.follow(LoginActivity.class);
        assertEquals("", AppHost.pref(R.string.pref_key_login_AuthToken));
        assertEquals("", AppHost.pref(R.string.pref_key_login_credential_id));
    }

    @Test
    public void agreementLinksOpenEulaAndPrivacyPolicy() {
        // Each link must open WebActivity with a toolbar title of a single space and load its own
        // page.
        LoginActivity login = AppHost.launch(LoginActivity.class, new Intent());
        TextView agreement = login.findViewById(R.id.txtAgreement);
        assertEquals("https://localhost/VaultCommunity/EULA.aspx", openLink(agreement, R.string.label_login_clickable_eula));
        assertEquals("https://localhost/VaultCommunity/PrivacyPolicy.aspx", openLink(agreement, R.string.label_login_clickable_privacy));

        // Back steps back through the pages, then leaves
        WebActivity web = AppHost.launch(WebActivity.class, new Intent().putExtra("url", "https://localhost/a.aspx"));
        ShadowWebView page = shadowOf((WebView) web.findViewById(R.id.webView));
        // Two history entries allow exactly one goBack: the first back press steps back, and the
        // second finds no earlier page and leaves, so one invocation is counted.
        page.pushEntryToHistory("https://localhost/a.aspx");
        page.pushEntryToHistory("https://localhost/b.aspx");
        web.onBackPressed();
        web.onBackPressed();
        assertEquals(1, page.getGoBackInvocations());
    }

    /**
     * An error on a sub-resource (isForMainFrame false) keeps the loaded page and shows no toast.
     * An error on the main frame loads about:blank and shows a toast of "Error: " followed by the
     * error description.
     */
    @Test
    public void aFailedImageLeavesThePageAFailedPageIsBlanked() {
        WebActivity web = AppHost.launch(WebActivity.class, new Intent().putExtra("url", "https://localhost/a.aspx"));
        WebView view = web.findViewById(R.id.webView);
        WebViewClient client = shadowOf(view).getWebViewClient();
        client.onReceivedError(view, request(false), error());
        assertEquals("https://localhost/a.aspx", shadowOf(view).getLastLoadedUrl());
        assertNull(ShadowToast.getLatestToast());

        client.onReceivedError(view, request(true), error());
        assertEquals("about:blank", shadowOf(view).getLastLoadedUrl());
        assertEquals("Error: refused", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void forgottenPasswordChecksEmailAndShowsTheServicesMessage() {
        LoginActivity login = AppHost.launch(LoginActivity.class, new Intent());
        login.findViewById(R.id.btnForgetPassword).performClick();
        ForgetPasswordActivity forget = AppHost.follow(ForgetPasswordActivity.class);
        TextInputLayout email = forget.findViewById(R.id.txtEmail);
        forget.findViewById(R.id.btnNext).performClick();
        assertEquals(forget.getString(R.string.error_forget_password_empty_email), String.valueOf(email.getError()));
        AppHost.type(forget, R.id.txtEmail, "resident2@example");
        forget.findViewById(R.id.btnNext).performClick();
        assertEquals(forget.getString(R.string.error_forget_password_invalid_email), String.valueOf(email.getError()));
        AppHost.type(forget, R.id.txtEmail, "resident2@example.com");
        forget.findViewById(R.id.btnNext).performClick();
        AppHost.awaitDialog("A link to reset your password has been sent to resident2@example.com.");
    }

    @Test
    public void backOnHomeAsksBeforeExit() {
        HomeActivity home = AppHost.signIn();
        home.onBackPressed();
        AppHost.awaitDialog(home.getString(R.string.dialog_exit_application));
        AppHost.press(AlertDialog.BUTTON_NEGATIVE);
        assertFalse(home.isFinishing());
        home.onBackPressed();
        AppHost.awaitDialog(home.getString(R.string.dialog_exit_application));
        AppHost.press(AlertDialog.BUTTON_POSITIVE);
        assertTrue(home.isFinishing());
    }

    @Test
    public void aboutFromProfileTabShowsVersionAndCopyright() {
        HomeActivity home = AppHost.signIn();
        ((BottomNavigationView) home.findViewById(R.id.bottomnavigation)).setSelectedItemId(R.id.action_profile);
        RecyclerView rows = home.getSupportFragmentManager().findFragmentByTag("4").getView().findViewById(R.id.rvProfile);
        rows.scrollToPosition(4);
        AppHost.idleUntil(() -> rows.findViewHolderForAdapterPosition(4) != null);
        assertEquals(home.getString(R.string.home_profile_menu_about), ((TextView) rows.findViewHolderForAdapterPosition(4).itemView.findViewById(R.id.lblTitle)).getText().toString());
        rows.findViewHolderForAdapterPosition(4).itemView.performClick();
        AboutUsActivity about = AppHost.follow(AboutUsActivity.class);
        assertEquals("Version 3.3", AppHost.text(about, R.id.lblVersion));
        // The year is read at run time, so the check follows the year the screen itself computes.
        assertEquals("Copyright \u00A9 " + Calendar.getInstance().get(Calendar.YEAR) + " Northbay Labs", AppHost.text(about, R.id.lblCopyright));
    }

    private static void launch() {
        // Each getNextStartedActivity call removes the intent it returns, so the empty loop drains
        // old intents and follow() then sees only those from this launch.
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) { }
        AppHost.launch(LauncherScreenActivity.class, new Intent(Intent.ACTION_MAIN));
    }

    /** Clicks the link with the given text and returns the URL that WebActivity loads. */
    private static String openLink(TextView view, int linkTextId) {
        Spanned text = (Spanned) view.getText();
        // getSpans over the link's first character returns the ClickableSpan that covers it, and
        // [0] takes that span.
        int start = text.toString().indexOf(view.getContext().getString(linkTextId));
        text.getSpans(start, start + 1, ClickableSpan.class)[0].onClick(view);
        WebActivity web = AppHost.follow(WebActivity.class);
        assertEquals(" ", ((MaterialToolbar) web.findViewById(R.id.toolbar)).getTitle().toString());
        return shadowOf((WebView) web.findViewById(R.id.webView)).getLastLoadedUrl();
    }

    /**
     * Only isForMainFrame varies, and it alone decides which error branch WebActivity takes.
     */
    private static WebResourceRequest request(boolean mainFrame) {
        return new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse("https://localhost/a.png"); }
            public boolean isForMainFrame() { return mainFrame; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return false; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return Map.of(); }
        };
    }

    /**
     * The description "refused" is what the main-frame toast must show after "Error: ".
     */
    private static WebResourceError error() {
        return new WebResourceError() {
            public int getErrorCode() { return WebViewClient.ERROR_FILE_NOT_FOUND; }
            public CharSequence getDescription() { return "refused"; }
        };
    }
}
