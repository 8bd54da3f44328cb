/*
 * Follows the path a user takes from the app's discovery screen into a guide. It waits for the
 * installed guide's card to appear, taps it, and follows the started container. It then opens the
 * drawer and waits for the sponsor image to load. The banner must stay GONE until its image
 * arrives. A tap on the loaded banner must start a view intent for the sponsor's link.
 */
package com.sydato.android.app.activity.guide.container;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;

import com.sydato.android.GuideTestSupport;
import com.sydato.android.R;
import com.sydato.android.app.activity.discovery.DiscoveryActivity;
import com.sydato.android.app.activity.discovery.DiscoveryJobsTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import java.time.Duration;

/**
 * The guide's sponsor banner. A class of its own: the discovery screen it leaves open stays subscribed to
 * the app's events, and would slow the next test's download events.
 */
@RunWith(RobolectricTestRunner.class)
public class SponsorBannerJobTest {

    /** From the app's start, the guide's open drawer shows its sponsors' banner, and a tap opens the sponsor's link. */
    @Test
    public void theOpenDrawerShowsTheGuideSponsorsBanner() throws Exception {
        GuideTestSupport.installGuide();
        View home = GuideTestSupport.launchTo(DiscoveryActivity.class).getWindow().getDecorView();
        // The card shows up asynchronously, so the test polls for it before tapping.
        GuideTestSupport.waitFor(() -> DiscoveryJobsTest.guideCard(home, GuideTestSupport.PRODUCT_IDENTIFIER) != null);
        DiscoveryJobsTest.guideCard(home, GuideTestSupport.PRODUCT_IDENTIFIER).findViewById(R.id.selector).performClick();
        ContainerActivity activity = GuideTestSupport.follow(ContainerActivity.class);
        SponsorView sponsor = (SponsorView) activity.findViewById(R.id.sponsors);
        // Before the drawer opens no banner image has loaded, so the view is hidden.
        assertEquals(View.GONE, sponsor.getVisibility());
        ((DrawerView) activity.findViewById(R.id.folder)).openDrawer(Gravity.LEFT, false);
        // Picasso batches its results on its own looper after 200 ms of the host's paused clock: let the clock run.
        GuideTestSupport.waitFor(() -> {
            // Each poll moves the paused main-looper clock on by 250 ms, just past the 200 ms
            // batching delay, so each round can deliver a batch.
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
            return sponsor.getDrawable() != null;
        });
        assertEquals(View.VISIBLE, sponsor.getVisibility());
        // The click must start an ACTION_VIEW intent whose data is the sponsor's link.
        sponsor.performClick();
        Intent link = GuideTestSupport.nextStarted();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals("https://northwind.example", link.getDataString());
    }
}
