/*
 * Receives push broadcasts and, when Google Cloud Messaging is the active push implementation,
 * parses the "msg" extra as JSON into a PushMessage and lets that message handle itself.
 */
package com.sydato.android.app.receiver;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.sydato.android.controller.Push;
import com.sydato.android.controller.PushMessage;

import org.json.JSONException;
import org.json.JSONObject;

public class GcmBroadcastReceiver extends BroadcastReceiver {
    static final String TAG = "GBGcmBroadcastReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        // Only acts when the push implementation is GOOGLE_CLOUD_MESSAGING. Otherwise the result
        // code is left untouched.
        if(Push.getPushImplementation() == Push.GOOGLE_CLOUD_MESSAGING) {
            GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(context);
            // The message type separates real messages from deleted-message and send-error
            // notices, which carry no payload to parse.
            String messageType = gcm.getMessageType(intent);

            String msg = intent.getStringExtra("msg");

            // skip GCM status messages and empty payloads
            if (!GoogleCloudMessaging.MESSAGE_TYPE_DELETED.equals(messageType) &&
                    !GoogleCloudMessaging.MESSAGE_TYPE_SEND_ERROR.equals(messageType) &&
                    !TextUtils.isEmpty(msg)) {
                // A payload that is not valid JSON is logged with its stack trace and dropped; no
                // PushMessage is built.
                try {
                    JSONObject json = new JSONObject(msg);
                    PushMessage message = PushMessage.fromJson(json, context);

                    message.handlePush();

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // The result is set to OK even for skipped or unparsable messages.
            setResultCode(Activity.RESULT_OK);

        }
    }
}
