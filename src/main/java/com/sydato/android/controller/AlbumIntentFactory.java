/*
 * Builds the launch intent for AlbumActivity from a guide URI. The base intent comes from
 * NewIntentFactory. The album id is then read from the URI's "album" parameter, or else from that
 * intent's extra of the same key. The id is combined with the URI's guide id into an Album, which
 * writes itself into the intent's extras.
 */
package com.sydato.android.controller;

import android.content.Context;
import android.content.Intent;

import com.sydato.android.app.activity.photos.Album;
import com.sydato.android.app.activity.photos.AlbumActivity;
import com.sydato.android.controller.urilauncher.GuideUri;
import com.sydato.android.controller.urilauncher.NewIntentFactory;

public class AlbumIntentFactory extends NewIntentFactory {
    private static Album fromUri (GuideUri guideUri, Intent intent) {
        String albumId;

        if (guideUri.parameters.hasKey(KEY_ALBUM_ID)) {
            albumId = guideUri.parameters.get(KEY_ALBUM_ID);
        } else {
            albumId = intent.getStringExtra(KEY_ALBUM_ID);
        }

        int guideId = guideUri.guideId;

        // Long.parseLong throws NumberFormatException if the id was found in neither place or is
        // not numeric. The third Album argument is always -1 here.
        return new Album(Long.parseLong(albumId), guideId, -1L);
    }

    private static final String KEY_ALBUM_ID = "album";

    public AlbumIntentFactory() {
        super(AlbumActivity.class);
    }

    @Override
    protected String getIdString() {
        return KEY_ALBUM_ID;
    }

    @Override
    protected boolean castIdToString() {
        return true;
    }


    @Override
    public Intent createBaseIntent(GuideUri guideUri, Context context) {
        Intent intent = super.createBaseIntent(guideUri, context);
        Album album = fromUri(guideUri, intent);
        album.toExtras(intent);
        return intent;
    }
}
