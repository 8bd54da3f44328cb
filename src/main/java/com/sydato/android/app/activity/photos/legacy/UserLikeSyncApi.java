/*
 * Declares blocking calls that pull user-like changes and push local ones, both on one path.
 */
package com.sydato.android.app.activity.photos.legacy;

import com.google.gson.JsonObject;

import support_retrofit.client.Response;
import support_retrofit.http.Body;
import support_retrofit.http.GET;
import support_retrofit.http.Header;
import support_retrofit.http.PATCH;
import support_retrofit.http.Query;

@Deprecated
public interface UserLikeSyncApi {

    String PATH = "/ua/v2/user-likes/?limit=0";

    /**
     * The since value is added as a query parameter next to the limit already in PATH.
     */
    @GET(PATH)
    JsonObject generateUpdate(@Header("AUTHORIZATION") String accessToken, @Query("since") long since);

    /**
     * The device id travels in a custom header alongside the access token.
     */
    @PATCH(PATH)
    Response update(@Header("X-GB-GCMREGID") String deviceId, @Header("AUTHORIZATION") String accessToken, @Body JsonObject update);

}
