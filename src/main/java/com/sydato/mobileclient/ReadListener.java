/*
 * Callbacks for one read, each with its timestamp and a cached flag.
 */
package com.sydato.mobileclient;

public interface ReadListener<T> {
    void start(long timestamp, boolean cached);
    void noNetwork(long timestamp, boolean cached);
    void error(long timestamp, Error error, boolean cached);
    void success(long timestamp, T response, boolean cached);
}
