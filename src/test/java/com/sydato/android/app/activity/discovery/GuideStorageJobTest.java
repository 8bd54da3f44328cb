/*
 * Installs a guide with the card mounted and clears the stored card flag. It then ticks the
 * save-to-file box on the options screen and saves. Once that screen finishes, the bundle root
 * must resolve under the app's external files directory and still contain guide.db. GuideSet must
 * still know the guide under the same identifier.
 */
package com.sydato.android.app.activity.discovery;

import static com.sydato.android.GuideTestSupport.find;
import static com.sydato.android.GuideTestSupport.follow;
import static com.sydato.android.GuideTestSupport.launchTo;
import static com.sydato.android.GuideTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.os.Environment;
import android.view.View;

import com.sydato.android.GuideTestSupport;
import com.sydato.android.R;
import com.sydato.android.app.activity.GuidebookOptionsActivity;
import com.sydato.android.persistence.GuideBundle;
import com.sydato.android.util.GuideSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

import java.util.concurrent.Callable;

/**
 * Guides move to the SD card from the options screen.
 */
@RunWith(RobolectricTestRunner.class)
public class GuideStorageJobTest {

    private static final String PID = GuideTestSupport.PRODUCT_IDENTIFIER;

    @Test
    public void guidesMoveToTheSdCard() throws Exception {
        // The test host starts with no card mounted, and the app keeps the mount state it saw first
        // (BundleLocationPersistence): mount the card and let the app see it, as on a device that has one.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        final Application app = GuideTestSupport.installGuide();
        // The install may already have stored a flag. Removing it with commit, which writes
        // synchronously, before launch makes the app read the mounted state afresh.
        app.getSharedPreferences("SAVETOSD", Context.MODE_PRIVATE).edit().remove("HASSDCARD").commit();
        View home = launchTo(DiscoveryActivity.class).getWindow().getDecorView();
        // The options screen is reached through the discovery home's settings view.
        find(home, SettingsView.class).performClick();
        final GuidebookOptionsActivity options = follow(GuidebookOptionsActivity.class);
        ((com.rey.material.widget.CheckBox) options.findViewById(R.id.saveToFile)).setChecked(true);
        options.findViewById(R.id.saveOptions).performClick();
        // Poll until options finishes. The asserts below expect the move to be complete by then.
        waitFor(new Callable<Boolean>() {
            @Override public Boolean call() {
                return options.isFinishing();
            }
        });
        assertTrue(GuideBundle.isGuidesSavedToSDCard(app));
        assertTrue(GuideBundle.getGuideBundleRootDirectory(PID, app).getPath()
                .startsWith(app.getExternalFilesDir(null).getPath()));
        // guide.db inside the new root shows the files moved with it, not only the location
        // setting.
        assertTrue(new java.io.File(GuideBundle.getGuideBundleRootDirectory(PID, app), "guide.db").isFile());
        // The guide stays registered under the same identifier after the move.
        assertEquals(PID, GuideSet.get().get(PID).getProductIdentifier());
    }
}
