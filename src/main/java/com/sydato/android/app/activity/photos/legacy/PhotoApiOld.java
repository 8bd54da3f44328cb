/*
 * Declares the HTTP endpoints for reporting a guide photo and uploading a new one, each scoped to
 * a guide by the productIdentifier path segment. Every method returns void and delivers its
 * outcome through the trailing ResponseCallback.
 */
package com.sydato.android.app.activity.photos.legacy;

import support_retrofit.ResponseCallback;
import support_retrofit.http.Body;
import support_retrofit.http.Header;
import support_retrofit.http.Multipart;
import support_retrofit.http.POST;
import support_retrofit.http.Part;
import support_retrofit.http.Path;
import support_retrofit.mime.TypedFile;
import support_retrofit.mime.TypedString;

@Deprecated
public interface PhotoApiOld {

    /**
     * The photo id fills the last path segment, and the flag type is sent as the whole request
     * body.
     */
    @POST("/service/v2/guides/{productIdentifier}/photos/report/{photoId}/")
    void reportPhoto(
            @Path("productIdentifier") String productIdentifier,
            @Path("photoId") long photoId,
            @Body String flagType,
            ResponseCallback callback
    );

    /**
     * Both upload variants post the same caption, album and image parts to the same URL; the
     * second differs only by the Authorization header.
     */
    @Multipart
    @POST("/service/v2/guides/{productIdentifier}/photos/upload/")
    void uploadPhotoWithoutUserAccount(
            @Path("productIdentifier") String productIdentifier,
            @Part("caption") TypedString photoNote,
            @Part("album") TypedString albumId,
            @Part("imgFile") TypedFile file,
            ResponseCallback callback
    );

    @Multipart
    @POST("/service/v2/guides/{productIdentifier}/photos/upload/")
    void uploadPhotoWithUserAccount(
            @Path("productIdentifier") String productIdentifier,
            @Header("Authorization") String authorization,
            @Part("caption") TypedString photoNote,
            @Part("album") TypedString albumId,
            @Part("imgFile") TypedFile file,
            ResponseCallback callback
    );

}
