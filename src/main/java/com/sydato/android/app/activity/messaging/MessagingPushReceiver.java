/*
 * Turns incoming push broadcasts into the app's messaging notification. onReceive() reads the
 * alert text and the conversation URI from the extras and hands them to
 * MessagingNotificationBuilder. The result is posted under the fixed id 8, so each push replaces
 * the previous notification. Static helpers enable or disable this receiver through the package
 * manager, and cancel the notification together with its stored lines.
 */
package com.sydato.android.app.activity.messaging;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;

import com.calroto.sdk.messaging.Message;

public class MessagingPushReceiver extends BroadcastReceiver {

    /**
     * These defaults, null and an empty string, remain when the intent lacks the matching extras.
     */
    private Uri conversationId = null;
    private String message = "";

    /**
     * DONT_KILL_APP keeps the app process alive while the component state changes; disable() does
     * the same.
     */
    public static void enable(Context context) {
        ComponentName comp = new ComponentName(context, MessagingPushReceiver.class);
        context.getPackageManager().setComponentEnabledSetting(comp, PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
    }

    public static void disable(Context context) {
        ComponentName comp = new ComponentName(context, MessagingPushReceiver.class);
        context.getPackageManager().setComponentEnabledSetting(comp, PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
    }

    /**
     * Cancels id 8, the id that showNotification() posts with, and empties the builder's map so
     * the next notification shows no old lines.
     */
    public static void clearNotification(Context context) {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancel(8);
        MessagingNotificationBuilder.clearStoredNotifications();
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // boot completed broadcasts show no notification
        if (Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction())) {
            return;
        }
        // Extraction must come first, because the builder takes both fields at construction.
        extractContent(intent);
        MessagingNotificationBuilder notificationBuilder = new MessagingNotificationBuilder(context, conversationId, message);
        Notification notification = notificationBuilder.buildNotification();
        showNotification(context, notification);
    }

    private void extractContent(Intent intent) {
        if (intent != null) {
            Bundle extras = intent.getExtras();
            if (extras != null && extras.containsKey(Message.ReservedMetadataKeys.PushNotificationAlertMessageKey.getKey())) {
                this.message = extras.getString(Message.ReservedMetadataKeys.PushNotificationAlertMessageKey.getKey());
            }
            if (extras != null && extras.containsKey("layer-conversation-id")) {
                conversationId = extras.getParcelable("layer-conversation-id");
            }
        }
    }

    private void showNotification(Context context, Notification notification) {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.notify(8, notification);
    }

}
