/*
 * String-keyed store for timestamped responses, used as a read cache.
 */
package com.sydato.mobileclient;

public interface ReadStorage {
    public TimestampedResponse get(String key);
    public void put(String key, TimestampedResponse response);
}
