/*
 * Retrofit endpoints for reading and submitting ratings of one object in a guide, addressed by the
 * guide's product identifier; each returns a Call for Ratings.
 */
package com.sydato.android.network;

import com.sydato.android.model.Ratings;

import retrofit.Call;
import retrofit.http.Field;
import retrofit.http.FormUrlEncoded;
import retrofit.http.GET;
import retrofit.http.POST;
import retrofit.http.Path;
import retrofit.http.Query;

public interface RateApi {
    /**
     * Object id and type go as the query parameters objID and type.
     */
    @GET("/service/v2/guides/{productIdentifier}/ratings/")
    Call<Ratings> getRatings(@Path("productIdentifier") String productIdentifier,
                             @Query("objID") long id,
                             @Query("type") String objectType);

    /**
     * Sends the rating, object id and type as form fields, with the product identifier in the
     * path.
     */
    @FormUrlEncoded
    @POST("/service/v2/guides/{productIdentifier}/rate/")
    Call<Ratings> rate(@Field("rating") int rating,
            @Field("objID") long id,
            @Field("type") String objectType,
            @Path("productIdentifier") String productIdentifier);
}
