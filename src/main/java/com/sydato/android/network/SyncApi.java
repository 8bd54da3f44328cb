package com.sydato.android.network;

import com.google.gson.JsonObject;

import support_retrofit.client.Response;

/**
 * The two calls every remote sync node needs. Each sync Retrofit interface (MyScheduleItemSyncApi,
 * TodoListResourceSyncApi, ...) declares methods with these names and parameter types, and
 * SyncApiNodeBuilder forwards to them.
 */
public interface SyncApi {

    /** Server changes after since, as a JSON object with "objects". */
    JsonObject generateUpdate(String gbst, long since);

    /** Sends local changes; the GCM registration id identifies the sending device. */
    Response update(String gcmRegId, String gbst, JsonObject update);
}
