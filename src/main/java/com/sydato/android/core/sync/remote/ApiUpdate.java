/*
 * Push side of the server API, called once for each ApiDataStore store.
 */
package com.sydato.android.core.sync.remote;

import com.google.gson.JsonObject;

/**
 * Sends a change set ({"objects": [...]}) to the server.
 */
public interface ApiUpdate {

    void update(JsonObject json);

}
