/*
 * Supplies the share message, title, body text and analytics event for a guide, each built from
 * string resources with the guide's name or id filled in.
 */
package com.sydato.android.model;

import android.content.res.Resources;

import com.sydato.android.R;
import com.sydato.android.controller.DevicePlatform;
import com.sydato.android.controller.Sharer;
import com.sydato.android.controller.analytics.TrackerEvent;
import com.sydato.android.controller.analytics.TrackerEventBuilder;
import com.sydato.android.guide.Guide;

public class GuideShareable implements Sharer.Shareable {
    private final Resources resources;
    private final Guide guide;

    @Override
    public String getShareMessage() {
        return resources.getString(R.string.SHARE_MESSAGE_CHOOSER,
                guide.getName());
    }

    @Override
    public String getTitle() {
        return resources.getString(R.string.SHARE_MSG_TITLE, guide.getName());
    }

    @Override
    public String getContent() {
        String appNamePhrase = resources.getString(R.string.APP_NAME_PHRASE, resources.getString(R.string.app_name));
        // %d needs an integral id; for id 57 the URL path is /guide/57/.
        String guideUrl = String.format("http://%s/guide/%d/", resources.getString(R.string.app_host_http), guide.getId());

        // The platform check picks between two message resources, and both take the app phrase,
        // the guide name and the URL in that order.
        int smsShareMsg = DevicePlatform.isBlackBerry() ? R.string.SMS_SHARE_MSG_PLAT_NOT_SPECIFY : R.string.SMS_SHARE_MSG;

        return resources.getString(smsShareMsg, appNamePhrase, guide.getName(), guideUrl);
    }

    @Override
    public TrackerEvent getTrackerEvent() {
        // guide_id and content_id both carry the guide's id.
        return new TrackerEventBuilder()
                .setEvent("SocialShare")
                .addProperty("guide_id", guide.getId())
                .addProperty("content_type", "Guide")
                .addProperty("content_id", guide.getId())
                .build();
    }

    public GuideShareable(Resources resources, Guide guide) {
        this.resources = resources;
        this.guide = guide;
    }
}
