/*
 * Opens the RSS screen the way the guide's News link would. It reads the URL of guide menu item 9,
 * turns it into an intent through UriLauncher and opens RssActivity with that intent. It then
 * waits until the list has an adapter holding at least one item.
 */
package com.sydato.android.app.activity;

import android.content.Intent;
import android.widget.ListView;

import com.sydato.android.GuideTestSupport;
import com.sydato.android.R;
import com.sydato.android.controller.urilauncher.UriLauncher;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The guide's News menu link opens the feed, which lists the items from the media host. */
@RunWith(RobolectricTestRunner.class)
public class RssJobTest {

    @Test
    public void feedListsItsItems() throws Exception {
        GuideTestSupport.installGuideAfresh();
        String news = com.sydato.android.persistence.Persistence.GUIDE_SESSION.get(GuideTestSupport.GUIDE_ID)
                .getGuideMenuItemDao().load(9L).getUrl();
        Intent intent = UriLauncher.getIntent(news, RuntimeEnvironment.getApplication());
        final RssActivity rss = GuideTestSupport.open(RssActivity.class, intent);
        // The list is polled rather than checked once, and a null adapter counts as not loaded
        // yet.
        GuideTestSupport.waitFor(new java.util.concurrent.Callable<Boolean>() {
            @Override public Boolean call() {
                ListView list = (ListView) rss.findViewById(R.id.list);
                return list.getAdapter() != null && list.getAdapter().getCount() > 0;
            }
        });
    }
}
