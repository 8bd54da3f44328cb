/*
 * Pull side of the server API, returning the raw JSON answer for the changes after since.
 */
package com.sydato.android.core.sync.remote;

import com.google.gson.JsonObject;

/**
 * Asks the server for its changes after since.
 */
public interface ApiGenerateUpdate {

    JsonObject generateUpdate(long since);

}
