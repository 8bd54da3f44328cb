/*
 * One callback carrying the client, the conversation, the typing user's id and whether typing
 * started or finished.
 */
package com.calroto.sdk.listeners;

import com.calroto.sdk.LayerClient;
import com.calroto.sdk.messaging.Conversation;

/** Hears when other participants start or finish typing in a conversation. */
public interface LayerTypingIndicatorListener {
    enum TypingIndicator {
        STARTED,
        FINISHED
    }

    void onTypingIndicator(LayerClient client, Conversation conversation, String userId, TypingIndicator indicator);
}
