/*
 * Groups the changes one transaction produced with the client they came from.
 */
package com.calroto.sdk.changes;

import com.calroto.sdk.LayerClient;

import java.util.Collections;
import java.util.List;

/** The changes one sync or local edit made, delivered to the client's event listeners. */
public class LayerChangeEvent {
    private final LayerClient client;
    private final List<LayerChange> changes;

    public LayerChangeEvent(LayerClient client, List<LayerChange> changes) {
        this.client = client;
        // A read-only view over the given list, not a copy; listeners cannot alter it.
        this.changes = Collections.unmodifiableList(changes);
    }

    public LayerClient getClient() {
        return client;
    }

    public List<LayerChange> getChanges() {
        return changes;
    }
}
