/*
 * Drives the profile tab of the home screen and the screens it opens (edit profile, property and
 * unit lists, settings, change password, unit members, sign out) through taps, typed text and
 * dialog answers, then checks views, started intents and saved preferences. Each test signs in
 * through AppHost, which hands back the home activity, and profileTab switches that activity to
 * the profile page. The helpers at the end share one pattern: wait with idleUntil until a row,
 * field or dialog is there, act on it, then idle the main looper so the work it starts runs before
 * the next assertion. Tests that change the profile, default unit or password use their own
 * accounts, and the password test ends by setting the original password back.
 */
package com.belnorex.community;

import static com.belnorex.community.AppHost.awaitDialog;
import static com.belnorex.community.AppHost.follow;
import static com.belnorex.community.AppHost.idleUntil;
import static com.belnorex.community.AppHost.launch;
import static com.belnorex.community.AppHost.pref;
import static com.belnorex.community.AppHost.press;
import static com.belnorex.community.AppHost.signIn;
import static com.belnorex.community.AppHost.text;
import static com.belnorex.community.AppHost.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.switchmaterial.SwitchMaterial;
import com.google.android.material.textfield.TextInputLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;

import vcservice.VCService;

/**
 * row() only sees children the RecyclerView has laid out, so the tall screen qualifier gives room
 * for rows further down the profile list, such as "Sign out".
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1000dp")
public class ProfileTest {

    /**
     * Account used by the tests that edit the profile and change the default unit.
     */
    static final String EMAIL2 = "resident2@example.com", PASSWORD2 = "Secret#22";
    /**
     * Account used by both password tests; changedPasswordSignsIn returns it to PASSWORD3 so later
     * sign-ins with it still work.
     */
    static final String EMAIL3 = "resident3@example.com", PASSWORD3 = "Change#33";

    @Test
    public void profileTabShowsEmailPhotoCountDefaultUnitAndRows() {
        HomeActivity home = profileTab(signIn());
        // The default-unit row appears only once the profile list has loaded, so waiting for it
        // also means the header views below are filled.
        assertTrue(idleUntil(() -> row(home, R.id.rvProfile, "Default unit: Vista Residence - A-01-01") != null));
        assertEquals(AppHost.EMAIL, ((TextView) profileView(home).findViewById(R.id.lblEmail)).getText().toString());
        assertEquals("1 properties", ((TextView) profileView(home).findViewById(R.id.lblPropCount)).getText().toString());
        // size() compares drawables by intrinsic width and height, so the photo is identified by
        // its pixel size rather than its content.
        assertEquals("16x16", size(((ImageView) home.findViewById(R.id.img_user_profile)).getDrawable()));
        for (String title : new String[]{"Unit members", "Settings", "Sign out"}) {
            assertTrue(title, row(home, R.id.rvProfile, title) != null);
        }
        tapRow(home, R.id.rvProfile, "Privacy Policy");
        // getNextStartedActivity takes the intent that the Privacy Policy row started off the
        // application's queue.
        Intent privacy = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), privacy.getComponent().getClassName());
        assertEquals("https://localhost/VaultCommunity/PrivacyPolicy.aspx", privacy.getStringExtra("url"));
        tapRow(home, R.id.rvProfile, "About");
        follow(AboutUsActivity.class);
    }

    @Test
    public void editedProfileIsSavedAndTheProfileTabShowsTheNewPhoto() {
        HomeActivity home = profileTab(signIn(EMAIL2, PASSWORD2));
        ((MaterialToolbar) profileView(home).findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.action_edit, 0);
        ProfileEditActivity edit = follow(ProfileEditActivity.class);
        // The form is filled after it opens, so the test waits for a non-empty first name before
        // reading any field.
        assertTrue(idleUntil(() -> editText(edit, R.id.txtFirstName).length() > 0));
        assertEquals("Daniel", editText(edit, R.id.txtFirstName));
        assertEquals("Tan", editText(edit, R.id.txtLastName));
        assertEquals("02 Nov 1979", editText(edit, R.id.txtDOB));
        assertEquals("Not specified", text(edit, R.id.cboGender));

        Intent camera = takePhoto(edit);
        // The camera's answer carries a 9x7 bitmap in the "data" extra; this size is what the
        // later checks look for.
        shadowOf(edit).receiveResult(camera, Activity.RESULT_OK, new Intent().putExtra("data", bitmap(9, 7)));
        type(edit, R.id.txtPhoneNo, "6591234568");
        shadowOf(edit).clickMenuItem(R.id.action_save);
        awaitDialog("Your profile has been updated.");
        press(AlertDialog.BUTTON_POSITIVE);

        AppHost.returnTo(home);
        // The home screen's photo is refreshed from the saved profile, which shows once its
        // drawable becomes 9x7.
        assertTrue(idleUntil(() -> size(((ImageView) home.findViewById(R.id.img_user_profile)).getDrawable()).equals("9x7")));
        // A new edit screen loads the profile again, so matching phone, name, date of birth and
        // photo show they were saved, not just kept by the earlier screen.
        ProfileEditActivity again = launch(ProfileEditActivity.class, new Intent());
        assertTrue(idleUntil(() -> editText(again, R.id.txtPhoneNo).equals("6591234568")));
        assertEquals("Daniel", editText(again, R.id.txtFirstName));
        assertEquals("02 Nov 1979", editText(again, R.id.txtDOB));
        assertTrue(idleUntil(() -> size(((ImageView) again.findViewById(R.id.imgUserProfile)).getDrawable()).equals("9x7")));
    }

    @Test
    public void profileFormNeedsAFirstNameAndTakesAGalleryPhoto() throws Exception {
        signIn(EMAIL2, PASSWORD2);
        ProfileEditActivity edit = launch(ProfileEditActivity.class, new Intent());
        assertTrue(idleUntil(() -> editText(edit, R.id.txtFirstName).length() > 0));
        TextInputLayout firstName = edit.findViewById(R.id.txtFirstName);
        // Clearing the first name and saving must stop at the field error.
        type(edit, R.id.txtFirstName, "");
        shadowOf(edit).clickMenuItem(R.id.action_save);
        // After the wait, no dialog means no save result came back.
        settle();
        assertEquals("Please enter your first name.", String.valueOf(firstName.getError()));
        assertNull(AppHost.dialog());
        type(edit, R.id.txtFirstName, "Daniel");
        // Typing a name again clears the error without another save.
        assertNull(firstName.getError());

        // Without the permissions the screen asks for them, and picks the photo once they are granted.
        edit.findViewById(R.id.imgUserProfile).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Option 1 of the photo dialog is the gallery; takePhoto uses option 0 for the camera.
        pickOption(1);
        ShadowActivity.PermissionsRequest asked = shadowOf(edit).getLastRequestedPermission();
        // While the permissions are only asked for, no gallery chooser has been started yet.
        assertNull(startedForResult(edit, Intent.ACTION_CHOOSER));
        edit.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        awaitDialog("A photo cannot be taken or chosen without the camera and storage permissions.");
        press(AlertDialog.BUTTON_POSITIVE);
        // A new int[3] holds zeros, the value of PERMISSION_GRANTED, one for each requested
        // permission.
        edit.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[3]); // all granted
        Intent gallery = startedForResult(edit, Intent.ACTION_CHOOSER);
        // A real JPEG file is written so the screen can decode the picked image from a file Uri.
        File file = new File(edit.getCacheDir(), "picked.jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap(6, 5).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowOf(edit).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        // The picked 6x5 photo is shown straight away, without waiting.
        assertEquals("6x5", size(((ImageView) edit.findViewById(R.id.imgUserProfile)).getDrawable()));
    }

    @Test
    public void defaultUnitIsChangedThroughPropertyAndUnitLists() {
        HomeActivity home = profileTab(signIn(EMAIL2, PASSWORD2));
        // Two changes in a row, so the second starts from the default that the first one set.
        changeDefault(home, "Palm Court", "B-2-5");
        changeDefault(home, "Harbour View", "12-03");
    }

    /**
     * Goes from the profile row through the property and unit lists, confirms, then waits for the
     * profile row to name the new default.
     */
    private static void changeDefault(HomeActivity home, String property, String unit) {
        // The prefix matches the default-unit row whatever unit it currently names.
        tapRow(home, R.id.rvProfile, "Default unit: ");
        PropertyListActivity properties = follow(PropertyListActivity.class);
        tapRow(properties, R.id.rvProperty, property);
        UnitListActivity units = follow(UnitListActivity.class);
        tapRow(units, R.id.rvUnit, unit);
        awaitDialog("Do you want to make this unit your default?");
        press(AlertDialog.BUTTON_POSITIVE);
        awaitDialog("Your default property is now " + property + " - " + unit + ".");
        press(AlertDialog.BUTTON_POSITIVE);
        // After the success dialog the unit list closes itself.
        assertTrue(units.isFinishing());
        AppHost.returnTo(home);
        assertTrue(idleUntil(() -> row(home, R.id.rvProfile, "Default unit: " + property + " - " + unit) != null));
    }

    @Test
    public void defaultUnitRowWithOnePropertyOnlySaysSo() {
        HomeActivity home = profileTab(signIn());
        tapRow(home, R.id.rvProfile, "Default unit: ");
        // With a single property the row shows this dialog instead of opening the property list.
        awaitDialog("You have only one property.");
    }

    @Test
    public void settingsSwitchKeepsSignInAndLeadsToChangePassword() {
        HomeActivity home = profileTab(signIn());
        SettingActivity settings = openSettings(home);
        SwitchMaterial keep = settings.findViewById(R.id.swKeepLogin);
        keep.setChecked(true);
        // The switch writes the preference as soon as it changes, with no save step.
        assertEquals(Boolean.TRUE, AppHost.preferences().getBoolean(settings.getString(R.string.pref_key_keep_Login)));
        // A new settings screen sets the switch from the stored preference.
        assertTrue(launch(SettingActivity.class, new Intent()).<SwitchMaterial>findViewById(R.id.swKeepLogin).isChecked());
        keep.setChecked(false);
        assertEquals(Boolean.FALSE, AppHost.preferences().getBoolean(settings.getString(R.string.pref_key_keep_Login)));
        settings.findViewById(R.id.lblChangePassword).performClick();
        follow(ChangePasswordActivity.class);
    }

    @Test
    public void changedPasswordSignsIn() {
        ChangePasswordActivity change = openChangePassword(profileTab(signIn(EMAIL3, PASSWORD3)));
        // Changes the password, signs in with the new one, then changes it back and signs in
        // again, so the account ends with its starting password.
        changePassword(change, "Changed#34");
        signIn(EMAIL3, "Changed#34");
        changePassword(launch(ChangePasswordActivity.class, new Intent()), PASSWORD3);
        signIn(EMAIL3, PASSWORD3);
    }

    @Test
    public void changePasswordNeedsANewPasswordThatMatchesItsConfirmation() {
        ChangePasswordActivity change = openChangePassword(profileTab(signIn(EMAIL3, PASSWORD3)));
        TextInputLayout newPass = change.findViewById(R.id.txtNewPass), confirm = change.findViewById(R.id.txtConfirmPass);
        // Submitting an empty form flags only the new-password field.
        change.findViewById(R.id.btnSubmit).performClick();
        assertEquals("Please enter a new password.", String.valueOf(newPass.getError()));
        assertNull(confirm.getError());
        type(change, R.id.txtNewPass, "Other#35");
        // Typing into the field clears its error.
        assertNull(newPass.getError());
        type(change, R.id.txtConfirmPass, "Other#36");
        change.findViewById(R.id.btnSubmit).performClick();
        // The mismatch is caught on the confirmation field.
        assertEquals("The passwords do not match.", String.valueOf(confirm.getError()));
        settle();
        // After the wait there is still no dialog, so no change was made, and the old password
        // still signs in below.
        assertNull(AppHost.dialog());
        signIn(EMAIL3, PASSWORD3);
    }

    @Test
    public void expiredTokenIsRefreshedWhenKeptSignedInElseTheUserIsSignedOut() {
        HomeActivity home = profileTab(signIn());
        SwitchMaterial keep = openSettings(home).findViewById(R.id.swKeepLogin);
        // Keep-sign-in is on, so an expired token must be replaced without asking the user.
        keep.setChecked(true);
        VCService.expireTokens();
        String expired = pref(R.string.pref_key_login_AuthToken);
        tapRow(home, R.id.rvProfile, "Unit members");
        UnitMemberListActivity members = follow(UnitMemberListActivity.class);
        assertTrue(idleUntil(() -> row(members, R.id.rvUnitMember, "Hafiz Rahman") != null));
        // Unit members loaded and the stored token differs from the expired one, which shows a new
        // token was fetched and saved.
        assertNotEquals(expired, pref(R.string.pref_key_login_AuthToken));

        // The switch from the still-open settings screen turns keep-sign-in off again.
        keep.setChecked(false);
        VCService.expireTokens();
        tapRow(home, R.id.rvProfile, "Unit members");
        UnitMemberListActivity expiredList = follow(UnitMemberListActivity.class);
        awaitDialog("Your session has expired. Please sign in again.");
        press(AlertDialog.BUTTON_POSITIVE);
        // With keep-sign-in off, expiry ends the session: the list closes, login opens, and the
        // token and saved password are emptied.
        assertTrue(expiredList.isFinishing());
        follow(LoginActivity.class);
        assertEquals("", pref(R.string.pref_key_login_AuthToken));
        assertEquals("", pref(R.string.pref_key_login_credential_pass));
    }

    @Test
    public void signOutAsksFirstThenClearsTheCredentialsAndShowsLogin() {
        HomeActivity home = profileTab(signIn());
        tapRow(home, R.id.rvProfile, "Sign out");
        awaitDialog("Do you want to sign out?");
        // Cancelling leaves the home screen open and the token in place.
        press(AlertDialog.BUTTON_NEGATIVE);
        assertFalse(home.isFinishing());
        assertFalse(pref(R.string.pref_key_login_AuthToken).isEmpty());

        tapRow(home, R.id.rvProfile, "Sign out");
        awaitDialog("Do you want to sign out?");
        press(AlertDialog.BUTTON_POSITIVE);
        assertTrue(home.isFinishing());
        follow(LoginActivity.class);
        // Confirming clears the saved email, password and token.
        assertEquals("", pref(R.string.pref_key_login_credential_id));
        assertEquals("", pref(R.string.pref_key_login_credential_pass));
        assertEquals("", pref(R.string.pref_key_login_AuthToken));
    }

    // ---- helpers

    static HomeActivity profileTab(HomeActivity home) {
        ((BottomNavigationView) home.findViewById(R.id.bottomnavigation)).setSelectedItemId(R.id.action_profile);
        // Idling lets the fragment change finish before profileView looks the fragment up.
        shadowOf(Looper.getMainLooper()).idle();
        return home;
    }

    static View profileView(HomeActivity home) {
        // Finds the profile page by its fragment tag; getView needs the page to have been shown
        // first.
        return home.getSupportFragmentManager().findFragmentByTag("4").getView();
    }

    /** Runs the main looper for half a second, time enough for a request that should not have been sent to answer. */
    static void settle() {
        // The condition only turns true after the deadline, so idleUntil keeps running the looper
        // until then; its result is ignored and wall-clock time sets the length.
        long end = System.currentTimeMillis() + 500;
        idleUntil(() -> System.currentTimeMillis() > end);
    }

    private static SettingActivity openSettings(HomeActivity home) {
        tapRow(home, R.id.rvProfile, "Settings");
        return follow(SettingActivity.class);
    }

    private static ChangePasswordActivity openChangePassword(HomeActivity home) {
        openSettings(home).findViewById(R.id.lblChangePassword).performClick();
        return follow(ChangePasswordActivity.class);
    }

    private static void changePassword(ChangePasswordActivity change, String password) {
        type(change, R.id.txtNewPass, password);
        type(change, R.id.txtConfirmPass, password);
        change.findViewById(R.id.btnSubmit).performClick();
        awaitDialog("Your password has been changed.");
        press(AlertDialog.BUTTON_POSITIVE);
    }

    /** Grants the permissions, taps the profile photo, picks the camera, and returns the camera intent. */
    private static Intent takePhoto(ProfileEditActivity edit) {
        // All three permissions are granted up front, so the camera option starts the capture at
        // once.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        edit.findViewById(R.id.imgUserProfile).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        pickOption(0);
        // The capture intent is found among the intents started for a result.
        return startedForResult(edit, android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
    }

    /** The next intent with this action that the activity started for a result, or null. */
    private static Intent startedForResult(Activity activity, String action) {
        ShadowActivity.IntentForResult next;
        // Drains the queue: intents with other actions are dropped, so a later call does not see
        // them again, and an empty queue gives null, as the chooser check in the gallery test
        // expects.
        while ((next = shadowOf(activity).getNextStartedActivityForResult()) != null) {
            if (action.equals(next.intent.getAction())) {
                return next.intent;
            }
        }
        return null;
    }

    private static void pickOption(int option) {
        // Uses the list of the dialog currently showing.
        ListView options = AppHost.dialog().getListView();
        // performItemClick needs a row view, so the adapter builds one for the chosen position;
        // the position doubles as the id.
        options.performItemClick(options.getAdapter().getView(option, null, options), option, option);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Bitmap bitmap(int width, int height) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        // A solid colour gives the bitmap content; the tests only check its size.
        bitmap.eraseColor(Color.RED);
        return bitmap;
    }

    private static String size(Drawable drawable) {
        // An empty string for a missing drawable keeps the equals checks inside idleUntil from
        // failing before a photo loads.
        return drawable == null ? "" : drawable.getIntrinsicWidth() + "x" + drawable.getIntrinsicHeight();
    }

    static String editText(Activity activity, int textInputLayoutId) {
        // Reads the EditText inside the TextInputLayout with the given id.
        return ((TextInputLayout) activity.findViewById(textInputLayoutId)).getEditText().getText().toString();
    }

    /** The row of a list whose texts include one that starts with the given text, or null. */
    static View row(Activity activity, int listId, String text) {
        RecyclerView list = activity.findViewById(listId);
        // Only children the list has attached are searched, and matching is by prefix.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (hasText(list.getChildAt(i), text)) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    /**
     * Depth-first search of a row for a TextView whose text starts with the given text.
     */
    private static boolean hasText(View view, String text) {
        if (view instanceof TextView && ((TextView) view).getText().toString().startsWith(text)) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (hasText(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    static void tapRow(Activity activity, int listId, String text) {
        // On timeout the error lists the screen's visible texts to show what was there instead.
        if (!idleUntil(() -> row(activity, listId, text) != null)) {
            throw new AssertionError("no row \"" + text + "\" in " + AppHost.visibleTexts(activity));
        }
        // The row is looked up again because the list may have rebound its children while idling.
        row(activity, listId, text).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
