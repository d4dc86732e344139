package com.belnorex.community;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The start: launches the app from LauncherScreenActivity under Robolectric, follows the screens that it opens
 * until none opens for two seconds, and prints the one that it reaches.
 * mvn -B -q test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() {
        Activity screen = AppHost.launch(LauncherScreenActivity.class, new Intent(Intent.ACTION_MAIN));
        Intent next;
        do {
            Intent[] started = new Intent[1];
            long quietSince = System.currentTimeMillis();
            AppHost.idleUntil(() -> (started[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null
                    || System.currentTimeMillis() - quietSince > 2000);
            next = started[0];
            if (next != null) {
                screen = AppHost.launch(classOf(next), next);
            }
        } while (next != null);
        System.out.println("Screen: " + screen.getClass().getSimpleName() + "\n" + AppHost.visibleTexts(screen));
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> classOf(Intent intent) {
        try {
            return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }
}
