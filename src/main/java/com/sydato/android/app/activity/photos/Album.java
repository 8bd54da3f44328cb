/*
 * Value object for an album that travels between screens as intent extras. toExtras writes the
 * album id, guide id and photo id, and fromBundle reads them back.
 */
package com.sydato.android.app.activity.photos;

import android.content.Intent;
import android.os.Bundle;

/**
 * One photo album of a guide; photoId is the photo to open in the gallery first, or -1 for none.
 */
public class Album {
    private static final String KEY_ALBUM_ID = "albumId";
    private static final String KEY_GUIDE_ID = "guideId";
    private static final String KEY_PHOTO_ID = "photoId";

    public final long id;
    public final int guideId;
    public final long photoId;

    public Album(long id, int guideId, long photoId) {
        this.id = id;
        this.guideId = guideId;
        this.photoId = photoId;
    }

    public void toExtras(Intent intent) {
        intent.putExtra(KEY_ALBUM_ID, id);
        intent.putExtra(KEY_GUIDE_ID, guideId);
        intent.putExtra(KEY_PHOTO_ID, photoId);
    }

    public static Album fromBundle(Bundle bundle) {
        // Missing values read as -1 for the album and photo and 0 for the guide. AlbumFragment
        // replaces a guide id of 0 with the current guide's id.
        return new Album(bundle.getLong(KEY_ALBUM_ID, -1L), bundle.getInt(KEY_GUIDE_ID),
                bundle.getLong(KEY_PHOTO_ID, -1L));
    }
}
