/*
 * Turns a parsed guide URI into an intent for the album screen. It builds an Album from the id of
 * the segment before the last, the guide id and the last segment's id, and stores it in the
 * intent's extras.
 */
package com.sydato.android.app.activity.photos;

import android.content.Context;
import android.content.Intent;

import com.sydato.android.controller.urilauncher.GuideUri;
import com.sydato.android.controller.urilauncher.ProductIdentifierIntentFactory;

public class PhotoIntentFactory extends ProductIdentifierIntentFactory {

    /**
     * Returns -1 when there are fewer than two segments or the second-to-last segment has no id;
     * for modules [album 5, photo 12] it returns 5.
     */
    private static int getParentId(GuideUri result) {
        int parentId = -1;
        int length = result.modules.length;
        if (length < 2) return parentId;

        GuideUri.Segment segment = result.modules[length - 2];
        if (segment.hasId()) {
            parentId = segment.getId();
        }
        return parentId;
    }

    @Override
    public Intent createBaseIntent(GuideUri envelopeGuideUri, Context context) {
        Intent intent = super.createBaseIntent(envelopeGuideUri, context);
        int parentId = getParentId(envelopeGuideUri);
        GuideUri.Segment segment = envelopeGuideUri.modules[envelopeGuideUri.modules.length - 1];
        Album album = new Album(parentId, envelopeGuideUri.guideId, segment.getId());
        album.toExtras(intent);
        return intent;
    }

    public PhotoIntentFactory() {
        super(AlbumActivity.class);
    }

    @Override
    protected String getIdString() {
        return "photoId";
    }
}
