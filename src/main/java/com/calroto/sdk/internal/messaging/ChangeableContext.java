/*
 * Immutable pair handed to sync work so it can reach the client and the cache that turns its
 * changes into listener events. Both are stored as given.
 */
package com.calroto.sdk.internal.messaging;

import com.calroto.sdk.LayerClient;

/** What sync work changes objects through: the client they belong to and its change cache. */
public class ChangeableContext {
    private final LayerClient client;
    private final ChangeableCache cache;

    public ChangeableContext(LayerClient client, ChangeableCache cache) {
        this.client = client;
        this.cache = cache;
    }

    public LayerClient getClient() {
        return client;
    }

    public ChangeableCache getCache() {
        return cache;
    }
}
