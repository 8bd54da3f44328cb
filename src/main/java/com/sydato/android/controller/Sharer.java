/*
 * Sends text to other apps: a caller supplies a Shareable (often a ShareInfo), share wraps it in
 * an ACTION_SEND intent inside a system chooser, starts it from the stored context, and then
 * queues the Shareable's analytics event. Only the context is held between calls, so one Sharer
 * can share many items in turn.
 */
package com.sydato.android.controller;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.sydato.android.controller.analytics.TrackerEvent;
import com.sydato.android.util.AnalyticsTrackerUtil;

/**
 * Shares plain text through the system chooser and records the share in analytics.
 */
public class Sharer {

    /** What a screen shares: chooser title, subject, body and the analytics event. */
    public interface Shareable {
        /**
         * Used as the chooser's title, not as part of the shared text.
         */
        String getShareMessage();

        String getTitle();

        String getContent();

        /**
         * May be null, in which case share records nothing.
         */
        TrackerEvent getTrackerEvent();
    }

    /** A Shareable with fixed values. */
    public static class ShareInfo implements Shareable {
        private final String shareMessage;
        private final String title;
        private final String content;
        private final TrackerEvent trackerEvent;

        public ShareInfo(String shareMessage, String title, String content, TrackerEvent trackerEvent) {
            this.shareMessage = shareMessage;
            this.title = title;
            this.content = content;
            this.trackerEvent = trackerEvent;
        }

        @Override
        public String getShareMessage() {
            return shareMessage;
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
            return trackerEvent;
        }
    }

    /**
     * Starts the chooser; it may be an Activity or any other context, and buildIntent adapts the
     * flags to which one it is.
     */
    private final Context context;

    public Sharer(Context context) {
        this.context = context;
    }

    /** Opens the chooser with the title as subject and the content as text. */
    public void share(Shareable shareable) {
        // The chooser is started before the event is queued, so if startActivity throws, the share
        // is not tracked.
        context.startActivity(buildIntent(shareable));
        TrackerEvent event = shareable.getTrackerEvent();
        if (event != null) {
            AnalyticsTrackerUtil.enqueueTrackingEvent(event);
        }
    }

    private Intent buildIntent(Shareable shareable) {
        // EXTRA_SUBJECT and EXTRA_TEXT are the standard keys receiving apps read for a plain-text
        // share.
        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType("text/plain");
        send.putExtra(Intent.EXTRA_SUBJECT, shareable.getTitle());
        send.putExtra(Intent.EXTRA_TEXT, shareable.getContent());
        // The chooser makes the system ask every time instead of reusing a default app; its title
        // comes from getShareMessage.
        Intent chooser = Intent.createChooser(send, shareable.getShareMessage());
        // Android will not start an activity from a non-Activity context, such as the application,
        // unless FLAG_ACTIVITY_NEW_TASK is set, so the flag is added only in that case.
        if (!(context instanceof Activity)) {
            chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        return chooser;
    }
}
