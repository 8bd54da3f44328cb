/*
 * Wraps the messaging client for message lists. getConversationMessages returns a new empty list
 * when there is no conversation or the client is not authenticated, and hasMessages builds on it.
 * markMessagesAsRead marks incoming messages read and clears the stored notification for each
 * one's conversation.
 */
package com.sydato.android.app.activity.messaging.client;

import android.content.Context;

import com.sydato.android.app.activity.messaging.MessagingNotificationBuilder;
import com.calroto.sdk.LayerClient;
import com.calroto.sdk.messaging.Conversation;
import com.calroto.sdk.messaging.Message;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads the messages of a conversation and marks the received ones read.
 */
public class MessagesManager {
    private final Context context;
    private final LayerClient layerClient;

    public MessagesManager(Context context, LayerClient layerClient) {
        this.context = context;
        this.layerClient = layerClient;
    }

    /** Oldest first; empty without a conversation or before authentication. */
    public List<Message> getConversationMessages(Conversation conversation) {
        if (conversation == null || !layerClient.isAuthenticated()) {
            return new ArrayList<>();
        }
        return layerClient.getMessages(conversation);
    }

    public boolean hasMessages(Conversation conversation) {
        return !getConversationMessages(conversation).isEmpty();
    }

    /** Marks other people's messages read and drops their conversation's notification line. */
    public void markMessagesAsRead(List<Message> messages) {
        // When there is no authenticated user id, nothing is marked, because no message can be
        // told apart as someone else's. The user's own messages are always skipped.
        String me = layerClient.getAuthenticatedUserId();
        for (Message message : messages) {
            if (me != null && !me.equals(message.getSender())) {
                message.markAsRead();
                if (message.getConversation() != null) {
                    // Runs once per marked message, so a conversation with several unread messages
                    // clears its notification once per message, by conversation id.
                    MessagingNotificationBuilder.clearStoredNotfification(message.getConversation().getId());
                }
            }
        }
    }
}
