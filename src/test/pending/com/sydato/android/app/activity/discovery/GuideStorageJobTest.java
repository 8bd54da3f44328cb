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
 * Issue 14, B9: guides move to the SD card from the options screen.
 * Pending: fails (not yet looked into: the move or its wait).
 */
@RunWith(RobolectricTestRunner.class)
public class GuideStorageJobTest {

    private static final String PID = GuideTestSupport.PRODUCT_IDENTIFIER;

    @Test
    public void guidesMoveToTheSdCard() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        final Application app = GuideTestSupport.installGuide();
        View home = launchTo(DiscoveryActivity.class).getWindow().getDecorView();
        find(home, SettingsView.class).performClick();
        final GuidebookOptionsActivity options = follow(GuidebookOptionsActivity.class);
        ((com.rey.material.widget.CheckBox) options.findViewById(R.id.saveToFile)).setChecked(true);
        options.findViewById(R.id.saveOptions).performClick();
        waitFor(new Callable<Boolean>() {
            @Override public Boolean call() {
                return options.isFinishing();
            }
        });
        assertTrue(GuideBundle.isGuidesSavedToSDCard(app));
        assertTrue(GuideBundle.getGuideBundleRootDirectory(PID, app).getPath()
                .startsWith(app.getExternalFilesDir(null).getParentFile().getPath()));
        assertEquals(PID, GuideSet.get().get(PID).getProductIdentifier());
    }
}
