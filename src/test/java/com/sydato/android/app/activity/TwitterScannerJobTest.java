/*
 * Drives the Twitter module and the scanner from the guide's drawer. For Twitter, a local
 * HttpServer on a free port becomes twitter4j's REST base URL and answers every request with 503.
 * The module must show the could-not-connect toast after a single search request for the guide's
 * hashtag. For the scanner, a QR result is handed to the screen as the camera's decoder would hand
 * it. The link must start the schedule screen and finish the scanner. tearDown closes the screens
 * that were shown.
 */
package com.sydato.android.app.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.sun.net.httpserver.HttpServer;
import com.sydato.android.GuideTestSupport;
import com.sydato.android.R;
import com.sydato.android.controller.TwitterClient;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;

import twitter4j.auth.AccessToken;

/**
 * The Twitter module and the scanner, each opened from the guide's drawer, up to their outside services: the Twitter
 * module hands the search for the guide's hashtag to twitter4j (whose requests go to a local
 * listener standing in for the unreachable service, answering it is unavailable); a code the
 * camera read is launched as the link it names.
 */
@RunWith(RobolectricTestRunner.class)
public class TwitterScannerJobTest {

    @After
    public void tearDown() {
        GuideTestSupport.closeShown();
    }

    @Test
    public void twitterModuleSearchesTheHashtagThroughTwitter4j() throws Exception {
        final List<String> asked = new ArrayList<>();
        // Port 0 picks a free port. Request URIs are added under a lock because the server's
        // threads add them while the test thread reads the list.
        HttpServer twitter = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        twitter.createContext("/", ex -> {
            synchronized (asked) {
                asked.add(ex.getRequestURI().toString());
            }
            // 503 with a length of -1 sends no body, so every call answers that the service is
            // unavailable.
            ex.sendResponseHeaders(503, -1);
            ex.close();
        });
        twitter.start();
        // Set before the module opens, so twitter4j's search goes to the local server's port.
        System.setProperty("twitter4j.restBaseURL", "http://127.0.0.1:" + twitter.getAddress().getPort() + "/1.1/");
        try {
            Application app = GuideTestSupport.installGuide();
            // What the login screen stores once Twitter's OAuth hands back the user's token.
            TwitterClient.setAccessToken(new AccessToken("1-token", "secret"));
            GuideTestSupport.fromDrawer("Twitter");
            GuideTestSupport.waitFor(() -> app.getString(R.string.COULD_NOT_CONNECT_TO_TWITTER).equals(ShadowToast.getTextOfLatestToast()));
            synchronized (asked) {
                // Exactly one request is expected, the hashtag search. %23 is the encoded '#', so
                // the query is for #harbourtech.
                assertEquals(1, asked.size());
                assertTrue(asked.get(0), asked.get(0).startsWith("/1.1/search/tweets.json?"));
                assertTrue(asked.get(0), asked.get(0).contains("q=%23harbourtech"));
            }
        } finally {
            // Stopped in finally with no delay, so the port is released even when an assertion
            // fails.
            twitter.stop(0);
        }
    }

    @Test
    public void scannedLinkIsLaunched() throws Exception {
        Application app = GuideTestSupport.installGuide();
        // The camera permission is granted up front so the scanner screen opens without a
        // permission prompt.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        GuideTestSupport.fromDrawer("Scan a Badge");
        ScannerActivity scanner = GuideTestSupport.follow(ScannerActivity.class);
        // What the camera's decoder hands the screen for a QR code.
        scanner.handleResult(new Result("gb://guide/101/schedule", null, null, BarcodeFormat.QR_CODE));
        assertEquals(ScheduleActivity.class.getName(), GuideTestSupport.nextStarted(ScheduleActivity.class).getComponent().getClassName());
        assertTrue(scanner.isFinishing());
    }
}
