/*
 * Source-side contract that a channel calls with its stored timestamp; the Update it returns
 * couples the data with the next timestamp.
 */
package com.sydato.android.core.sync;

/**
 * The reading side of a node: the changes made after a timestamp, and the timestamp they reach up
 * to, which the next call passes as since.
 */
public interface UpdateGenerator<T> {

    Update<T> generateUpdate(long since);

    /**
     * Immutable result pair; the channel stores the data and persists the timestamp only when it
     * differs from the since it asked with.
     */
    class Update<T> {

        private final T data;

        private final long timestamp;

        public Update(T data, long timestamp) {
            this.data = data;
            this.timestamp = timestamp;
        }

        public T getData() {
            return data;
        }

        public long getTimestamp() {
            return timestamp;
        }

    }

}
