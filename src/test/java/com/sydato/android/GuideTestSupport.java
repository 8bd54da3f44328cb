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

import com.sydato.android.network.DownloadGuide;
import com.sydato.android.util.GuideSet;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;

import stubserver.StubServer;

/**
 * Shared setup of the screen tests: the replacement server, the app pointed at it and the Harbour
 * Tech guide (id 101) downloaded through the app's own download.
 */
public final class GuideTestSupport {
    public static final int GUIDE_ID = 101;
    public static final String PRODUCT_IDENTIFIER = "harbourtech2027";

    public static Application installGuide() throws Exception {
        StubServer.shared();
        final Application app = RuntimeEnvironment.getApplication();
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString("api_environment", app.getString(R.string.LOCALHOST)).commit();
        if (GuideSet.get().getDownloadedWithId(GUIDE_ID) == null) {
            new DownloadGuide(PRODUCT_IDENTIFIER, GUIDE_ID, "Harbour Tech Conference 2027", app).queue();
            waitFor(new Callable<Boolean>() {
                @Override public Boolean call() {
                    return GuideSet.get().getDownloadedWithId(GUIDE_ID) != null;
                }
            });
        }
        return app;
    }

    /** Runs the main looper until the condition holds (20 s at most). */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        long until = System.currentTimeMillis() + 20000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > until) throw new AssertionError("timed out");
            idle();
            Thread.sleep(50);
        }
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static <T extends Activity> T open(Class<T> type, Intent intent) {
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        idle();
        return activity;
    }

    public static <T extends View> T find(View root, Class<T> type) {
        if (type.isInstance(root)) return type.cast(root);
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Whether a shown text view under root has the text. */
    public static boolean shows(View root, String text) {
        if (root.getVisibility() != View.VISIBLE) return false;
        if (root instanceof TextView && ((TextView) root).getText().toString().contains(text)) return true;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                if (shows(((ViewGroup) root).getChildAt(i), text)) return true;
            }
        }
        return false;
    }

    /** Password of the replacement server's seed users (stubs/server/data/users.txt). */
    public static final String SEED_PASSWORD = "password";

    /** Signs in a seed user through the app's login call and stores session and profile as sign-in does. */
    public static void signIn(String email) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The one before signs out first, as in the app (that also drops state kept app-wide).
        if (com.sydato.android.persistence.SessionState.getInstance(app).isUserLoggedIn()) {
            com.sydato.android.util.AccountUtil.setUserSignedOut(app);
        }
        com.sydato.android.model.UserSignInResponse response = com.sydato.android.network.ApiUtil.newApi(app)
                .loginIn(new support_retrofit.mime.TypedString("gb"), new support_retrofit.mime.TypedString(""),
                        new support_retrofit.mime.TypedString(
                                new com.sydato.android.model.GuidebookCredentials(email, SEED_PASSWORD).toQuery()));
        com.sydato.android.persistence.SessionState.getInstance(app).setData(response.getData().getGbst());
        com.sydato.android.util.AccountUtil.setUserProfile(response.getData(), app);
    }

    /** The installed guide opened as the current one. */
    public static void openGuide() throws Exception {
        // A refresh queued by an earlier test ends on that test's looper, never run again.
        com.sydato.android.network.RefreshAttendees.executing = false;
        // The per-guide sync state outlives the test too: forget its time so the list loads whole.
        com.sydato.android.persistence.AttendeesState.getInstance(GUIDE_ID, installGuide()).remove();
        com.sydato.android.util.GlobalsUtil.setGuide(GuideSet.get().getDownloadedWithId(GUIDE_ID));
    }

    /** An intent for an activity of the guide GUIDE_ID. */
    public static Intent guideIntent(Class<? extends Activity> type) {
        return new Intent(RuntimeEnvironment.getApplication(), type).putExtra("guideId", GUIDE_ID);
    }

    /** Lets background tasks and the server answer for about a second, running what they post. */
    public static void settle() throws InterruptedException {
        for (int i = 0; i < 20; i++) {
            idle();
            Thread.sleep(50);
        }
    }

    /** Opens the activity with its window shown (views attached), then lets the server answer. */
    public static <T extends Activity> T openShown(Class<T> type, Intent intent) throws InterruptedException {
        org.robolectric.android.controller.ActivityController<T> screen = Robolectric.buildActivity(type, intent).setup().visible();
        SHOWN.add(screen);
        settle();
        return screen.get();
    }

    private static final java.util.List<org.robolectric.android.controller.ActivityController<?>> SHOWN = new java.util.ArrayList<>();

    /** Ends the screens openShown opened, as leaving them would (their listeners on app-wide state go). */
    public static void closeShown() {
        for (org.robolectric.android.controller.ActivityController<?> screen : SHOWN) {
            screen.pause().stop().destroy();
        }
        SHOWN.clear();
    }

    private GuideTestSupport() {
    }
}
