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
        releaseMainThreadEvents();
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

    /** Runs the main looper (and the bus's main-thread events) until the condition holds (20 s at most). */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        long until = System.currentTimeMillis() + 20000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > until) throw new AssertionError("timed out");
            releaseMainThreadEvents();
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

    /** The app pointed at the replacement server, as the start command sets it. */
    public static Application pointAtServer() throws Exception {
        releaseMainThreadEvents();
        StubServer.shared();
        Application app = RuntimeEnvironment.getApplication();
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString("api_environment", app.getString(R.string.LOCALHOST)).commit();
        return app;
    }

    /** Launches the app as the launcher does (LaunchActivity) and follows the screens it starts to one of the type. */
    public static <T extends Activity> T launchTo(Class<T> type) throws Exception {
        pointAtServer();
        final Activity launcher = Robolectric.buildActivity(
                com.sydato.android.app.activity.LaunchActivity.class).setup().get();
        waitFor(new Callable<Boolean>() {
            @Override public Boolean call() {
                return launcher.isFinishing();
            }
        });
        return follow(type);
    }

    /** Builds each screen started so far, as the system would, until one of the type; fails if none is. */
    public static <T extends Activity> T follow(Class<T> type) throws Exception {
        Intent next;
        while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            if (next.getComponent() == null) continue;
            Activity activity = open(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next);
            if (type.isInstance(activity)) return type.cast(activity);
        }
        throw new AssertionError(type.getSimpleName() + " was not started");
    }

    /** The next started screen's intent for the type, skipping others; null if none. */
    public static Intent nextStarted(Class<? extends Activity> type) {
        Intent next;
        while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            if (next.getComponent() != null && next.getComponent().getClassName().equals(type.getName())) return next;
        }
        return null;
    }

    /** Clicks the shown text under root (or its nearest clickable parent); fails if it is not shown. */
    public static void click(View root, String text) {
        View view = shownText(root, text);
        if (view == null) throw new AssertionError("not shown: " + text);
        while (!view.isClickable() && view.getParent() instanceof View) view = (View) view.getParent();
        view.performClick();
        idle();
    }

    private static View shownText(View root, String text) {
        if (root.getVisibility() != View.VISIBLE) return null;
        if (root instanceof TextView && ((TextView) root).getText().toString().contains(text)) return root;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = shownText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /**
     * The looper reset between tests drops the bus's pending main-thread message, which leaves its
     * poster marked busy so that no later main-thread event is delivered: deliver what waits now.
     */
    public static void releaseMainThreadEvents() throws Exception {
        java.lang.reflect.Field field = de.greenrobot.event.EventBus.class.getDeclaredField("mainThreadPoster");
        field.setAccessible(true);
        ((android.os.Handler) field.get(de.greenrobot.event.EventBus.getDefault())).handleMessage(android.os.Message.obtain());
    }

    private GuideTestSupport() {
    }
}
