/*
 * Turns a push broadcast's JSON payload into a PushMessage and lets that message handle itself.
 * This happens only while Push reports Parse as the active implementation.
 */
package com.sydato.android.app.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.sydato.android.controller.Push;
import com.sydato.android.controller.PushMessage;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles the app's pushes delivered by Parse; enabled only while Parse is the push
 * implementation (see Push.useParse / useGCM).
 */
public class PushReceiver extends BroadcastReceiver {

    static final String EXTRA_DATA = "com.parse.Data";

    @Override
    public void onReceive(Context context, Intent intent) {
        // Under any other push implementation, these broadcasts are ignored here.
        if (Push.getPushImplementation() != Push.PARSE) {
            return;
        }
        // The payload is a JSON string under com.parse.Data. A null or empty payload is skipped
        // without error.
        String data = intent.getStringExtra(EXTRA_DATA);
        if (!TextUtils.isEmpty(data)) {
            try {
                PushMessage.fromJson(new JSONObject(data), context).handlePush();
            } catch (JSONException e) {
                // Malformed payloads are dropped.
                e.printStackTrace();
            }
        }
    }
}
