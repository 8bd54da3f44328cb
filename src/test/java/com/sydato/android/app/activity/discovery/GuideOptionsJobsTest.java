/*
 * Installs the guide, opens About through the discovery home's AboutView, and taps the version
 * label one tap at a time. It checks that diagnostics stays closed through seven taps and starts
 * on the next one. The diagnostics screen that follows must list the installed guide by title.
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
 * The About screen and the diagnostics screen (eight taps on the version open it).
 */
@RunWith(RobolectricTestRunner.class)
public class GuideOptionsJobsTest {

    private static final String PID = GuideTestSupport.PRODUCT_IDENTIFIER;

    @Test
    public void aboutShowsTheVersionAndEightTapsOpenDiagnostics() throws Exception {
        // The guide is installed so that diagnostics has a guide to list.
        GuideTestSupport.installGuide();
        View home = launchTo(DiscoveryActivity.class).getWindow().getDecorView();
        find(home, AboutView.class).performClick();
        AboutActivity about = follow(AboutActivity.class);
        // The version label reads 1.0 here, and click finds it by that text, so a different
        // version string would break every tap below.
        waitShown(about.getWindow().getDecorView(), "1.0");
        // Seven taps must not reach the threshold, so nothing may start yet.
        for (int i = 0; i < 7; i++) click(about.getWindow().getDecorView(), "1.0");
        assertNull(GuideTestSupport.nextStarted(DiagnosticsActivity.class));
        // The eighth tap is the one expected to start diagnostics.
        click(about.getWindow().getDecorView(), "1.0");
        DiagnosticsActivity diagnostics = follow(DiagnosticsActivity.class);
        // The guide's title must appear on the diagnostics screen.
        waitShown(diagnostics.getWindow().getDecorView(), "Harbour Tech");
    }
}
