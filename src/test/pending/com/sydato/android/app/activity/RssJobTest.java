package com.sydato.android.app.activity;

import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.ListView;

import com.sydato.android.R;
import com.sydato.android.controller.urilauncher.UriLauncher;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** D15: the guide's News menu link opens the feed, which lists the items from the media host. */
@RunWith(RobolectricTestRunner.class)
public class RssJobTest {

    @Test
    public void feedListsItsItems() throws Exception {
        ModuleJobs.downloadGuide();
        String media = "http://" + com.sydato.android.util.DeviceUtil.getLocalhostIp(RuntimeEnvironment.getApplication()) + ":8000/media";
        Intent intent = UriLauncher.getIntent("gb://guide/101/rss?dataUrl=" + media + "/feeds/harbourtech.xml",
                RuntimeEnvironment.getApplication());
        RssActivity rss = ModuleJobs.start(RssActivity.class, intent);
        ModuleJobs.idle();
        assertTrue(((ListView) rss.findViewById(R.id.list)).getAdapter().getCount() > 0);
    }
}
