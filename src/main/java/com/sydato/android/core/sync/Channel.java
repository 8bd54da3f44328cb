/*
 * Pairs a source node, a destination node and a timestamp store for one direction of a sync; sync
 * is the only operation and always runs read, generate, store, record in that order.
 */
package com.sydato.android.core.sync;

/**
 * Copies one way, from a source node into a destination node, the changes made since the stored
 * timestamp. The timestamp moves on only after the destination took the changes, so a failed copy
 * is repeated in full by the next sync.
 */
public class Channel<T> {

    private final Node<T> source;

    private final Node<T> destination;

    private final TimestampStorage timestampStorage;

    public Channel(Node<T> source, Node<T> destination, TimestampStorage timestampStorage) {
        this.source = source;
        this.destination = destination;
        this.timestampStorage = timestampStorage;
    }

    /**
     * Synchronized so two syncs of the same channel (a retry and a fresh request) never copy the
     * same changes at once.
     */
    public synchronized void sync() {
        long since = timestampStorage.getTimestamp();
        UpdateGenerator.Update<T> update = source.getUpdateGenerator().generateUpdate(since);
        destination.getDataStore().store(update.getData());
        // Skipping the write when the timestamp did not advance avoids rewriting an unchanged
        // value; for example, since 500 with an answer that names no newer timestamp returns 500,
        // and storage is left untouched.
        if (update.getTimestamp() != since) {
            timestampStorage.setTimestamp(update.getTimestamp());
        }
    }

}
