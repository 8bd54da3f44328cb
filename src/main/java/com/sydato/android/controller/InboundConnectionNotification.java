/*
 * Specialises the connection notification for incoming requests by choosing the tap target and the
 * small icon; the rest comes from ConnectionNotification.
 */
package com.sydato.android.controller;

import android.content.Context;
import android.content.Intent;

import com.sydato.android.R;
import com.sydato.android.app.activity.user_profile.UserProfileActivity;

import org.json.JSONObject;

/**
 * Inbound (i.e. another user asks to connect) connection notification; tapping it opens the
 * profile's connections, where the request can be accepted or declined.
 */
public class InboundConnectionNotification extends ConnectionNotification {

    public InboundConnectionNotification(Context context, JSONObject json, int notificationId) {
        super(context, json, notificationId);
    }

    @Override
    protected Intent getConnectionIntent(Context context) {
        // UserProfileActivity builds this intent and decides which screen and extras it carries.
        return UserProfileActivity.getConnectionIntent(context);
    }

    @Override
    protected int getNotificationIcon() {
        return R.drawable.ic_stat_person_add;
    }
}
