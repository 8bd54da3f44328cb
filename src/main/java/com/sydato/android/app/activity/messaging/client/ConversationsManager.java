/*
 * A thin layer over the messaging client for the signed-in user's conversations. It finds or
 * creates a conversation from a set of users, looks one up by URI, names the other member,
 * compares memberships and deletes self-only leftovers. Members are compared as sets, so order and
 * duplicates are ignored.
 */
package com.sydato.android.app.activity.messaging.client;

import android.content.Context;
import android.net.Uri;

import com.sydato.android.model.PublicUser;
import com.calroto.sdk.LayerClient;
import com.calroto.sdk.messaging.Conversation;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Finds and starts conversations of the signed-in user and tells who is on the other side.
 */
public class ConversationsManager {
    private final Context context;
    private final LayerClient layerClient;

    public ConversationsManager(Context context, LayerClient layerClient) {
        this.context = context;
        this.layerClient = layerClient;
    }

    /**
     * The conversation with exactly these users (keyed by messaging user id), reusing an existing
     * one and starting one otherwise. Null before the client is authenticated or without users.
     */
    public Conversation getConversationFrom(Map<String, PublicUser> participants) {
        if (participants.isEmpty() || !layerClient.isAuthenticated()) {
            return null;
        }
        for (PublicUser user : participants.values()) {
            // Each user is stored with ParticipantProvider before the lookup, so later screens can
            // name them by id.
            ParticipantProvider.store(context, user);
        }
        Set<String> wanted = new HashSet<>(participants.keySet());
        // Conversation members include the signed-in user, so that id is added before comparing.
        // Example: users {u7}, signed in as u1, gives wanted {u1, u7}; a conversation of [u7, u1]
        // matches, and one of [u1, u7, u9] does not.
        wanted.add(layerClient.getAuthenticatedUserId());
        for (Conversation conversation : layerClient.getConversations()) {
            if (!conversation.isDeleted() && wanted.equals(new HashSet<>(conversation.getParticipants()))) {
                return conversation;
            }
        }
        // Only the other users are passed when creating; the signed-in user is not added here.
        return layerClient.newConversation(new ArrayList<>(participants.keySet()));
    }

    public Conversation getConversationFrom(Uri conversationId) {
        // A null id gives null without asking the client.
        return conversationId == null ? null : layerClient.getConversation(conversationId);
    }

    /** The first member other than the signed-in user, or null when nobody else is known. */
    public ConversationParticipant getParticipant(Conversation conversation, ParticipantProvider participantProvider) {
        if (conversation == null) {
            return null;
        }
        String me = layerClient.getAuthenticatedUserId();
        for (String userId : conversation.getParticipants()) {
            // With several other members, only the first in the client's order is returned.
            if (!userId.equals(me)) {
                return participantProvider.getParticipant(userId);
            }
        }
        return null;
    }

    public boolean sameParticipants(Conversation first, Conversation second) {
        // A null on either side counts as different.
        return first != null && second != null
                && new HashSet<>(first.getParticipants()).equals(new HashSet<>(second.getParticipants()));
    }

    /**
     * Conversations whose only member is the signed-in user (left over when everyone else left)
     * are deleted from this device, as nobody can be messaged in them.
     */
    public void workaroundCleanupConversationsYourselfOnlyParticipant(List<Conversation> conversations) {
        String me = layerClient.getAuthenticatedUserId();
        for (Conversation conversation : conversations) {
            List<String> members = conversation.getParticipants();
            // Already-deleted conversations are skipped, and a sole member who is someone else is
            // kept.
            if (!conversation.isDeleted() && members.size() == 1 && members.get(0).equals(me)) {
                conversation.delete(LayerClient.DeletionMode.LOCAL);
            }
        }
    }
}
