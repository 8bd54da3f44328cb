/*
 * A paged tweet result keyed by its filter string, so several feeds can share one bus and still
 * pick out their own pages.
 */
package com.sydato.android.messaging.event;

import com.sydato.android.network.Paging;

import java.util.List;

import twitter4j.Status;

/**
 * One page of tweets for a filter (hashtag or screen name), with the paging for the next page.
 */
public class StatusesReceived extends Event {
    public final String filter;
    public final Paging paging;
    public final List<Status> statuses;

    public StatusesReceived(String filter, Paging paging, List<Status> statuses) {
        this.filter = filter;
        this.paging = paging;
        this.statuses = statuses;
    }

    /**
     * A null stored filter never matches. Otherwise this is an exact String.equals, so "#a" and
     * "#A" are different filters.
     */
    public boolean matches(String filter) {
        return this.filter != null && this.filter.equals(filter);
    }
}
