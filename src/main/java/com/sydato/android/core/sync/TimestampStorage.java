/*
 * Read, write and reset of the single timestamp that a channel passes to its source generator.
 */
package com.sydato.android.core.sync;

/**
 * Remembers how far a channel has copied; 0 means never.
 */
public interface TimestampStorage {

    long getTimestamp();

    void setTimestamp(long timestamp);

    void clear();

}
