/*
 * Keeps this device's GCM registration and its channel subscriptions in step with the app's
 * server. subscribe() replaces the channel set and queues this object with ChannelSubscriber,
 * which leads to updateSubscriptionWithGears(). The update reuses the registration id stored in
 * private preferences while the app's version code is unchanged, and otherwise registers again
 * with GCM and stores the new id with the current version. The channel set is shared between
 * threads and is only read or replaced under this object's lock.
 */
package com.sydato.android.controller;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.text.TextUtils;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.sydato.android.R;
import com.sydato.android.network.ApiUtil;
import com.sydato.android.network.ChannelSubscriber;

import java.io.IOException;
import java.util.HashSet;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

import support_retrofit.RetrofitError;

/**
 * Push over Google Cloud Messaging: the device registers with GCM once per app version, and the
 * app's server is told which channels the registration listens to.
 */
public class GcmPush extends Push {

    private static final String PREFERENCES = "gcm_push";
    private static final String KEY_REGISTRATION_ID = "registration_id";
    /**
     * Version code the stored id was registered under; a different one makes the stored id
     * unusable.
     */
    private static final String KEY_APP_VERSION = "app_version";

    private Set<String> channels = new HashSet<String>();

    public GcmPush(Context context) {
        super(context);
    }

    /**
     * The stored registration id, or null when the device has none for this app version.
     */
    @Override
    public String getRegID() {
        SharedPreferences prefs = getPreferences();
        // MIN_VALUE as default means a missing entry never matches, even when getAppVersion falls
        // back to 0.
        if (prefs.getInt(KEY_APP_VERSION, Integer.MIN_VALUE) != getAppVersion()) {
            return null;
        }
        String registrationId = prefs.getString(KEY_REGISTRATION_ID, null);
        // An empty stored id counts as none, so the next update registers again.
        return TextUtils.isEmpty(registrationId) ? null : registrationId;
    }

    /**
     * Keeps the channels and queues the server update, which runs off the main thread.
     */
    @Override
    public void subscribe(Set<String> channelsToSubscribe) {
        synchronized (this) {
            // A copy, so later changes to the caller's set do not reach the subscription;
            // replacing drops channels no longer listed.
            channels = new HashSet<String>(channelsToSubscribe);
        }
        ChannelSubscriber.queue(this);
    }

    /**
     * Registers with GCM if needed and sends the registration id with the channels to the server.
     *
     * @return the server's answer
     * @throws RetrofitError a network error when GCM or the server cannot be reached
     */
    public JSONObject updateSubscriptionWithGears() {
        String registrationId = getRegID();
        if (registrationId == null) {
            // register() waits on the network, which is one reason this must not run on the main
            // thread.
            registrationId = register();
        }

        JsonObject subscription = new JsonObject();
        subscription.addProperty("registration_id", registrationId);
        subscription.addProperty("app_id", Build.getAppId(getContext()));
        JsonArray channelArray = new JsonArray();
        // Read under the same lock as subscribe() so the newest set is seen.
        synchronized (this) {
            for (String channel : channels) {
                channelArray.add(new JsonPrimitive(channel));
            }
        }
        subscription.add("channels", channelArray);

        JsonObject result = ApiUtil.newPushApi(getContext()).updateSubscription(subscription);
        try {
            // A null body becomes an empty object; otherwise the Gson tree is reparsed into an
            // org.json object for callers.
            return result == null ? new JSONObject() : new JSONObject(result.toString());
        } catch (JSONException e) {
            throw RetrofitError.unexpectedError(null, e);
        }
    }

    private String register() {
        String senderId = getContext().getString(R.string.gcm_sender_id);
        try {
            String registrationId = GoogleCloudMessaging.getInstance(getContext()).register(senderId);
            // Id and version are written together, so getRegID accepts the id only while the
            // version code stays the same.
            getPreferences().edit()
                    .putString(KEY_REGISTRATION_ID, registrationId)
                    .putInt(KEY_APP_VERSION, getAppVersion())
                    .apply();
            return registrationId;
        } catch (IOException e) {
            throw RetrofitError.networkError(null, e);
        }
    }

    private SharedPreferences getPreferences() {
        return getContext().getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    private int getAppVersion() {
        PackageInfo info = Build.getPackageInfo(getContext());
        // 0 when the package info cannot be read.
        return info == null ? 0 : info.versionCode;
    }
}
