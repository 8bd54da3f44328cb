/*
 * Installs the guide through GuideTestSupport, then drives ExternalAppActivity either from the
 * guide's drawer or from a guide link that UriLauncher turns into an intent. Each test checks the
 * next intent the app started. The package manager shadow decides which of the guide's apps counts
 * as installed: only a component registered with a MAIN/LAUNCHER filter is launched. Any other app
 * opens its web page instead, and an app the guide lacks opens nothing.
 */
package com.sydato.android.app.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;

import com.sydato.android.GuideTestSupport;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * From the guide's drawer: the guide's app that is installed is launched; for the one that is
 * not, its web page opens in WebActivity instead.
 */
@RunWith(RobolectricTestRunner.class)
public class ExternalAppJobTest {

    @After
    public void tearDown() {
        // Closes the screens GuideTestSupport showed, so they do not linger into the next test.
        GuideTestSupport.closeShown();
    }

    @Test
    public void launchesTheInstalledAppAndFallsBackToTheWebPageOfTheOther() throws Exception {
        android.app.Application app = GuideTestSupport.installGuide();
        // The device has the guide's "Expo App" (externalapp row 1) with its launcher screen, not its "Parking" app (row 2).
        ComponentName expo = new ComponentName("org.example.expo", "org.example.expo.MainActivity");
        // Registering the activity alone is not enough: the launcher filter is what makes it
        // resolvable as the app's launch screen.
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(expo);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(expo, launcher);

        GuideTestSupport.fromDrawer("Expo App");
        GuideTestSupport.follow(ExternalAppActivity.class);
        // follow builds the ExternalAppActivity that the drawer started, and the intent that
        // activity starts must target the registered component.
        assertEquals(expo, GuideTestSupport.nextStarted().getComponent());

        GuideTestSupport.fromDrawer("Parking");
        GuideTestSupport.follow(ExternalAppActivity.class);
        // No launcher is registered for this app, so the intent started must open WebActivity with
        // the page address as dataSource.
        Intent web = GuideTestSupport.nextStarted(WebActivity.class);
        assertEquals("https://parking.example.org/", web.getStringExtra("dataSource"));
    }

    @Test
    public void aLinkToAnAppTheGuideLacksClosesWithoutOpeningAnything() throws Exception {
        android.app.Application app = GuideTestSupport.installGuide();
        Intent link = com.sydato.android.controller.urilauncher.UriLauncher.getIntent(
                "gb://guide/" + GuideTestSupport.GUIDE_ID + "/externalApp?i=9", app);
        ExternalAppActivity screen = GuideTestSupport.open(ExternalAppActivity.class, link);
        assertTrue(screen.isFinishing());
        assertNull(GuideTestSupport.nextStarted());
    }
}
