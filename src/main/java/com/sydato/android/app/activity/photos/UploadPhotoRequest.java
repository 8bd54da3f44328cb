/*
 * Collects the parts of a multipart photo upload and sends them through one of two PhotoApiOld
 * calls. The setters wrap caption and album as TypedString, turning null into an empty string. The
 * image is wrapped as a plain TypedFile or as a progress-counting CountingTypedFile.
 * executeRequest picks the call according to whether gbst is empty.
 */
package com.sydato.android.app.activity.photos;

import android.text.TextUtils;

import com.sydato.android.app.activity.photos.legacy.PhotoApiOld;
import com.sydato.android.network.CountingTypedFile;

import java.io.File;

import support_retrofit.ResponseCallback;
import support_retrofit.mime.TypedFile;
import support_retrofit.mime.TypedString;

public class UploadPhotoRequest {
    private static final String IMAGE_MIME_TYPE = "";

    private final String gbst;
    private final String productIdentifier;

    private TypedString caption;
    public void setCaption(String caption) {
        this.caption = (caption == null) ? new TypedString("") : new TypedString(caption);
    }

    private TypedString album;
    public void setAlbum(String album) {
        this.album = (album == null) ? new TypedString("") : new TypedString(album);
    }

    private TypedFile imgFile;
    public void setImgFile(File imgFile) {
        this.imgFile = new TypedFile(IMAGE_MIME_TYPE, imgFile);
    }

    public void setImgFileWithProgressListener(File file, CountingTypedFile.ProgressListener listener) {
        // Replaces any file set by setImgFile; whichever of the two setters runs last decides the
        // part that gets sent.
        this.imgFile = new CountingTypedFile(IMAGE_MIME_TYPE, file, listener);
    }

    public UploadPhotoRequest(String gbst, String productIdentifier) {
        this.gbst = gbst;
        this.productIdentifier = productIdentifier;
    }

    public void executeRequest(PhotoApiOld photoApiOld, ResponseCallback callback) {

        // A null or empty gbst selects the account-less upload; otherwise gbst is sent with the
        // request. Parts whose setters were never called stay null.
        if (TextUtils.isEmpty(gbst)) {
            photoApiOld.uploadPhotoWithoutUserAccount(productIdentifier, caption, album, imgFile, callback);

        } else {
            photoApiOld.uploadPhotoWithUserAccount(productIdentifier, gbst, caption, album, imgFile, callback);
        }
    }
}
