/*
 * Immutable holder that lets work for one user share a single user id, transport and store. It is
 * built with all three and only hands them back, never replacing them.
 */
package com.calroto.sdk.internal;

import com.calroto.sdk.internal.persistence.SyncPersistence;
import com.calroto.transport.model.TransportClient;

/** What belongs to one authenticated user: the user id, the server connection and the local store. */
public class LayerSession {
    private final String userId;
    private final TransportClient transport;
    private final SyncPersistence syncPersistence;

    /**
     * Arguments are stored as given, without null checks.
     */
    public LayerSession(String userId, TransportClient transport, SyncPersistence syncPersistence) {
        this.userId = userId;
        this.transport = transport;
        this.syncPersistence = syncPersistence;
    }

    public String getUserId() {
        return userId;
    }

    public TransportClient getTransport() {
        return transport;
    }

    public SyncPersistence getSyncPersistence() {
        return syncPersistence;
    }
}
