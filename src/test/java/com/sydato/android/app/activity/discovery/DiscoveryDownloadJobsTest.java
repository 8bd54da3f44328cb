/*
 * Covers two download paths that reuse DiscoveryJobsTest's helpers: entering a redeem code on the
 * discovery screen, and tapping a guide card on the home list. Both end in downloadAndOpen, which
 * waits until GuideSet holds a downloaded guide with the expected id, then follows the container
 * activity. Neither test installs a guide first, so the download is what must register it.
 */
package com.sydato.android.app.activity.discovery;

import static com.sydato.android.GuideTestSupport.click;
import static com.sydato.android.GuideTestSupport.find;
import static com.sydato.android.GuideTestSupport.follow;
import static com.sydato.android.GuideTestSupport.launchTo;
import static com.sydato.android.GuideTestSupport.nextStarted;
import static com.sydato.android.GuideTestSupport.shows;
import static com.sydato.android.GuideTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.google.zxing.Result;
import com.sydato.android.GuideTestSupport;
import com.sydato.android.R;
import com.sydato.android.app.activity.CategoryActivity;
import com.sydato.android.app.activity.discovery.download.DownloadDetailsActivity;
import com.sydato.android.app.activity.discovery.browse.GuidePageView;
import com.sydato.android.app.activity.guide.container.ContainerActivity;
import com.sydato.android.util.GuideSet;

import me.dm7.barcodescanner.zxing.ZXingScannerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;

/**
 * Redeem a code then download; download a guide then open it.
 */
@RunWith(RobolectricTestRunner.class)
public class DiscoveryDownloadJobsTest {

    @Test
    public void aCodeOpensThePrivateGuideAndDownloadsIt() throws Exception {
        DiscoveryActivity discovery = launchTo(DiscoveryActivity.class);
        // An empty code must be refused: nextStarted returning null shows no details screen was
        // queued.
        DiscoveryJobsTest.typeCode(discovery, "");
        assertNull(nextStarted(DownloadDetailsActivity.class));
        // A valid code opens the details screen, and the download is expected to register the
        // guide under id 102.
        DiscoveryJobsTest.typeCode(discovery, "RIVER2027");
        DiscoveryJobsTest.downloadAndOpen(follow(DownloadDetailsActivity.class), 102);
    }


    @Test
    public void downloadThenOpenLandsInTheGuide() throws Exception {
        View home = launchTo(DiscoveryActivity.class).getWindow().getDecorView();
        // The card exists only once the home list has loaded, so wait for the guide's title first.
        DiscoveryJobsTest.waitShown(home, "Harbour Tech Conference 2027");
        // guideCard finds the card by product identifier, and tapping its selector starts the
        // details screen.
        DiscoveryJobsTest.guideCard(home, GuideTestSupport.PRODUCT_IDENTIFIER).findViewById(R.id.selector).performClick();
        // This card's guide must register under GUIDE_ID.
        DiscoveryJobsTest.downloadAndOpen(follow(DownloadDetailsActivity.class), GuideTestSupport.GUIDE_ID);
    }

    /** Taps Download on the details screen; the guide is saved and opens in its container. */
}
