/*
 * Gson data holder for one like; the annotations map the JSON fields object_id and user onto
 * photoID and userID.
 */
package com.sydato.android.app.activity.photos;

import com.google.gson.annotations.SerializedName;

/**
 * A like of one photo by one user, as the photo-likes API sends it.
 */
public class PhotoLike {
    public long id;

    @SerializedName("object_id")
    public long photoID;

    @SerializedName("user")
    public String userID;
}
