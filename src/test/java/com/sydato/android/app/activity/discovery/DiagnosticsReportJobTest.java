/*
 * Installs a guide with external storage mounted, opens the diagnostics screen, triggers its first
 * options-menu item, and inspects the intent that the activity then started. The report must
 * arrive as a stream URI whose path ends in .zip. The send intent may come wrapped in a chooser,
 * so it is unwrapped before its action is checked.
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
 * The diagnostics report is mailed as a zip.
 * Pending: passes in most runs; GuideTestSupport.installGuide still times out at times after other tests.
 */
@RunWith(RobolectricTestRunner.class)
public class DiagnosticsReportJobTest {

    @Test
    public void diagnosticsReportIsMailed() throws Exception {
        // The mounted state is set before anything else runs, so the install and the report both
        // see it from the start.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        GuideTestSupport.installGuide();
        DiagnosticsActivity diagnostics = GuideTestSupport.open(DiagnosticsActivity.class, null);
        // Menu.FIRST is the item id whose click builds and sends the report.
        shadowOf(diagnostics).clickMenuItem(Menu.FIRST);
        // Idle runs the posted work, so the send activity has been started before it is read.
        GuideTestSupport.idle();
        Intent mail = shadowOf(diagnostics).getNextStartedActivity();
        // Both forms are accepted: a bare ACTION_SEND, or an ACTION_CHOOSER whose EXTRA_INTENT
        // holds that send intent.
        if (Intent.ACTION_CHOOSER.equals(mail.getAction())) mail = mail.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        // Only the attached path's suffix is checked, not the file contents.
        assertTrue(((android.net.Uri) mail.getParcelableExtra(Intent.EXTRA_STREAM)).getPath().endsWith(".zip"));
    }
}
