package com.sydato.android.controller.urilauncher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import com.sydato.android.R;
import com.sydato.android.app.activity.discovery.DiscoveryActivity;
import com.sydato.android.app.activity.discovery.download.DownloadDetailsActivity;
import com.sydato.android.app.activity.guide.container.ContainerActivity;
import com.sydato.android.app.activity.guide.details.poi.PoiActivity;
import com.sydato.android.controller.Build;
import com.sydato.android.model.GuideSummary;
import com.sydato.android.util.Guide;
import com.sydato.android.util.GuideSet;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/**
 * Pending: moves to src/test/java once controller/urilauncher compiles in the build (it needs the
 * module activities and fragment providers of issues 16-18). Job B12: the link forms callers
 * build, with guide 7 downloaded. These checks passed in a scratch build with empty activities.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class UriLauncherTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void downloadedGuide() throws Exception {
        GuideSummary summary = new GuideSummary(new JSONObject("{\"id\":\"7\",\"owner_id\":\"1\",\"type\":\"summary\"}"));
        summary.productIdentifier = "expo7";
        List<Guide> guides = new ArrayList<>();
        guides.add(new Guide(null, summary));
        GuideSet.initialize(guides);
    }

    @Test
    public void guideLinkOpensTheContainerWithItsHome() {
        for (String link : new String[]{"gb://guide/7", "gb://guide/7/",
                "http://" + context.getString(R.string.app_host_http) + "/guide/7/"}) {
            Intent intent = UriLauncher.getIntent(link, context);
            assertEquals(link, ContainerActivity.class.getName(), intent.getComponent().getClassName());
            assertEquals(7, intent.getIntExtra("guideId", 0));
        }
    }

    @Test
    public void moduleLinkOpensThatModuleWithItsIdAndParameters() {
        Intent intent = UriLauncher.getIntent("gb://guide/7/poi/20?category=Food&dataSource=None", context);
        assertEquals(PoiActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("20", intent.getStringExtra("id"));
        assertEquals("Food", intent.getStringExtra("category"));
        assertFalse(intent.hasExtra("dataSource"));
    }

    @Test
    public void pdfRedeemAndBareAppLinks() {
        Intent pdf = UriLauncher.getIntent("gb://guide/7/pdf?file=plan.pdf", context);
        assertEquals("expo7", pdf.getStringExtra("productIdentifier"));
        assertEquals("plan.pdf", pdf.getStringExtra("file"));
        assertEquals("ABC", UriLauncher.getIntent("gb://redeem?code=ABC", context).getStringExtra("code"));
        assertEquals(DiscoveryActivity.class.getName(), UriLauncher.getIntent("gb://", context).getComponent().getClassName());
    }

    @Test
    public void unknownModuleIsRefusedWithItsMessage() {
        assertNull(UriLauncher.getIntent("gb://guide/7/hologram", context));
        assertEquals(Build.getStringModNotSupported(context), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void guideNotDownloadedOpensItsDownloadPage() {
        Intent intent = UriLauncher.getIntent("gb://guide/8/poi/1", context);
        assertEquals(DownloadDetailsActivity.class.getName(), intent.getComponent().getClassName());
    }

    @Test
    public void linksOfOtherSitesAreLeftToTheCaller() {
        assertFalse(UriLauncher.launch("http://example.org/guide/7/", context));
        assertFalse(UriLauncher.launch("mailto:someone@example.org", context));
    }

    @Test
    public void incomingLinkIsHandedToTheLauncher() {
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse("gb://guide/7"));
        List<ResolveInfo> handlers = context.getPackageManager().queryIntentActivities(view, 0);
        assertEquals(UriLauncherActivity.class.getName(), handlers.get(0).activityInfo.name);

        UriLauncherActivity activity = Robolectric.buildActivity(UriLauncherActivity.class, view).create().get();
        assertEquals(ContainerActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }
}
