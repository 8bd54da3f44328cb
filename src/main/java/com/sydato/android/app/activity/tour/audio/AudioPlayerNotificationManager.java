/*
 * Builds and posts one media-style notification for tour audio playback, with rewind, play/pause
 * and fast-forward buttons that send action strings to AudioPlayerService. Callers store metadata,
 * a content intent and a session token, then call showNotification whenever play state changes.
 * Each call rebuilds the notification from that stored state and posts it under one fixed id, so
 * it replaces the previous one. Art is loaded asynchronously through Picasso, then set on the
 * current builder and posted again. dismissNotification cancels the notification and clears the
 * builder, so an image that arrives afterwards does not bring it back.
 */
package com.sydato.android.app.activity.tour.audio;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v7.app.NotificationCompat;
import android.text.TextUtils;

import com.sydato.android.R;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

public class AudioPlayerNotificationManager {

    private final Context context;
    private MediaMetadataCompat mediaMetadata;
    private Notification notification;
    private Intent contentIntent;
    private MediaSessionCompat.Token token;
    /**
     * Posting and cancelling both use this id, so there is only one such notification at a time.
     */
    private static final int TOURS_AUDIO_ONGOING = 1000;
    private NotificationCompat.Builder builder;

    /**
     * Kept in a field because Picasso holds Targets weakly, so a target held nowhere else could be
     * collected before the image arrives.
     */
    private Target iconTarget = new Target() {
        @Override
        public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
            // A null builder means the notification was dismissed while the image was loading, so
            // the bitmap is dropped rather than reposted.
            if (builder != null) {
                builder = (NotificationCompat.Builder) builder.setLargeIcon(bitmap);
                notification = builder.build();
                displayNotification(notification);
            }
        }

        @Override
        public void onBitmapFailed(Drawable drawable) {
        }

        @Override
        public void onPrepareLoad(Drawable drawable) {
        }
    };

    public AudioPlayerNotificationManager(final Context context) {
        this.context = context;
    }

    /**
     * Title and text change only at the next showNotification. The art load here starts only if a
     * notification has already been built.
     */
    public void setMediaMetadata(final MediaMetadataCompat mediaMetadata) {
        this.mediaMetadata = mediaMetadata;
        setLargeIcon(mediaMetadata);
    }

    public void showNotification(boolean isPlaying) {
        builder = buildNotification(isPlaying);
        // Posted at once without art. setLargeIcon needs this notification field set, and its
        // callback posts the notification again once the image is ready.
        notification = builder.build();
        setLargeIcon(mediaMetadata);
        displayNotification(notification);
    }

    public void dismissNotification() {
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        nm.cancel(TOURS_AUDIO_ONGOING);
        // Clearing these turns any pending image callback into a no-op.
        notification = null;
        builder = null;
    }

    protected void setContentIntent(final Intent contentIntent) {
        this.contentIntent = contentIntent;
    }

    protected void setMediaSessionToken(final MediaSessionCompat.Token token) {
        this.token = token;
    }

    private void displayNotification(Notification notification) {
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        nm.notify(TOURS_AUDIO_ONGOING, notification);
    }

    private NotificationCompat.Builder buildNotification(boolean isPlaying) {
        String title = "";
        String contentText = "";

        if (mediaMetadata != null) {
            title = mediaMetadata.getString(MediaMetadataCompat.METADATA_KEY_DISPLAY_TITLE);
            contentText = mediaMetadata.getString(MediaMetadataCompat.METADATA_KEY_DISPLAY_SUBTITLE);
        }

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);

        builder
                .setSmallIcon(isPlaying ? R.drawable.ic_stat_play : R.drawable.ic_stat_pause)
                .setContentTitle(title)
                .setContentText(contentText)
                .setOngoing(isPlaying)
                .setShowWhen(false)
                .setVisibility(NotificationCompat.VISIBILITY_PUBLIC);

        Intent closeIntent = new Intent(context.getApplicationContext(), AudioPlayerService.class);
        closeIntent.setPackage(context.getPackageName());
        closeIntent.setAction("com.sydato.android.action.STOP");

        // Every PendingIntent here uses request code 100. They stay distinct because their intents
        // differ in action or target kind, and FLAG_UPDATE_CURRENT reuses the matching one on each
        // rebuild.
        PendingIntent closePI = PendingIntent.getService(context, 100, closeIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        builder.setDeleteIntent(closePI);

        if (contentIntent != null) {
            PendingIntent pi = PendingIntent.getActivity(context, 100, contentIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            builder.setContentIntent(pi);
        }

        buildMediaStyle(builder, closePI, isPlaying);

        return builder;
    }

    private void buildMediaStyle(NotificationCompat.Builder builder, PendingIntent cancelPendingIntent, boolean isPlaying) {

        NotificationCompat.MediaStyle style = new NotificationCompat.MediaStyle();
        // Indices follow the addAction order below: 0 rewind, 1 play/pause, 2 fast forward. The
        // compact view therefore shows play/pause and fast forward.
        style.setShowActionsInCompactView(1, 2);
        style.setCancelButtonIntent(cancelPendingIntent);
        style.setShowCancelButton(true);

        builder.addAction(generateAction(R.drawable.ic_rewind, context.getString(R.string.REWIND), "com.sydato.android.action.REWIND"));
        // The middle button offers pause while playing and play otherwise.
        builder.addAction(isPlaying ? generateAction(R.drawable.ic_pause, context.getString(R.string.PAUSE), "com.sydato.android.action.PAUSE")
                : generateAction(R.drawable.ic_play_triangle, context.getString(R.string.PLAY), "com.sydato.android.action.PLAY"));
        builder.addAction(generateAction(R.drawable.ic_fast_forward, context.getString(R.string.FORWARD), "com.sydato.android.action.FAST_FORWARD"));

        // Without a token the style still applies, but it is not linked to a media session.
        if (token != null) {
            style.setMediaSession(token);
        }
        builder.setStyle(style);
    }

    private android.support.v4.app.NotificationCompat.Action generateAction(int icon, String title, String intentAction) {
        Intent intent = new Intent(context, AudioPlayerService.class);
        intent.setAction(intentAction);
        PendingIntent pendingIntent = PendingIntent.getService(context, 100, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        return new android.support.v4.app.NotificationCompat.Action.Builder(icon, title, pendingIntent).build();
    }

    private void setLargeIcon(final MediaMetadataCompat mediaMetadata) {
        final Uri imageUri = getImageUri(mediaMetadata);
        // Skips the load when there is no art URI or nothing has been built yet.
        if(imageUri != null && notification != null) {
            // Resized to the platform large-icon dimensions and center-cropped, so the art fills
            // the icon slot without stretching.
            int width = context.getResources().getDimensionPixelSize(android.R.dimen.notification_large_icon_width);
            int height = context.getResources().getDimensionPixelSize(android.R.dimen.notification_large_icon_height);
            Picasso.with(context).load(imageUri).resize(width, height).centerCrop().into(iconTarget);
        }
    }

    private Uri getImageUri(final MediaMetadataCompat mediaMetadata) {
        String imageStr = "";
        if (mediaMetadata != null) {
            imageStr = mediaMetadata.getString(MediaMetadataCompat.METADATA_KEY_ART_URI);
        }

        // A missing or empty art string gives null, which stops setLargeIcon from loading
        // anything.
        return !TextUtils.isEmpty(imageStr) ? Uri.parse(imageStr) : null;
    }

}
