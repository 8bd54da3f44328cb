/*
 * Exercises the app's start and foreground lifecycle under Robolectric against the test server. A
 * plain launch lands on discovery, and a server minimum version above the installed one diverts to
 * the incompatible screen. The third foregrounding opens the NPS survey, and pausing sends an
 * AppSession analytics event carrying a duration. One helper pauses, lets a second of main-looper
 * time pass and resumes. The other PUTs a minimum-version record to the server; the version test
 * sets it and restores it in a finally block, so later tests see a minimum every version meets.
 */
package com.sydato.android.app.activity;

import static com.sydato.android.GuideTestSupport.idle;
import static com.sydato.android.GuideTestSupport.launchTo;
import static com.sydato.android.GuideTestSupport.nextStarted;
import static com.sydato.android.GuideTestSupport.shows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.sydato.android.CurrentUser;
import com.sydato.android.GuideTestSupport;
import com.sydato.android.app.activity.discovery.DiscoveryActivity;
import com.sydato.android.app.activity.minapp.IncompatibleActivity;
import com.sydato.android.app.activity.nps.NpsSurveyActivity;
import com.sydato.android.app.activity.settings.Settings;
import com.sydato.android.controller.Build;
import com.sydato.android.controller.GcmPush;
import com.sydato.android.controller.analytics.AnalyticsTracker;
import com.sydato.android.controller.analytics.AnalyticsTrackerFactory;
import com.sydato.android.controller.analytics.TrackerEvent;
import com.sydato.android.persistence.CurrentUserState;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.OutputStream;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

/** The app's start, the NPS survey, push channels and the app session. */
@RunWith(RobolectricTestRunner.class)
public class LaunchJobsTest {

    @Test
    public void launchOpensDiscoveryAndFinishesTheLauncher() throws Exception {
        assertNotNull(launchTo(DiscoveryActivity.class));
    }

    @Test
    public void anOutdatedVersionShowsTheIncompatibleScreen() throws Exception {
        Application app = GuideTestSupport.pointAtServer();
        // the server asks for version 1 (this build's); the installed app is older
        putMinApp(app, "{\"min_version_code\":1,\"message\":\"Please update the app.\"}");
        try {
            // Clearing Build.packageInfo before the version code changes keeps Build from reusing
            // package info read earlier, so the shadowed version 0 is what counts.
            Build.packageInfo = null;
            // Version 0 against a server minimum of 1 puts the installed app below the minimum, so
            // the start must stop at the incompatible screen.
            shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionCode = 0;
            IncompatibleActivity screen = launchTo(IncompatibleActivity.class);
            assertTrue(shows(screen.getWindow().getDecorView(), "Please update the app."));
            // The incompatible screen replaces the normal start, so discovery must not be started
            // as well.
            assertNull(nextStarted(DiscoveryActivity.class));
        } finally {
            // Reset in finally so the shadowed version does not leak into later tests; the minimum
            // goes back to 0, which any version code meets.
            Build.packageInfo = null;
            putMinApp(app, "{\"min_version_code\":0,\"message\":\"\"}");
        }
    }

    @Test
    public void theThirdForegroundingOpensTheNpsSurvey() throws Exception {
        GuideTestSupport.pointAtServer();
        ActivityController<AboutActivity> screen = Robolectric.buildActivity(AboutActivity.class).setup();
        // setup() was the first foregrounding and this is the second, so no survey is expected
        // yet.
        toBackgroundAndBack(screen);
        assertNull(nextStarted(NpsSurveyActivity.class));
        toBackgroundAndBack(screen);
        // The third foregrounding must start the survey.
        assertNotNull(nextStarted(NpsSurveyActivity.class));
    }

    @Test
    public void theAppSessionIsReportedWhenTheAppLeavesTheForeground() throws Exception {
        GuideTestSupport.pointAtServer();
        final AnalyticsTracker mixpanel = AnalyticsTrackerFactory.getInstance().getTracker();
        final List<TrackerEvent> sent = new ArrayList<TrackerEvent>();
        // Wraps the current tracker in a dynamic proxy that records every trackEvent argument and
        // then forwards each call to the original tracker. Analytics keep working as before while
        // the test can inspect what was sent.
        AnalyticsTrackerFactory.getInstance().setTracker((AnalyticsTracker) Proxy.newProxyInstance(
                getClass().getClassLoader(), new Class<?>[] {AnalyticsTracker.class}, new InvocationHandler() {
                    @Override public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
                        if (method.getName().equals("trackEvent")) sent.add((TrackerEvent) args[0]);
                        return method.invoke(mixpanel, args);
                    }
                }));
        ActivityController<AboutActivity> screen = Robolectric.buildActivity(AboutActivity.class).setup();
        screen.pause();
        // Three seconds of main-looper time pass after the pause before the recorded events are
        // searched.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        TrackerEvent session = null;
        // If several AppSession events were sent, the last one is kept.
        for (TrackerEvent event : sent) if (event.getEventName().equals("AppSession")) session = event;
        assertNotNull(session);
        assertNotNull(session.getProperties().get("duration"));
    }

    private static void toBackgroundAndBack(ActivityController<?> screen) {
        screen.pause();
        // One second in the background between pause and resume; idle() then runs whatever the
        // resume posted.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        screen.resume();
        idle();
    }

    private static void putMinApp(Application app, String body) throws Exception {
        // PUTs the JSON body to the minapp endpoint for this platform and app id. Any status other
        // than 200 fails the test before the launch runs.
        HttpURLConnection c = (HttpURLConnection) new URL(Settings.getAPIHost(app)
                + "/service/v2/minapp/?platform=android&app_id=guidebook").openConnection();
        c.setRequestMethod("PUT");
        c.setDoOutput(true);
        OutputStream out = c.getOutputStream();
        out.write(body.getBytes("UTF-8"));
        out.close();
        assertEquals(200, c.getResponseCode());
        c.disconnect();
    }
}
