/*
 * Like indicator for album grid cells that shows a photo's like count as a plain decimal number.
 */
package com.sydato.android.ui.view.album;

import android.content.Context;
import android.util.AttributeSet;

import com.sydato.android.app.activity.photos.PhotoLikeView;

public class AlbumPhotoLikeView extends PhotoLikeView {

    public AlbumPhotoLikeView(Context context) {
        super(context);
    }

    public AlbumPhotoLikeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected String getLikeCountString() {
        // Uses the guidePhoto field inherited from PhotoLikeView; for example, 12 likes gives the
        // text 12.
        return String.valueOf(guidePhoto.getLikeCount());
    }

}
