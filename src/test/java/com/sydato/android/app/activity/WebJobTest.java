/*
 * Builds the web screen's intent from a launcher URI that names a bundle file and a title, then
 * reads the WebView's shadow to see what it loaded. The guide is reinstalled first so that file
 * exists. A phone link is then handed straight to the view's client, and the intent it starts is
 * taken from the queue of started activities.
 */
package com.sydato.android.app.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import com.sydato.android.GuideTestSupport;
import com.sydato.android.R;
import com.sydato.android.controller.urilauncher.UriLauncher;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The web module loads a file of the guide bundle and hands a tel: link to the dialer. */
@RunWith(RobolectricTestRunner.class)
public class WebJobTest {

    @Test
    public void loadsBundleFileAndDialsTelLinks() throws Exception {
        GuideTestSupport.installGuideAfresh();
        // The dataSource query parameter names the file inside the guide bundle. The launcher
        // turns the whole URI into the intent that opens WebActivity.
        Intent intent = UriLauncher.getIntent("gb://guide/101/web?dataSource=about.html&title=About",
                RuntimeEnvironment.getApplication());
        WebActivity web = GuideTestSupport.open(WebActivity.class, intent);
        WebView view = (WebView) web.findViewById(R.id.webviewDisplay);
        String loaded = shadowOf(view).getLastLoadedUrl();
        assertTrue(loaded, loaded.startsWith("file://") && loaded.endsWith("about.html"));

        // A true result means the client handled the link itself and the WebView did not navigate
        // to it.
        assertTrue(shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, "tel:+15035550100"));
        // The handled link must have started an activity, and the next started intent is the one
        // checked below.
        Intent dial = GuideTestSupport.nextStarted();
        assertEquals(Intent.ACTION_VIEW, dial.getAction());
        assertEquals("tel:+15035550100", dial.getDataString());
    }
}
