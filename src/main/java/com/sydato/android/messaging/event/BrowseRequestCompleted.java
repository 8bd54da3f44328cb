/*
 * A result message bound to the request object that produced it, so each screen reacts only to its
 * own browse.
 */
package com.sydato.android.messaging.event;

import com.sydato.android.network.BrowseRequest;
import com.sydato.android.ui.view.BrowseList;

/**
 * Carries the browse list that a browse request returned.
 */
public class BrowseRequestCompleted extends Event {
    public final BrowseRequest request;
    public final BrowseList store;

    public BrowseRequestCompleted(BrowseRequest request, BrowseList store) {
        this.request = request;
        this.store = store;
    }

    /** True when this result belongs to the given request; a null request matches nothing. */
    public boolean matches(BrowseRequest request) {
        // This compares by reference, not with equals. A different request with identical content
        // does not match.
        return request != null && this.request == request;
    }
}
