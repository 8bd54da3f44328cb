/*
 * Retrofit interface for the photo service. It fetches an album's photos by guide product
 * identifier and album id, and creates, deletes and lists the user's photo likes. The like calls
 * take the Authorization header value from the caller and send the product identifier as a query
 * parameter.
 */
package com.sydato.android.app.activity.photos;

import com.google.gson.annotations.SerializedName;
import com.sydato.mobileclient.Read;
import com.sydato.mobileclient.Write;
import com.squareup.okhttp.ResponseBody;

import java.util.List;

import retrofit.http.Body;
import retrofit.http.DELETE;
import retrofit.http.GET;
import retrofit.http.Header;
import retrofit.http.POST;
import retrofit.http.Path;
import retrofit.http.Query;

public interface PhotoAPI {
    @GET("/service/v2/guides/{productIdentifier}/photos/")
    Read<GetAlbumResponse> getAlbum(@Path("productIdentifier") String productIdentifier, @Query("album") long albumId);

    @POST("/api/photo-likes/")
    Write<PhotoLike> createPhotoLike(
        @Header("Authorization") String authorization,
        @Query("product_identifier") String productIdentifier,
        @Body CreateBody body);

    @DELETE("/api/photo-likes/{id}/")
    Write<ResponseBody> deletePhotoLike(
        @Header("Authorization") String authorization,
        @Path("id") long id,
        @Query("product_identifier") String productIdentifier);

    /**
     * The filter_by_user flag is fixed in the path, and Retrofit appends product_identifier to it.
     */
    @GET("/api/photo-likes/?filter_by_user=true")
    Read<List<PhotoLike>> getPhotoLikes(
        @Header("Authorization") String authorization,
        @Query("product_identifier") String productIdentifier);

    /**
     * Request body for creating a like; Gson writes photoID under the JSON key object_id.
     */
    class CreateBody {
        @SerializedName("object_id")
        final long photoID;

        public CreateBody(long photoID) {
            this.photoID = photoID;
        }
    }
}
