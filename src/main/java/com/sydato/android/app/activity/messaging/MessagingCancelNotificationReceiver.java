/*
 * Receives the broadcast fired when the grouped messaging notification is dismissed, and clears
 * the stored notification lines so the next notification starts with none.
 */
package com.sydato.android.app.activity.messaging;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.Set;

public class MessagingCancelNotificationReceiver extends BroadcastReceiver {
    /**
     * Action set on the delete intent that MessagingNotificationBuilder attaches.
     */
    public static final String MESSAGING_NOTIFICATION_CANCELLED = "com.sydato.android.MESSAGING_NOTIFICATION_CANCELLED";

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent != null) {
            String action = intent.getAction();
            String category = getCategory(context, intent);
            String packageName = context.getPackageName();
            // Both the action and a category equal to this app's package name must match, which is
            // how the builder tags its delete intent.
            if (action.equals(MESSAGING_NOTIFICATION_CANCELLED) && packageName.equals(category)) {
                MessagingNotificationBuilder.clearStoredNotifications();
            }
        }
    }

    /**
     * Returns the package-name category when present, otherwise an empty string, which never
     * equals the package name.
     */
    private String getCategory(Context context, Intent intent) {
        Set<String> categories = intent.getCategories();
        String packageName = context.getPackageName();
        for (String category : categories) {
            if (category.equals(packageName)) {
                return category;
            }
        }
        return "";
    }
}
