/*
 * Share menu entry for a details screen. It builds the share message, subject, body and analytics
 * event from a Details item and the Guide it belongs to. getShareable reads the strings from the
 * activity's resources and puts a link to the item inside the body text. getMenuItem declares the
 * share action bar entry.
 */
package com.sydato.android.app.activity.guide.details;

import android.app.Activity;
import android.support.v4.view.MenuItemCompat;

import com.sydato.android.R;
import com.sydato.android.activity.menu.MenuItem;
import com.sydato.android.app.activity.guide.ShareMenuItem;
import com.sydato.android.controller.Sharer;
import com.sydato.android.controller.analytics.TrackerEvent;
import com.sydato.android.controller.analytics.TrackerEventBuilder;
import com.sydato.android.guide.Guide;

public class ShareDetailsMenuItem extends ShareMenuItem {

    private final Details details;
    private final Guide guide;

    @Override
    protected Sharer.Shareable getShareable() {
        // type 1 is an event, anything else a point of interest
        String type = details.getType() == 1 ? "event" : "poi";
        String shareUrl = "http://" + activity.getString(R.string.app_host_http) + "/guide/" + details.getGuideId() + "/" + type + "/" + details.getId() + "/";
        String message = activity.getString(R.string.SHARE_ON);
        String title = activity.getString(R.string.SHARE_MESSAGE_POI_EMAIL_SUBJECT, details.getName(), guide.getName());
        String content = activity.getString(R.string.SHARE_MESSAGE_POI_EMAIL, details.getName(), guide.getName(), shareUrl);

        // content_type uses the capitalised labels Event and POI, not the lower-case URL segment
        // above.
        TrackerEvent trackerEvent = new TrackerEventBuilder()
            .setEvent("SocialShare")
            .addProperty("guide_id", details.getGuideId())
            .addProperty("content_type", details.getType() == 1 ? "Event" : "POI")
            .addProperty("content_id", details.getId())
            .build();

        return new Sharer.ShareInfo(message, title, content, trackerEvent);
    }

    public ShareDetailsMenuItem(Activity activity, Guide guide, Details details) {
        super(activity);
        this.guide = guide;
        this.details = details;
    }

    @Override
    public MenuItem getMenuItem() {
        // Shown in the action bar only if there is room.
        return new MenuItem(R.id.share, R.string.SHARE, R.drawable.ic_actionbar_share, MenuItemCompat.SHOW_AS_ACTION_IF_ROOM, true);
    }
}
