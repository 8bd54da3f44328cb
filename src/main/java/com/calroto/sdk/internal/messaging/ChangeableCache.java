/*
 * Pairs creating transactions with delivering their results: work begins a transaction, records
 * changes into it, then ends it, and only then do listeners hear of them. Delivery is posted to
 * the main thread, so listeners see the event after endTransaction has returned. Listeners are
 * kept in a copy-on-write list, deduplicated, with null refused.
 */
package com.calroto.sdk.internal.messaging;

import com.calroto.sdk.LayerClient;
import com.calroto.sdk.changes.LayerChange;
import com.calroto.sdk.changes.LayerChangeEvent;
import com.calroto.sdk.internal.MainThreadRunner;
import com.calroto.sdk.listeners.LayerChangeEventListener;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Groups changes to the client's objects into transactions; a committed transaction with changes
 * becomes one LayerChangeEvent for the event listeners, on the main thread. A rolled back one is
 * dropped.
 */
public class ChangeableCache {
    private final LayerClient client;
    private final MainThreadRunner mainThreadRunner;
    private final List<LayerChangeEventListener> listeners = new CopyOnWriteArrayList<LayerChangeEventListener>();

    public ChangeableCache(LayerClient client, MainThreadRunner mainThreadRunner) {
        this.client = client;
        this.mainThreadRunner = mainThreadRunner;
    }

    public LayerClient getClient() {
        return client;
    }

    public void addListener(LayerChangeEventListener listener) {
        if (listener != null && !listeners.contains(listener)) listeners.add(listener);
    }

    public void removeListener(LayerChangeEventListener listener) {
        listeners.remove(listener);
    }

    /**
     * The cache keeps no reference to the transaction. The caller owns it and must pass it back to
     * endTransaction, or its changes are never delivered.
     */
    public ChangeableTransaction beginTransaction(ChangeableTransaction.Type type) {
        return new ChangeableTransaction(type);
    }

    public void endTransaction(ChangeableTransaction transaction, boolean commit) {
        if (!commit || transaction == null) return;
        // getChanges returns a copy, so changes recorded after this point do not reach the event.
        List<LayerChange> changes = transaction.getChanges();
        if (changes.isEmpty()) return;
        final LayerChangeEvent event = new LayerChangeEvent(client, changes);
        mainThreadRunner.post(new Runnable() {
            @Override
            public void run() {
                for (LayerChangeEventListener listener : listeners) listener.onEventMainThread(event);
            }
        });
    }
}
