/*
 * Checks which intents UriLauncher builds for links once GuideTestSupport has installed guide 101.
 * It covers guide and module links, PDF and redeem links, the bare scheme, an unknown module, a
 * guide not downloaded, and links on other sites. getIntent returns an intent without starting it,
 * so most tests read its component and extras; launch answers with a boolean whether it took the
 * link. The last test goes through the package manager's resolution of VIEW intents and starts
 * UriLauncherActivity, which forwards the link and finishes.
 */
package com.sydato.android.controller.urilauncher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import com.sydato.android.GuideTestSupport;
import com.sydato.android.app.activity.discovery.DiscoveryActivity;
import com.sydato.android.app.activity.discovery.download.DownloadDetailsActivity;
import com.sydato.android.app.activity.guide.container.ContainerActivity;
import com.sydato.android.app.activity.guide.details.poi.PoiActivity;
import com.sydato.android.controller.Build;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** The link forms callers build, with the Harbour Tech guide (101) downloaded from the server. */
@RunWith(RobolectricTestRunner.class)
public class UriLauncherTest {
    private Context context;

    @Before
    public void downloadedGuide() throws Exception {
        context = GuideTestSupport.installGuide();
    }

    @Test
    public void guideLinkOpensTheContainerWithItsHome() {
        // With or without a trailing slash, and in the http share form, the link opens the same
        // container for guide 101.
        for (String link : new String[]{"gb://guide/101", "gb://guide/101/",
                "http://guides.sydato.com/guide/101/"}) {
            Intent intent = UriLauncher.getIntent(link, context);
            // The link is the assertion message, so a failure names the form that broke.
            assertEquals(link, ContainerActivity.class.getName(), intent.getComponent().getClassName());
            assertEquals(101, intent.getIntExtra("guideId", 0));
        }
    }

    @Test
    public void moduleLinkOpensThatModuleWithItsIdAndParameters() {
        Intent intent = UriLauncher.getIntent("gb://guide/101/poi/1?category=Food&dataSource=None", context);
        assertEquals(PoiActivity.class.getName(), intent.getComponent().getClassName());
        // The module's id comes from the path, and query parameters become string extras.
        assertEquals("1", intent.getStringExtra("id"));
        assertEquals("Food", intent.getStringExtra("category"));
        // "dataSource=None" is not passed on as an extra, while "category" is.
        assertFalse(intent.hasExtra("dataSource"));
    }

    @Test
    public void pdfRedeemAndBareAppLinks() {
        Intent pdf = UriLauncher.getIntent("gb://guide/101/pdf?file=plan.pdf", context);
        // Besides the file name, the PDF intent carries the installed guide's product identifier.
        assertEquals(GuideTestSupport.PRODUCT_IDENTIFIER, pdf.getStringExtra("productIdentifier"));
        assertEquals("plan.pdf", pdf.getStringExtra("file"));
        assertEquals("ABC", UriLauncher.getIntent("gb://redeem?code=ABC", context).getStringExtra("redeemCode"));
        assertEquals(DiscoveryActivity.class.getName(), UriLauncher.getIntent("gb://", context).getComponent().getClassName());
    }

    @Test
    public void unknownModuleIsRefusedWithItsMessage() {
        // An unknown module gives no intent, and the toast shows the not-supported text from
        // Build.
        assertNull(UriLauncher.getIntent("gb://guide/101/hologram", context));
        assertEquals(Build.getStringModNotSupported(context), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void guideNotDownloadedOpensItsDownloadPage() {
        // Guide 102 is not installed, since setUp installs only 101, so the link leads to its
        // download page instead of the POI.
        Intent intent = UriLauncher.getIntent("gb://guide/102/poi/1", context);
        assertEquals(DownloadDetailsActivity.class.getName(), intent.getComponent().getClassName());
    }

    @Test
    public void linksOfOtherSitesAreLeftToTheCaller() {
        // launch returns false both for an http link on another host and for a mailto link.
        assertFalse(UriLauncher.launch("http://example.org/guide/101/", context));
        assertFalse(UriLauncher.launch("mailto:someone@example.org", context));
    }

    @Test
    public void incomingLinkIsHandedToTheLauncher() {
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse("gb://guide/101"));
        List<ResolveInfo> handlers = context.getPackageManager().queryIntentActivities(view, 0);
        // The first activity that resolves the gb link is UriLauncherActivity; the same holds for
        // the http form below.
        assertEquals(UriLauncherActivity.class.getName(), handlers.get(0).activityInfo.name);
        // the http form that the guide's share link carries
        Intent http = new Intent(Intent.ACTION_VIEW, Uri.parse("http://guides.sydato.com/guide/101/"));
        assertEquals(UriLauncherActivity.class.getName(),
                context.getPackageManager().queryIntentActivities(http, 0).get(0).activityInfo.name);

        // Creating the activity is enough for it to start the container and finish.
        UriLauncherActivity activity = Robolectric.buildActivity(UriLauncherActivity.class, view).create().get();
        assertEquals(ContainerActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }
}
