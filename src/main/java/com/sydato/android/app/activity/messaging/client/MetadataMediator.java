/*
 * Stores conversation metadata in a private SharedPreferences file, under keys made of a prefix
 * plus the conversation id. Each conversation has a string set of guide ids and a single
 * initiating guide id, both kept as text. storeConversationData adds to the set by read, copy and
 * write; storeInitialGuideId overwrites its value; retrieveConversationData reads both back into a
 * ConversationMetadata.
 */
package com.sydato.android.app.activity.messaging.client;

import android.content.Context;
import android.content.SharedPreferences;

import com.calroto.sdk.messaging.Conversation;

import java.util.HashSet;
import java.util.Set;

/**
 * Keeps, per conversation and on this device, the guides it was used in and the guide it was
 * started in, for the chat analytics.
 */
public class MetadataMediator {
    private static final String PREFERENCES = "MESSAGING_CONVERSATION_METADATA";
    private static final String GUIDE_IDS = "guide_ids:";
    private static final String GUIDE_ID_INITIATED = "guide_id_initiated:";

    /**
     * Holds copies of the stored values, so changing the set or the field does not change
     * preferences.
     */
    public static class ConversationMetadata {
        /** The guide the conversation was started in, as text; null when unknown. */
        public String guideIdInitiated;
        private final Set<String> guideIds;

        ConversationMetadata(String guideIdInitiated, Set<String> guideIds) {
            this.guideIdInitiated = guideIdInitiated;
            this.guideIds = guideIds;
        }

        public Set<String> getGuideIds() {
            return guideIds;
        }
    }

    private final SharedPreferences prefs;

    public MetadataMediator(Context context) {
        prefs = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    public ConversationMetadata retrieveConversationData(Conversation conversation) {
        // Keys use the id's toString(). The store methods concatenate the id directly, which
        // produces the same text.
        String id = conversation.getId().toString();
        return new ConversationMetadata(prefs.getString(GUIDE_ID_INITIATED + id, null),
                new HashSet<>(prefs.getStringSet(GUIDE_IDS + id, new HashSet<String>())));
    }

    /** Adds the guide to the conversation's guides. */
    public void storeConversationData(Conversation conversation, long guideId) {
        String key = GUIDE_IDS + conversation.getId();
        // The set from getStringSet is copied before adding, because SharedPreferences must not
        // have its returned set changed in place. Adding an id already present changes nothing:
        // storing guide 42 twice keeps {"42"}.
        Set<String> guideIds = new HashSet<>(prefs.getStringSet(key, new HashSet<String>()));
        guideIds.add(String.valueOf(guideId));
        prefs.edit().putStringSet(key, guideIds).apply();
    }

    public void storeInitialGuideId(Conversation conversation, long guideId) {
        // Overwrites any earlier value, so the last call wins.
        prefs.edit().putString(GUIDE_ID_INITIATED + conversation.getId(), String.valueOf(guideId)).apply();
    }
}
