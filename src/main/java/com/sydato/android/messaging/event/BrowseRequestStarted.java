/*
 * Carries the request that just started. Unlike the completed and failed messages, it offers no
 * matches helper.
 */
package com.sydato.android.messaging.event;

import com.sydato.android.network.BrowseRequest;

/**
 * Posted when a browse request starts.
 */
public class BrowseRequestStarted extends Event {
    public final BrowseRequest request;

    public BrowseRequestStarted(BrowseRequest request) {
        this.request = request;
    }
}
