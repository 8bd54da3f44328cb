/*
 * Shared helpers for the app's Robolectric screen tests. They point the app at StubServer through
 * the api_environment preference and download and open the test guide through the app's own
 * DownloadGuide. They sign users in or up and drive screens: build activities, follow started
 * intents, and find and click shown text. waitFor and settle advance the main looper repeatedly
 * while background work and server answers arrive, and releaseMainThreadEvents unblocks EventBus's
 * main-thread delivery after a looper reset. Several helpers clear statics an earlier test in the
 * same JVM left behind, so call order matters.
 */
package com.sydato.android;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sydato.android.app.activity.LaunchActivity;
import com.sydato.android.app.activity.guide.container.ContainerActivity;
import com.sydato.android.controller.urilauncher.UriLauncher;
import com.sydato.android.model.UserSignInResponse;
import com.sydato.android.network.ApiResponse;
import com.sydato.android.network.ApiUtil;
import com.sydato.android.network.CreateUserRequest;
import com.sydato.android.network.DownloadGuide;
import com.sydato.android.persistence.Persistence;
import com.sydato.android.persistence.SessionState;
import com.sydato.android.util.GuideSet;

import com.squareup.okhttp.OkHttpClient;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.Callable;

import stubserver.StubServer;
import support_retrofit.client.Client;
import support_retrofit.client.OkClient;
import support_retrofit.client.Request;
import support_retrofit.client.Response;

/**
 * Shared setup of the screen tests: the replacement server, the app pointed at it and the Harbour
 * Tech guide (id 101) downloaded through the app's own download.
 */
public final class GuideTestSupport {
    public static final int GUIDE_ID = 101;
    public static final String PRODUCT_IDENTIFIER = "harbourtech2027";

    /**
     * Downloads only when GuideSet has no guide with this id, so later calls in the same JVM reuse
     * the first download; it then waits until the guide appears in GuideSet.
     */
    public static Application installGuide() throws Exception {
        final Application app = pointAtServer();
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
        // The condition is checked before the first pump, so one that already holds returns at
        // once. Each round releases EventBus events, idles the looper, then sleeps 50 ms.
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
        // setup() takes the activity through create, start and resume; idle then runs what those
        // steps posted.
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        idle();
        return activity;
    }

    /**
     * Depth-first search in child order that returns the first view of the type, root included;
     * unlike shows it does not check visibility.
     */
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
        // A hidden view hides its whole subtree, so the search stops there. Matching is by
        // substring, so "Team" also matches "Teams".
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
        // EventBus events stuck from an earlier test are delivered first, before this test starts
        // its work.
        releaseMainThreadEvents();
        return useStubServer();
    }

    /** Points the app at the replacement server (started if needed). */
    public static Application useStubServer() throws Exception {
        StubServer.shared();
        Application app = RuntimeEnvironment.getApplication();
        // Sets the API environment preference to the LOCALHOST string resource; commit writes
        // synchronously, so the next request already sees it.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString("api_environment", app.getString(R.string.LOCALHOST)).commit();
        return app;
    }

    /** Signs up a new user on the replacement server through the app's request and keeps its session token. */
    public static String signUpFreshUser() throws Exception {
        Application app = useStubServer();
        CreateUserRequest request = new CreateUserRequest();
        request.setProvider("gb");
        request.setBundleId(app.getPackageName());
        // A random UUID email makes a new account on every call, so repeated sign-ups never
        // collide.
        request.setCredentials("email=" + UUID.randomUUID() + "@example.org&password=secret");
        request.setFirstName("Test");
        request.setLastName("User");
        request.setGender("");
        ApiResponse<UserSignInResponse> response = request.execute(ApiUtil.newApi(app));
        // The token is stored in SessionState as the app's session, so later app requests carry
        // it.
        String gbst = response.getResponse().getData().getGbst();
        SessionState.getInstance(app).setData(gbst);
        return gbst;
    }

    /**
     * The app's HTTP client for Retrofit 1 APIs, keeping the body of each request it sends with a body,
     * and failing the next failNext requests as a dropped network does.
     */
    public static Client watchedClient(final List<String> sentBodies, final AtomicInteger failNext) {
        final OkClient client = new OkClient(new OkHttpClient());
        return new Client() {
            @Override
            public Response execute(Request request) throws IOException {
                // getAndUpdate returns the old value and decrements without going below zero: with
                // failNext at 2, the first two calls throw and the third goes through.
                if (failNext.getAndUpdate(n -> Math.max(0, n - 1)) > 0) throw new IOException("network down");
                if (request.getBody() != null) {
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    // The body is written once here to record it and again by the wrapped client
                    // below, so the body must be writable twice.
                    request.getBody().writeTo(out);
                    // Locked because requests may run on other threads while the test reads the
                    // list.
                    synchronized (sentBodies) {
                        sentBodies.add(out.toString("UTF-8"));
                    }
                }
                return client.execute(request);
            }
        };
    }

    /**
     * installGuide after dropping the guide's stores kept in statics by an earlier test of the same
     * JVM (they point at that test's files).
     */
    public static Application installGuideAfresh() throws Exception {
        // Clears the statics kept for this product identifier so installGuide builds fresh stores
        // on this test's files.
        com.sydato.android.persistence.Persistence.clearGuideScope(PRODUCT_IDENTIFIER);
        return installGuide();
    }

    /** An intent for a guide screen, carrying the guide as the screens' "guideId" extra. */
    public static Intent guideIntent(Class<? extends Activity> type) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), type);
        // GuideParams writes the guide id into the intent's extras the way the screens read it
        // back.
        new com.sydato.android.model.GuideParams(GUIDE_ID).setAsExtras(intent);
        return intent;
    }

    /** The next activity intent the app started, or null. */
    public static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** Lets background loads and the server answer for a while and runs what they posted. */
    public static void settle() throws InterruptedException {
        // Thirty rounds of idle plus a 25 ms sleep, about 750 ms or more, with no condition to end
        // early.
        for (int i = 0; i < 30; i++) {
            idle();
            Thread.sleep(25);
        }
    }

    /** The texts of the shown text views of an activity, after it settled. */
    public static java.util.List<String> texts(Activity activity) throws InterruptedException {
        settle();
        java.util.List<String> texts = new java.util.ArrayList<>();
        collectTexts(activity.getWindow().getDecorView(), texts);
        return texts;
    }

    private static void collectTexts(View view, java.util.List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) return;
        // getGlobalVisibleRect is false for a view with no on-screen area, so text views clipped
        // or scrolled out of the window are left out.
        if (view instanceof TextView && view.getGlobalVisibleRect(new android.graphics.Rect())) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    /** Password of the replacement server's seed users (stubs/server/data/users.txt). */
    public static final String SEED_PASSWORD = "password1";

    /** Signs in a seed user through the app's login call and stores session and profile as sign-in does. */
    public static void signIn(String email) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The one before signs out first, as in the app (that also drops state kept app-wide).
        if (com.sydato.android.persistence.SessionState.getInstance(app).isUserLoggedIn()) {
            com.sydato.android.util.AccountUtil.setUserSignedOut(app);
        }
        // Calls the app's login API directly with provider gb, an empty second part and the
        // credentials query; the reply's gbst becomes the session and its data the stored profile.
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
        // The per-guide sync state outlives the test too: forget its time before the guide's save
        // refreshes the attendees (a time left from an earlier test skips that refresh), so the list loads whole.
        com.sydato.android.persistence.AttendeesState.getInstance(GUIDE_ID, pointAtServer()).remove();
        installGuide();
        // Makes the downloaded guide the app-wide current guide; the installGuide just above
        // ensures it is in GuideSet.
        com.sydato.android.util.GlobalsUtil.setGuide(GuideSet.get().getDownloadedWithId(GUIDE_ID));
    }

    /** Opens the activity with its window shown (views attached), then lets the server answer. */
    public static <T extends Activity> T openShown(Class<T> type, Intent intent) throws InterruptedException {
        // visible() attaches the window so views get layout and visible rects, which collectTexts
        // needs; the controller is kept so that closeShown can end it.
        org.robolectric.android.controller.ActivityController<T> screen = Robolectric.buildActivity(type, intent).setup().visible();
        SHOWN.add(screen);
        settle();
        return screen.get();
    }

    /**
     * Static and in opening order, so screens stay open across tests until closeShown runs.
     */
    private static final java.util.List<org.robolectric.android.controller.ActivityController<?>> SHOWN = new java.util.ArrayList<>();

    /** Ends the screens openShown opened, as leaving them would (their listeners on app-wide state go). */
    public static void closeShown() {
        for (org.robolectric.android.controller.ActivityController<?> screen : SHOWN) {
            // Pause, stop and destroy follow the lifecycle order so that the screens unregister
            // what they hold on app-wide state.
            screen.pause().stop().destroy();
        }
        SHOWN.clear();
    }

    /**
     * Opens the guide from its link, with its drawer at the top, and taps the drawer's row of that
     * name; a module shown in the guide's own screen is there once its delayed commit ran.
     */
    public static ContainerActivity fromDrawer(String row) throws Exception {
        // Without this reset, the drawer state saved by an earlier test would carry over and the
        // drawer might not start at the top.
        Persistence.MENU_ITEMS_PERSISTENCE.get((long) GUIDE_ID).resetMenuItemState();
        ContainerActivity guide = openShown(ContainerActivity.class,
                UriLauncher.getIntent("gb://guide/" + GUIDE_ID, RuntimeEnvironment.getApplication()));
        click(guide.findViewById(R.id.menu), row);
        // Advances the main looper's clock by 300 ms so the delayed commit runs, then settles for
        // server answers.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        settle();
        return guide;
    }

    /** Launches the app as the launcher does (LaunchActivity) and follows the screens it starts to one of the type. */
    public static <T extends Activity> T launchTo(Class<T> type) throws Exception {
        // The server is set first, so any request the launcher makes goes to StubServer.
        pointAtServer();
        final Activity launcher = Robolectric.buildActivity(
                com.sydato.android.app.activity.LaunchActivity.class).setup().get();
        waitFor(new Callable<Boolean>() {
            @Override public Boolean call() {
                // The launcher is finished once it has started its next screen.
                return launcher.isFinishing();
            }
        });
        return follow(type);
    }

    /** Builds each screen started so far, as the system would, until one of the type; fails if none is. */
    public static <T extends Activity> T follow(Class<T> type) throws Exception {
        Intent next;
        // Consumes started intents in order and builds each as a real activity, so screens started
        // along the way run too and may add intents; intents without a component are skipped.
        while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            if (next.getComponent() == null) continue;
            Activity activity = open(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next);
            if (type.isInstance(activity)) return type.cast(activity);
        }
        // Reached when the queue empties without an activity of the type.
        throw new AssertionError(type.getSimpleName() + " was not started");
    }

    /** The next started screen's intent for the type, skipping others; null if none. */
    public static Intent nextStarted(Class<? extends Activity> type) {
        Intent next;
        while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            // Non-matching intents are consumed by the loop and are not seen again.
            if (next.getComponent() != null && next.getComponent().getClassName().equals(type.getName())) return next;
        }
        return null;
    }

    /** Clicks the shown text under root (or its nearest clickable parent); fails if it is not shown. */
    public static void click(View root, String text) {
        View view = shownText(root, text);
        if (view == null) throw new AssertionError("not shown: " + text);
        while (!view.isClickable() && view.getParent() instanceof View) view = (View) view.getParent();
        // After the climb, view is the nearest clickable ancestor of the text, or the topmost View
        // when none is clickable.
        view.performClick();
        idle();
    }

    /**
     * Same rules as shows, but returns the first matching TextView in depth-first order.
     */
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
        // Reads the default bus's private mainThreadPoster; calling handleMessage on the test
        // thread with an empty message delivers at once instead of waiting for the looper.
        java.lang.reflect.Field field = de.greenrobot.event.EventBus.class.getDeclaredField("mainThreadPoster");
        field.setAccessible(true);
        ((android.os.Handler) field.get(de.greenrobot.event.EventBus.getDefault())).handleMessage(android.os.Message.obtain());
    }

    /** The launcher, once its own launch is done, seen as a build of the given type would see it. */
    public static Context launcherAs(int type, String agreementUrl, String hash) throws Exception {
        pointAtServer();
        final LaunchActivity launcher = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        waitFor(new Callable<Boolean>() {
            @Override public Boolean call() {
                return launcher.isFinishing();
            }
        });
        // Drops the intents the launcher started so later nextStarted calls see only what the test
        // itself causes.
        shadowOf(launcher.getApplication()).clearNextStartedActivities();
        return build(launcher, type, agreementUrl, hash);
    }

    /** The app's context as a build of the given type, agreement URL and password hash would have it. */
    private static Context build(Context app, final int type, final String agreementUrl, final String hash) {
        Resources base = app.getResources();
        // Overrides only the ids listed below; every other lookup falls through to the app's own
        // resources.
        final Resources resources = new Resources(base.getAssets(), base.getDisplayMetrics(), base.getConfiguration()) {
            @Override public int getInteger(int id) {
                if (id == R.integer.standalone_guide_id) return GUIDE_ID;
                // Example: getInteger(build_type) answers the given type, standalone_guide_id
                // always answers GUIDE_ID, and any other id reads the real value.
                return id == R.integer.build_type ? type : super.getInteger(id);
            }

            @Override public String getString(int id) {
                if (id == R.string.agreement_url) return agreementUrl;
                if (id == R.string.hashed_password) return hash;
                if (id == R.string.standalone_product_identifier) return PRODUCT_IDENTIFIER;
                return super.getString(id);
            }
        };
        // Only getResources is replaced; every other call reaches the app context unchanged.
        return new ContextWrapper(app) {
            @Override public Resources getResources() {
                return resources;
            }
        };
    }

    private GuideTestSupport() {
    }
}
