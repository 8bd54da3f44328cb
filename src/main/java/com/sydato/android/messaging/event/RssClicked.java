/*
 * A bus message that hands the tapped feed item to whichever subscriber handles it.
 */
package com.sydato.android.messaging.event;

import com.sydato.android.model.RssItem;

/**
 * Posted when a feed item is tapped.
 */
public class RssClicked extends Event {
    public final RssItem rssItem;

    public RssClicked(RssItem rssItem) {
        this.rssItem = rssItem;
    }
}
