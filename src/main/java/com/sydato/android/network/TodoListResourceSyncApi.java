/*
 * Retrofit declarations for the to-do list endpoint. generateUpdate GETs server changes since a
 * time, and update PATCHes local changes with the device's GCM id header. Both use PATH, whose
 * fixed limit=0 parameter is sent alongside since. The method names and parameter types match
 * SyncApi.
 */
package com.sydato.android.network;

import com.google.gson.JsonObject;

import support_retrofit.client.Response;
import support_retrofit.http.Body;
import support_retrofit.http.GET;
import support_retrofit.http.Header;
import support_retrofit.http.PATCH;
import support_retrofit.http.Query;

/**
 * Api for syncing to-do lists with their items with the server
 */
public interface TodoListResourceSyncApi {

    String PATH = "/ua/v2/todolists/?limit=0";

    @GET(PATH)
    JsonObject generateUpdate(@Header("AUTHORIZATION") String gbst,
                              @Query("since")          long since);

    @PATCH(PATH)
    Response update(@Header("X-GB-GCMREGID")        String gcmRegId,
                    @Header("AUTHORIZATION")        String gbst,
                    @Body                           JsonObject update);
}
