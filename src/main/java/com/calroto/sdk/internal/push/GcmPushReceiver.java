/*
 * Runs on each broadcast this receiver gets. It reads the conversation id extra and asks
 * GoogleCloudMessaging for the message type, and forwards only an ordinary message that carries an
 * id. The forwarded intent is limited to the app's own package, so no other app receives it. It
 * copies just the alert text and the id, parsed as a Uri.
 */
package com.calroto.sdk.internal.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.calroto.sdk.messaging.Message;

/**
 * The receiving side of the GCM registration Gcm makes: a message the messaging service pushed
 * carries the conversation id and the alert text under the keys the app's push receiver reads,
 * and goes on to the app as the com.calroto.sdk.PUSH broadcast, the conversation id as a Uri.
 * GCM status messages and pushes without a conversation id (the app's own) are left alone.
 */
public class GcmPushReceiver extends BroadcastReceiver {
    private static final String ACTION_PUSH = "com.calroto.sdk.PUSH";
    private static final String CONVERSATION_ID = "layer-conversation-id";

    @Override
    public void onReceive(Context context, Intent intent) {
        String conversationId = intent.getStringExtra(CONVERSATION_ID);
        String messageType = GoogleCloudMessaging.getInstance(context).getMessageType(intent);
        if (conversationId == null || !GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE.equals(messageType)) {
            return;
        }
        // The alert is read from and written under the same reserved metadata key, so the app
        // reads it with the key it already uses for message metadata.
        String alertKey = Message.ReservedMetadataKeys.PushNotificationAlertMessageKey.getKey();
        context.sendBroadcast(new Intent(ACTION_PUSH)
                .addCategory(context.getPackageName())
                .setPackage(context.getPackageName())
                .putExtra(alertKey, intent.getStringExtra(alertKey))
                .putExtra(CONVERSATION_ID, Uri.parse(conversationId)));
    }
}
