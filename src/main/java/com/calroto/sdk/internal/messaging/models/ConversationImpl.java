/*
 * Wraps a SyncPersistence.StreamRow and answers conversation queries from whichever row was last
 * set. The client swaps rows through setRow while the client id stays fixed, so equality, hashing
 * and the id URI never change. Sending, typing and deleting are all passed on to LayerClientImpl
 * along with this object.
 */
package com.calroto.sdk.internal.messaging.models;

import android.net.Uri;

import com.calroto.sdk.LayerClient;
import com.calroto.sdk.internal.LayerClientImpl;
import com.calroto.sdk.internal.persistence.SyncPersistence;
import com.calroto.sdk.listeners.LayerTypingIndicatorListener;
import com.calroto.sdk.messaging.Conversation;
import com.calroto.sdk.messaging.Message;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/** A stored conversation; one object per conversation, refreshed from its row by the client. */
public class ConversationImpl extends Conversation {
    private final LayerClientImpl client;
    private final UUID clientId;
    /**
     * Volatile so a row set on one thread is seen by readers on others. The row's own fields are
     * not covered by this.
     */
    private volatile SyncPersistence.StreamRow row;

    public ConversationImpl(LayerClientImpl client, SyncPersistence.StreamRow row) {
        this.client = client;
        // The client id is taken from the first row only, so later rows never change it.
        this.clientId = row.clientId;
        this.row = row;
    }

    public void setRow(SyncPersistence.StreamRow row) {
        this.row = row;
    }

    public UUID getClientId() {
        return clientId;
    }

    /** The server's id, or null while the conversation is not on the server yet. */
    public UUID getStreamId() {
        return row.streamId;
    }

    public UUID getLastMessageId() {
        return row.lastMessageId;
    }

    /**
     * Writes into the current row. Once setRow replaces that row, this value is lost unless the
     * new row carries it.
     */
    public void setLastMessageId(UUID lastMessageId) {
        row.lastMessageId = lastMessageId;
    }

    @Override
    public Uri getId() {
        return Uri.parse("calroto:///conversations/" + clientId);
    }

    @Override
    public List<String> getParticipants() {
        // A copy, so callers can change the list without touching the row.
        return new ArrayList<String>(row.members);
    }

    @Override
    public boolean isDeleted() {
        return row.deleted;
    }

    void markDeleted() {
        row.deleted = true;
    }

    @Override
    public void send(Message message) {
        client.send(this, (MessageImpl) message);
    }

    @Override
    public void send(LayerTypingIndicatorListener.TypingIndicator typingIndicator) {
        client.sendTyping(this, typingIndicator);
    }

    @Override
    public void delete(LayerClient.DeletionMode deletionMode) {
        client.delete(this);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ConversationImpl && clientId.equals(((ConversationImpl) o).clientId);
    }

    @Override
    public int hashCode() {
        return clientId.hashCode();
    }
}
