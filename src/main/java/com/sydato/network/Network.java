/*
 * Checks network availability and registers listeners for connectivity.
 */
package com.sydato.network;

public interface Network {
    void addListener(Listener listener);
    boolean isAvailable();
    void removeListener(Listener listener);
}
