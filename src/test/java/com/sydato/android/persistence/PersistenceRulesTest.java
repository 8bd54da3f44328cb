/*
 * Exercises persistence rules through the Robolectric application context. It covers where a guide
 * bundle is looked for on disk and what makes it valid, how a tracked session reports its length,
 * and how the NPS launch count persists. It also checks that the app's time zone provider serves
 * real zones. The tests use separate keys and files but share one application context and its
 * storage.
 */
package com.sydato.android.persistence;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.joda.time.DateTimeZone;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** Guide bundles on disk, timed sessions, the NPS launch count and the time zone provider. */
@RunWith(RobolectricTestRunner.class)
public class PersistenceRulesTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void bundleIsFoundWhereLocationSaysAndNeedsGuideDb() throws Exception {
        // The location is computed for the id before the folder exists.
        File root = new BundleLocationPersistence(context).getBundleLocation("expo2026");
        // With no folder, the factory returns an InvalidGuideBundle rather than null.
        assertTrue(GuideBundleFactory.get("expo2026", context) instanceof InvalidGuideBundle);

        root.mkdirs();
        new File(root, "logo.png").createNewFile();
        // A folder holding other files is still invalid; guide.db is what makes it a bundle.
        assertTrue(GuideBundleFactory.get("expo2026", context) instanceof InvalidGuideBundle);

        new File(root, "guide.db").createNewFile();
        GuideBundle bundle = GuideBundleFactory.get("expo2026", context);
        assertFalse(bundle instanceof InvalidGuideBundle);
        // The root path ends with a separator, so file names can be appended to it directly.
        assertEquals(root.getAbsolutePath() + File.separator, bundle.getRootPath());
        assertEquals(new File(root, "logo.png"), bundle.getFile("logo.png"));

        GuideBundle.deleteGuide("expo2026", context);
        assertFalse(root.exists());
        // With the folder gone and no bundle for this id to be had, the fallback also returns an
        // invalid bundle.
        assertTrue(GuideBundleFactory.getExistingOrCreateFromAssets("expo2026", context) instanceof InvalidGuideBundle);
    }

    @Test
    public void sessionLengthIsReportedOnceOnEnd() throws Exception {
        final List<TrackedSession> completed = new ArrayList<>();
        TrackedSessionManager manager = TrackedSessionManager.getInstance(new TrackedSessionManager.SessionCompleteCallback() {
            @Override
            public void onSessionComplete(TrackedSession session) {
                completed.add(session);
            }
        });

        // Trace: the first start opens the session, and the second start with the same key does
        // not reset its start time. The first end reports it, and the second end finds nothing
        // left. The result is one completion lasting at least 30 ms.
        manager.startSession("GuideSession");
        Thread.sleep(30);
        manager.startSession("GuideSession");
        manager.endSession("GuideSession");
        manager.endSession("GuideSession");

        assertEquals(1, completed.size());
        assertEquals("GuideSession", completed.get(0).getUuid());
        assertTrue(completed.get(0).getSessionLength() >= 30);
    }

    @Test
    public void npsLaunchCountReachesThreeOnThirdForeground() {
        NpsSurveyPreferences prefs = new NpsSurveyPreferences(context);
        for (int launch = 1; launch <= 3; launch++) {
            // Before each of the three increments the count has not yet reached three.
            assertFalse(prefs.getAppLaunchCount() == 3);
            prefs.incrementAppLaunchCount();
        }
        // A new instance reads 3, so the count is stored in preferences rather than held in the
        // object.
        assertEquals(3, new NpsSurveyPreferences(context).getAppLaunchCount());
    }

    @Test
    public void timeZoneProviderKnowsRealZones() {
        // Installs the provider as Joda's zone provider before any zone is looked up.
        FastDateTimeZoneProvider.initialize();
        DateTimeZone berlin = DateTimeZone.forID("Europe/Berlin");
        // One hour in milliseconds, the zone's standard offset at epoch 0.
        assertEquals(3600000, berlin.getStandardOffset(0L));
        assertTrue(DateTimeZone.getProvider() instanceof FastDateTimeZoneProvider);
    }
}
