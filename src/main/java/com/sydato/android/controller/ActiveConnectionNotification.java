/*
 * Connection notification whose tap opens the user profile connection screen and whose small icon
 * is the add-person drawable. Message text, posting and avatar loading are inherited from
 * ConnectionNotification.
 */
package com.sydato.android.controller;

import android.content.Context;
import android.content.Intent;

import com.sydato.android.R;
import com.sydato.android.app.activity.user_profile.UserProfileActivity;

import org.json.JSONObject;

/**
 * Active (i.e. user can start) connection notification.
 */
public class ActiveConnectionNotification extends ConnectionNotification {
    public ActiveConnectionNotification(Context context, JSONObject json, int notificationId) {
        super(context, json, notificationId);
    }

    @Override
    protected Intent getConnectionIntent(Context context) {
        return UserProfileActivity.getConnectionIntent(context);
    }

    @Override
    protected int getNotificationIcon() {
        return R.drawable.ic_stat_person_add;
    }
}
