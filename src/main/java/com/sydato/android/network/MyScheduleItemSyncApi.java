/*
 * Retrofit endpoints on one path for syncing schedule items: a GET fetches changes since a given
 * time and a PATCH sends a JSON update. Both authorize with the session token.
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
 * Api for syncing myschedule items with the server
 */
public interface MyScheduleItemSyncApi {

    /**
     * The limit=0 query is part of the path itself, so both calls carry it.
     */
    String PATH = "/ua/v2/gearsscheduleitems/?limit=0";

    @GET(PATH)
    JsonObject generateUpdate(@Header("AUTHORIZATION") String gbst,
                              @Query("since")          long since);

    /**
     * The extra header carries the device's GCM registration id.
     */
    @PATCH(PATH)
    Response update(@Header("X-GB-GCMREGID")        String gcmRegId,
                    @Header("AUTHORIZATION")        String gbst,
                    @Body                           JsonObject update);
}
