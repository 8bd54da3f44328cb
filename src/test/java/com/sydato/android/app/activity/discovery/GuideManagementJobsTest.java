/*
 * Installs the test guide, finds its card on the discovery home, long-presses it and confirms the
 * dialog. It then waits until GuideSet no longer holds the product identifier. The bundle
 * directory is resolved before the delete, so the same path can be checked afterwards for removal
 * from disk.
 */
package com.sydato.android.app.activity.discovery;

import static com.sydato.android.GuideTestSupport.click;
import static com.sydato.android.GuideTestSupport.find;
import static com.sydato.android.GuideTestSupport.follow;
import static com.sydato.android.GuideTestSupport.launchTo;
import static com.sydato.android.GuideTestSupport.waitFor;
import static com.sydato.android.app.activity.discovery.DiscoveryJobsTest.guideCard;
import static com.sydato.android.app.activity.discovery.DiscoveryJobsTest.waitShown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.view.Menu;
import android.view.View;
import android.widget.CheckBox;

import com.sydato.android.GuideTestSupport;
import com.sydato.android.R;
import com.sydato.android.app.activity.AboutActivity;
import com.sydato.android.app.activity.DiagnosticsActivity;
import com.sydato.android.app.activity.GuidebookOptionsActivity;
import com.sydato.android.persistence.GuideBundle;
import com.sydato.android.util.GuideSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.util.concurrent.Callable;

/**
 * Delete a guide from the discovery home.
 * Pending: passes as the first test of a JVM; after other tests GuideTestSupport.installGuide
 * still times out at times (the download's GuideSaveComplete is not seen by GuideSet).
 */
@RunWith(RobolectricTestRunner.class)
public class GuideManagementJobsTest {

    private static final String PID = GuideTestSupport.PRODUCT_IDENTIFIER;

    @Test
    public void deleteRemovesTheBundleAndTheRow() throws Exception {
        final Application app = GuideTestSupport.installGuide();
        // Resolved while the guide is still installed, so the path checked at the end is the one
        // the install used.
        File bundle = GuideBundle.getGuideBundleRootDirectory(PID, app);
        View home = launchTo(DiscoveryActivity.class).getWindow().getDecorView();
        waitShown(home, "Harbour Tech Conference 2027");
        // A long press on the card's selector opens the confirmation, and the latest dialog's
        // positive button accepts it.
        guideCard(home, PID).findViewById(R.id.selector).performLongClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Removal from GuideSet happens asynchronously, so poll until the entry is gone before
        // looking at the disk.
        waitFor(new Callable<Boolean>() {
            @Override public Boolean call() {
                return GuideSet.get().get(PID) == null;
            }
        });
        // The directory itself must be gone, not merely emptied.
        assertFalse(bundle.exists());
    }

}
