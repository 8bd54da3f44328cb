/*
 * A feed result message that pairs an outcome code with an item list. Both are fixed at
 * construction.
 */
package com.sydato.android.messaging.event;

import com.sydato.android.model.RssItem;

import java.util.List;

/**
 * Result of loading a feed: the items on SUCCESS, otherwise why nothing came.
 */
public class RssLoaded extends Event {

    /**
     * Only SUCCESS comes with items. INVALID_URL and NO_CONNECTION name why loading stopped.
     */
    public enum ERROR_CODE { SUCCESS, INVALID_URL, NO_CONNECTION }

    private final ERROR_CODE errCode;
    private final List<RssItem> rssItems;

    public RssLoaded(ERROR_CODE errCode, List<RssItem> rssItems) {
        this.errCode = errCode;
        // The list is stored as given; this class makes no copy and does no null check.
        this.rssItems = rssItems;
    }

    public ERROR_CODE getErrCode() {
        return errCode;
    }

    public List<RssItem> getRssItems() {
        return rssItems;
    }
}
