/*
 * Installs the test guide, launches the discovery activity and reads its decor view to check that
 * server categories and the installed guide are both shown. Only one category is awaited. Once it
 * appears, the other category and the guide title are asserted at once, on the expectation that
 * the same load filled every row.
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
 * The discovery home lists the server's categories and the downloaded guide.
 * Pending: passes as the first test of a JVM; after other tests GuideTestSupport.installGuide
 * still times out at times (the download's GuideSaveComplete is not seen by GuideSet).
 */
@RunWith(RobolectricTestRunner.class)
public class DiscoveryHomeJobTest {

    @Test
    public void homeListsCategoriesAndTheDownloadedGuide() throws Exception {
        // The guide is installed before launch so the home list can include it.
        GuideTestSupport.installGuide();
        View home = launchTo(DiscoveryActivity.class).getWindow().getDecorView();
        // Waiting on one category shows the server response has been applied to the screen.
        DiscoveryJobsTest.waitShown(home, "Conferences");
        assertTrue(shows(home, "Business Events"));
        assertTrue(shows(home, "Harbour Tech Conference 2027"));
    }
}
