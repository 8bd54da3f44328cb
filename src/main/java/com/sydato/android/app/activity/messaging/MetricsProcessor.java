package com.sydato.android.app.activity.messaging;

import android.content.Context;
import android.text.TextUtils;

import com.sydato.android.app.activity.messaging.client.MetadataMediator;
import com.sydato.android.controller.analytics.TrackerEvent;
import com.sydato.android.controller.analytics.TrackerEventBuilder;
import com.sydato.android.util.AnalyticsTrackerUtil;
import com.sydato.android.util.GlobalsUtil;
import com.calroto.sdk.LayerClient;
import com.calroto.sdk.messaging.Conversation;
import com.calroto.sdk.messaging.Message;
import com.calroto.sdk.messaging.MessagePart;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * Sends the chat analytics events and records which guides a conversation has been used in.
 */
public class MetricsProcessor {

    private final Context context;
    private final LayerClient layerClient;
    private final long guideId;

    protected MetricsProcessor(Context context, LayerClient layerClient, long guideId) {
        this.context = context;
        this.layerClient = layerClient;
        this.guideId = guideId;
    }

    protected void trackChatSent(Conversation conversation, Message pendingMessage, String origin) {
        MetadataMediator mediator = new MetadataMediator(context);
        // If this is a new conversation (no messages previously sent), note the guide ID
        // that this conversation was created in.
        if (layerClient.isAuthenticated() && layerClient.getMessages(conversation).isEmpty()) {
            mediator.storeInitialGuideId(conversation, guideId);
            trackConversationStarted(conversation, guideId, origin);
        }
        TrackerEvent chatSentEvent = new TrackerEventBuilder()
                .setEvent("ChatSent")
                .addProperty("target_user_id", getTargetUserId(conversation))
                .addProperty("layer_conversation_id", conversation.getId().getLastPathSegment())
                .addProperty("chat_length", getMessageLength(pendingMessage))
                .addProperty("guide_id", guideId > 0 ? guideId : -1)
                .addProperty("context", origin)
                .build();

        // Store conversation metadata with the full list of guides pertaining to the conversation
        MetadataMediator.ConversationMetadata conversationData = mediator.retrieveConversationData(conversation);
        Set<String> guideIds = conversationData.getGuideIds();
        // Adds the guide only when it is positive and not already in the stored set, so repeated
        // sends do not grow the stored data.
        if (guideId > 0 && guideIds.contains(String.valueOf(guideId)) == false) {
            mediator.storeConversationData(conversation, guideId);
        }

        long initialGuideId;
        try {
            // An empty or non-numeric stored value counts as 0, meaning no initiating guide.
            initialGuideId = !TextUtils.isEmpty(conversationData.guideIdInitiated)
                    ? Long.valueOf(conversationData.guideIdInitiated) : 0;
        } catch (NumberFormatException e) {
            initialGuideId = 0;
        }
        // If no initiating guide ID is stored, store the active guide ID as the initiating one.
        if (initialGuideId <= 0) {
            initialGuideId = guideId;
            mediator.storeInitialGuideId(conversation, initialGuideId);
        }

        if (initialGuideId > 0) {
            chatSentEvent.addProperty("origin_guide_id", initialGuideId);
        }

        // Always track the chat event on the current organization.
        if (GlobalsUtil.GUIDE_OWNER_ID > 0) {
            chatSentEvent.addProperty("organization_id", GlobalsUtil.GUIDE_OWNER_ID);
        }
        AnalyticsTrackerUtil.trackEvent(chatSentEvent);
    }

    /**
     * Track an event that indicates which guide a user has started the conversation in.
     */
    private void trackConversationStarted(Conversation conversation, long guideId, String origin) {
        TrackerEvent event = new TrackerEventBuilder()
                .setEvent("ConversationStarted")
                .addProperty("target_user_id", getTargetUserId(conversation))
                .addProperty("layer_conversation_id", conversation.getId().getLastPathSegment())
                .addProperty("context", origin)
                .build();

        // Guide ID may not always be available. In this case
        // we simply do not pass it in.
        if (guideId > 0) {
            event.addProperty("guide_id", guideId);
        }

        AnalyticsTrackerUtil.trackEvent(event, GlobalsUtil.GUIDE_OWNER_ID);
    }

    /**
     * Counts only the characters of text/plain parts, decoded with the platform default charset.
     * Other parts add nothing.
     */
    private int getMessageLength(Message pendingMessage) {
        StringBuilder sb = new StringBuilder();
        for (MessagePart mp : pendingMessage.getMessageParts()) {
            if ("text/plain".equals(mp.getMimeType())) {
                sb.append(new String(mp.getData()));
            }
        }
        return sb.length();
    }

    /**
     * Returns the first participant other than the signed-in user, or "" when there is none.
     */
    private String getTargetUserId(Conversation conversation) {
        List<String> allParticipants = new ArrayList<String>(conversation.getParticipants());
        allParticipants.remove(layerClient.getAuthenticatedUserId());
        return !allParticipants.isEmpty() ? allParticipants.get(0) : "";
    }
}
