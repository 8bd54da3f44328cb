/*
 * A failure message that carries its request, so a subscriber can tell whose browse produced no
 * result.
 */
package com.sydato.android.messaging.event;

import com.sydato.android.network.BrowseRequest;

/**
 * Posted when a browse request gave no result.
 */
public class BrowseRequestFailed extends Event {
    public final BrowseRequest request;

    public BrowseRequestFailed(BrowseRequest request) {
        this.request = request;
    }

    /** True when this failure belongs to the given request; a null request matches nothing. */
    public boolean matches(BrowseRequest request) {
        // Compared by reference, the same way as BrowseRequestCompleted.matches.
        return request != null && this.request == request;
    }
}
