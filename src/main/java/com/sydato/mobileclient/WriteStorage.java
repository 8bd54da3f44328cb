package com.sydato.mobileclient;

/**
 * Persists writes.
 */
public interface WriteStorage {

    /**
     * Get all writes.
     */
    Iterable<SerializableWrite> all();

    /**
     * Get a write by id, or null.
     */
    SerializableWrite get(final String id);

    /**
     * Updates if exists, or creates the specified write.
     */
    void updateOrCreate(final SerializableWrite write);

    /**
     * Remove a write by id, does nothing if no write is found.
     */
    void remove(final String id);

}
