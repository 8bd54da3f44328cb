/*
 * Callback invoked when a network connection is available.
 */
package com.sydato.network;

public interface Listener {
    void networkOn();
}
