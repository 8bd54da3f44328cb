/*
 * Checks that a guide update published on the stub server reaches a guide screen that is already
 * open. installGuide lays down the downloaded guide, and the server is told to run an SQL update
 * on the event table. Opening the container by its guide link starts the update check. The test
 * then waits for the screen to finish and reads the restart intent it started. Last, it reopens
 * the guide's database from its bundle path to find the appended text.
 */
package com.sydato.android.app.activity.guide;

import static com.sydato.android.GuideTestSupport.GUIDE_ID;
import static com.sydato.android.GuideTestSupport.PRODUCT_IDENTIFIER;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.sydato.android.GuideTestSupport;
import com.sydato.android.app.activity.guide.container.ContainerActivity;
import com.sydato.android.controller.urilauncher.UriLauncher;
import com.sydato.android.persistence.GuideDatabase;
import com.sydato.android.util.Guide;
import com.sydato.android.util.GuideSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;

import stubserver.StubServer;

/** The server publishes a newer guide version; the open guide applies it and restarts. */
@RunWith(RobolectricTestRunner.class)
public class GuideUpdateTest {
    private static final String STREAMED = " Streamed live.";

    @Test
    public void newerVersionIsAppliedAndTheScreenRestarts() throws Exception {
        Application app = GuideTestSupport.installGuide();
        StubServer.shared().updateGuide(PRODUCT_IDENTIFIER,
                "UPDATE guidebook_event SET description = description || '" + STREAMED + "' WHERE id = 1", null);
        final ContainerActivity activity = GuideTestSupport.open(ContainerActivity.class,
                UriLauncher.getIntent("gb://guide/" + GUIDE_ID, app));
        // Polls until the activity is finishing, which is how it hands over to the restarted
        // screen once the update is applied.
        GuideTestSupport.waitFor(new Callable<Boolean>() {
            @Override public Boolean call() {
                return activity.isFinishing();
            }
        });
        // The next started intent is the relaunch, and it must carry RESTARTED set to true.
        Intent restarted = shadowOf(activity).getNextStartedActivity();
        assertTrue(restarted.getBooleanExtra("RESTARTED", false));
        // The bundle path is looked up again, so the check reads the guide's database file as it
        // stands after the update.
        String path = Guide.getDatabasePath(GuideSet.get().getDownloadedWithId(GUIDE_ID).getBundle());
        assertTrue(new GuideDatabase(path, app).getSession().getGuideEventDao().load(1L).getDescription().endsWith(STREAMED));
    }
}
