/*
 * Callbacks for refresh progress, each told whether a cached response exists or was used.
 */
package com.sydato.mobileclient.resource;

public interface RefreshListener {

    void start(boolean hasCachedResponse);

    void noNetwork(boolean hasCachedResponse);

    void success(boolean cached);

    void error(final com.sydato.mobileclient.Error error, boolean hasCachedResponse);

}
