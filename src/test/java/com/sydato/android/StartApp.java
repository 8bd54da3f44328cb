/*
 * Boots the app under Robolectric the way the launcher would. It starts the shared stub server,
 * points the api_environment preference at the LOCALHOST value, builds the launch activity and
 * pumps the main looper until that activity finishes or LAUNCH_WAIT_MS runs out. It then builds,
 * in order, every activity the screens started, each with its own intent, so the last one built is
 * the one in front. Finally it prints that activity's class, its title and every visible text on
 * it.
 */
package com.sydato.android;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.StubServer;

/**
 * The start command (README "Start"): boots the app under Robolectric as the launcher would, with
 * the server setting on this machine, lets the launch finish and prints the screen in front.
 * Run with: mvn -B -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    /**
     * Upper bound on the launch wait. A launch that never finishes still stops after 20000 ms, and
     * the run goes on with whatever was started by then.
     */
    private static final long LAUNCH_WAIT_MS = 20000;

    @Test
    public void start() throws Exception {
        // the replacement server (stubs/server) that api_environment LOCALHOST reaches
        StubServer.shared();
        // The manifest's application has been created and its onCreate run by now.
        Application app = RuntimeEnvironment.getApplication();
        // commit() writes at once, so the server setting is stored before the launch activity
        // below is built.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString("api_environment", app.getString(R.string.LOCALHOST)).commit();

        Activity front = Robolectric.buildActivity(
                activityClass("com.sydato.android.app.activity.LaunchActivity")).setup().get();
        long until = System.currentTimeMillis() + LAUNCH_WAIT_MS;
        // Each pass runs the main looper's posted work. The 50 ms sleep gives work on other
        // threads time to post its results, which the next pass then runs.
        while (!front.isFinishing() && System.currentTimeMillis() < until) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }

        // Start whatever the screens started, as the system would.
        Intent next;
        // Takes started intents one at a time. An activity built here may start more, and those
        // are picked up on later passes until none are left.
        while ((next = shadowOf(app).getNextStartedActivity()) != null) {
            // An intent with no component names no class that could be built, so it is only
            // reported and skipped.
            if (next.getComponent() == null) {
                System.out.println("Started outside the app: " + next);
                continue;
            }
            front = Robolectric.buildActivity(activityClass(next.getComponent().getClassName()), next)
                    .setup().get();
            shadowOf(Looper.getMainLooper()).idle();
        }

        System.out.println("Front activity: " + front.getClass().getName());
        System.out.println("Title: " + front.getTitle());
        printTexts(front.getWindow().getDecorView());
    }

    /**
     * asSubclass throws ClassCastException when the named class is not an Activity.
     */
    private static Class<? extends Activity> activityClass(String name) throws ClassNotFoundException {
        return Class.forName(name).asSubclass(Activity.class);
    }

    /**
     * Depth-first walk of the view tree that prints each non-empty TextView text with a two-space
     * indent. A view that is not VISIBLE is skipped together with its whole subtree.
     */
    private static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printTexts(group.getChildAt(i));
            }
        }
    }
}
