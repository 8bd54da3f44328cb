/*
 * Captures, when constructed, the share prompt, a subject line built from the guide's name, and a
 * link made from the guide and album ids, so the sharer can read them later without holding the
 * fragment; it also builds the analytics event recorded for an album share.
 */
package com.sydato.android.app.activity.photos;

import com.sydato.android.R;
import com.sydato.android.controller.Sharer;
import com.sydato.android.controller.analytics.TrackerEvent;
import com.sydato.android.controller.analytics.TrackerEventBuilder;

public class AlbumShareable implements Sharer.Shareable {
    private final long guideId;
    private final long albumId;
    private final String message;
    private final String title;
    private final String content;
    
    public AlbumShareable(AlbumFragment fragment){
        message = fragment.getString(R.string.SHARE_ON);
        title = fragment.getString(R.string.SHARE_MESSAGE_ALBUM_EMAIL_SUBJECT, fragment.getGuide().getName());
        // The link embeds the same ids kept below, e.g. guide 7 and album 42 give
        // .../guide/7/album/42.
        content = "http://share-site.example/guide/" + fragment.getGuide().getGuideId() + "/album/" + fragment.album.id;
        guideId = fragment.getGuide().getGuideId();
        albumId = fragment.album.id;
    }

    @Override
    public String getShareMessage() {
        return message;
    }
    
    @Override
    public String getTitle() {
        return title;
    }

    @Override
    public String getContent() {
        return content;
    }

    @Override
    public TrackerEvent getTrackerEvent() {
        return new TrackerEventBuilder()
                .setEvent("SocialShare")
                .addProperty("guide_id", guideId)
                .addProperty("content_type", "Album")
                .addProperty("content_id", albumId)
                .build();
    }
    
}
