/*
 * Builds a status-bar notification for a connection request from push JSON and posts it. It then
 * loads the sender's avatar with Picasso, using itself as the Target, and reposts under the same
 * id with the avatar as the large icon. Subclasses supply the tap intent and small icon, and may
 * override the message text, which by default is the "m" field. The constructor calls these
 * overridable methods, so they run before a subclass constructor body and must not depend on
 * subclass fields.
 */
package com.sydato.android.controller;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import com.sydato.android.R;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import org.json.JSONObject;

/**
 * Display a simple notification on the phone for a pending connection request.
 */
public abstract class ConnectionNotification implements Target {
    private Context context;
    /**
     * Kept after posting so onBitmapLoaded can rebuild the same notification with the avatar
     * added.
     */
    private NotificationCompat.Builder builder;
    private JSONObject json;
    private int notificationId;
    private NotificationManager notificationManager;

    public ConnectionNotification(Context context, JSONObject json, int notificationId) {
        this.context = context;
        this.json = json;
        this.notificationId = notificationId;

        notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        builder = new NotificationCompat.Builder(context);
        // The message serves as both ticker and title, with the app name as body text. The LED
        // blinks 2000 ms on and 1000 ms off. The PendingIntent request code comes from the current
        // time cast to int, and FLAG_UPDATE_CURRENT refreshes the extras of an existing match.
        builder.setSmallIcon(getNotificationIcon())
                .setTicker(getMessage(context, json))
                .setContentTitle(getMessage(context, json))
                .setContentText(context.getString(R.string.app_name))
                .setAutoCancel(true)
                .setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE)
                .setLights(context.getResources().getColor(R.color.notification_led), 2000, 1000)
                .setContentIntent(PendingIntent.getActivity(context,
                        (int) (System.currentTimeMillis() & 0xFFFFFFFF),
                        getConnectionIntent(context),
                        PendingIntent.FLAG_UPDATE_CURRENT));
    }

    public void show() {
        // Posted before the avatar loads, so the notification appears at once with only the small
        // icon.
        notificationManager.notify(notificationId, builder.build());

        // show a picture for the user
        try {
            // If "meta" is missing, optJSONObject returns null and the call throws; the catch then
            // leaves the notification without an avatar.
            String avatarUrl = json.optJSONObject("meta").optString("avatar");
            if (!TextUtils.isEmpty(avatarUrl)) {
                // The "http:" scheme is prepended to the value from meta.avatar before loading.
                avatarUrl = "http:" + avatarUrl;
                int size = context.getResources().getDimensionPixelSize(R.dimen.notification_icon);
                // Resized to a square of the notification_icon dimension; Picasso then calls back
                // onBitmapLoaded or onBitmapFailed on this object.
                Picasso.with(context).load(avatarUrl).resize(size, size).into(this);
            }
        } catch (Exception e) {
        }
    }

    @Override
    public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
        // Reposting under the same id replaces the shown notification, and clearing defaults keeps
        // it silent.
        builder.setLargeIcon(bitmap).setDefaults(0); // don't repeat sound or vibration
        notificationManager.notify(notificationId, builder.build());
    }

    @Override
    public void onBitmapFailed(Drawable errorDrawable) {
        // okay to do nothing in this case
    }

    @Override
    public void onPrepareLoad(Drawable placeHolderDrawable) {

    }

    /**
     * @return intent to launch to start initiating a connection.
     */
    protected abstract Intent getConnectionIntent(Context context);

    /**
     * @return resource for the notification icon.
     */
    protected abstract int getNotificationIcon();

    /**
     * @return text to display for the message.
     */
    protected String getMessage(Context context, JSONObject json) {
        // optString returns an empty string when "m" is absent.
        return json.optString("m");
    }
}
