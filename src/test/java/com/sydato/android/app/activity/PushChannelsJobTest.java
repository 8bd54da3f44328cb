/*
 * Checks which push channels GcmPush subscribes to once a user is signed in. With the guide
 * installed and user 77 set as current, refresh() runs, and the channel list from
 * updateSubscriptionWithGears() must be exactly the app, user and guide channels. The lists are
 * compared as sets, so order does not matter, but an extra or missing channel fails the test. The
 * current user is cleared after the check.
 */
package com.sydato.android.app.activity;

import static com.sydato.android.GuideTestSupport.idle;
import static com.sydato.android.GuideTestSupport.launchTo;
import static com.sydato.android.GuideTestSupport.nextStarted;
import static com.sydato.android.GuideTestSupport.shows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.sydato.android.CurrentUser;
import com.sydato.android.GuideTestSupport;
import com.sydato.android.app.activity.discovery.DiscoveryActivity;
import com.sydato.android.app.activity.minapp.IncompatibleActivity;
import com.sydato.android.app.activity.nps.NpsSurveyActivity;
import com.sydato.android.app.activity.settings.Settings;
import com.sydato.android.controller.Build;
import com.sydato.android.controller.GcmPush;
import com.sydato.android.controller.analytics.AnalyticsTracker;
import com.sydato.android.controller.analytics.AnalyticsTrackerFactory;
import com.sydato.android.controller.analytics.TrackerEvent;
import com.sydato.android.persistence.CurrentUserState;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.OutputStream;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

/**
 * Push.refresh subscribes the app, user and guide channels.
 */
@RunWith(RobolectricTestRunner.class)
public class PushChannelsJobTest {

    @Test
    public void pushRefreshSubscribesAppUserAndGuideChannels() throws Exception {
        Application app = GuideTestSupport.installGuide();
        // User id 77 is what the expected user channel gu77 carries.
        CurrentUserState.getInstance(app).setData(new CurrentUser("77"));
        GcmPush push = new GcmPush(app);
        push.refresh();
        // The channels are read from the JSON object that updateSubscriptionWithGears() returns
        // after the refresh.
        JSONArray channels = push.updateSubscriptionWithGears().getJSONArray("channels");
        HashSet<String> got = new HashSet<String>();
        for (int i = 0; i < channels.length(); i++) got.add(channels.getString(i));
        // Expected channels: aguidebook for the app, gu77 for user 77 and g101 for the guide.
        assertEquals(new HashSet<String>(Arrays.asList("aguidebook", "gu77", "g101")), got);
        CurrentUserState.getInstance(app).clearData();
    }
}
