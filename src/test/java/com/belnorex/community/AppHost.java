package com.belnorex.community;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.belnorex.community.util.VCSharedPreference;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.function.BooleanSupplier;

import vcservice.VCService;

/**
 * The app's host in the tests: starts the stand-in web service, starts the activities that the app asks for,
 * and lets the web service's replies reach the main looper.
 */
public class AppHost {

    public static final String EMAIL = "resident1@example.com";
    public static final String PASSWORD = "Passw0rd!";

    static {
        VCService.start();
    }

    /** Runs the main looper until the condition holds (at most 15 s). */
    public static boolean idleUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return true;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                return false;
            }
        }
        return false;
    }

    public static <T extends Activity> T launch(Class<T> activityClass, Intent intent) {
        return Robolectric.buildActivity(activityClass, intent.setClass(RuntimeEnvironment.getApplication(), activityClass)).setup().get();
    }

    /** Waits for the app to start an activity of the given class, then starts it. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T follow(Class<T> activityClass) {
        Intent[] started = new Intent[1];
        boolean found = idleUntil(() -> {
            Intent intent;
            while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
                if (intent.getComponent() != null && intent.getComponent().getClassName().equals(activityClass.getName())) {
                    started[0] = intent;
                    return true;
                }
            }
            return false;
        });
        if (!found) {
            throw new AssertionError("not started: " + activityClass.getSimpleName());
        }
        return launch(activityClass, started[0]);
    }

    /** Signs in through the login screen and returns the home screen with its dashboard loaded. */
    public static HomeActivity signIn(String email, String password) {
        LoginActivity login = launch(LoginActivity.class, new Intent());
        type(login, R.id.txtEmail, email);
        type(login, R.id.txtPassword, password);
        login.findViewById(R.id.btnLogin).performClick();
        HomeActivity home = follow(HomeActivity.class);
        idleUntil(() -> text(home, R.id.lblName).length() > 0);
        return home;
    }

    public static HomeActivity signIn() {
        return signIn(EMAIL, PASSWORD);
    }

    public static VCSharedPreference preferences() {
        return VCSharedPreference.getInstance(RuntimeEnvironment.getApplication(), RuntimeEnvironment.getApplication().getString(R.string.pref_name_login_credential));
    }

    public static String pref(int keyResId) {
        return preferences().getString(RuntimeEnvironment.getApplication().getString(keyResId));
    }

    public static void type(Activity activity, int textInputLayoutId, String text) {
        View view = activity.findViewById(textInputLayoutId);
        EditText editText = view instanceof EditText ? (EditText) view
                : ((com.google.android.material.textfield.TextInputLayout) view).getEditText();
        editText.setText(text);
    }

    public static String text(Activity activity, int viewId) {
        return ((TextView) activity.findViewById(viewId)).getText().toString();
    }

    /** The newest dialog that shows, or null. */
    public static AlertDialog dialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog instanceof AlertDialog && dialog.isShowing() ? (AlertDialog) dialog : null;
    }

    /** Waits for a dialog whose message is the given text, and returns it. */
    public static AlertDialog awaitDialog(String message) {
        if (!idleUntil(() -> dialog() != null && message.equals(dialogMessage(dialog())))) {
            throw new AssertionError("no dialog \"" + message + "\"" + (dialog() != null ? ", shows \"" + dialogMessage(dialog()) + "\"" : ""));
        }
        return dialog();
    }

    public static String dialogMessage(AlertDialog dialog) {
        TextView message = dialog.findViewById(android.R.id.message);
        return message == null ? null : message.getText().toString();
    }

    /** Presses a button of the showing dialog (AlertDialog.BUTTON_POSITIVE or BUTTON_NEGATIVE). */
    public static void press(int button) {
        dialog().getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The texts that show on the activity's screen, one a line. */
    public static String visibleTexts(Activity activity) {
        StringBuilder out = new StringBuilder();
        collect(activity.getWindow().getDecorView(), out);
        return out.toString();
    }

    private static void collect(View view, StringBuilder out) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text.length() == 0 && view instanceof EditText) {
                text = ((EditText) view).getHint();
            }
            if (text != null && text.toString().trim().length() > 0) {
                out.append(text).append('\n');
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    /** The row of a list (RecyclerView) that shows the given text, once the list shows it. */
    public static View row(Activity activity, int listId, String text) {
        androidx.recyclerview.widget.RecyclerView list = activity.findViewById(listId);
        View[] found = new View[1];
        if (!idleUntil(() -> {
            list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 1080, 20000);
            for (int i = 0; i < list.getChildCount() && found[0] == null; i++) {
                StringBuilder texts = new StringBuilder();
                collect(list.getChildAt(i), texts);
                found[0] = texts.toString().contains(text) ? list.getChildAt(i) : null;
            }
            return found[0] != null;
        })) {
            throw new AssertionError("no row \"" + text + "\" in " + visibleTexts(activity));
        }
        return found[0];
    }

    /** Pauses and resumes an activity, as when the user comes back to it from a screen that it started. */
    public static void returnTo(Activity activity) {
        org.robolectric.util.ReflectionHelpers.callInstanceMethod(Activity.class, activity, "performPause");
        org.robolectric.util.ReflectionHelpers.callInstanceMethod(Activity.class, activity, "performResume",
                org.robolectric.util.ReflectionHelpers.ClassParameter.from(boolean.class, false),
                org.robolectric.util.ReflectionHelpers.ClassParameter.from(String.class, "returnTo"));
        shadowOf(Looper.getMainLooper()).idle();
    }
}
