/*
 * Wraps one message for the app, backed either by its parts alone (a message made here and not yet
 * stored) or by a stored event row that the client replaces through setRow as the store changes.
 * The getters for conversation, sender, sent time and sent state each take one snapshot of the
 * volatile row and work from it. While there is no row they fall back to the signed-in user or to
 * null. Metadata is held as a private copy and is written back through the client only once a row
 * exists. Equality rests on the client id alone.
 */
package com.calroto.sdk.internal.messaging.models;

import android.net.Uri;

import com.calroto.sdk.LayerClient;
import com.calroto.sdk.internal.LayerClientImpl;
import com.calroto.sdk.internal.persistence.SyncPersistence;
import com.calroto.sdk.messaging.Conversation;
import com.calroto.sdk.messaging.Message;
import com.calroto.sdk.messaging.MessagePart;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * A message: made by the app (no row until sent in a conversation) or stored. One object per
 * message, refreshed from its row by the client.
 */
public class MessageImpl extends Message {
    private final LayerClientImpl client;
    private final UUID clientId;
    private final List<MessagePart> parts;
    /**
     * Null until the message is stored. Each getter copies it into a local once, so a concurrent
     * setRow cannot swap it between the null test and the field read.
     */
    private volatile SyncPersistence.EventRow row;
    /**
     * Replaced as a whole map, never edited in place, so a reader sees either the old map or the
     * new one.
     */
    private volatile Map<String, String> metadata = new HashMap<String, String>();

    public MessageImpl(LayerClientImpl client, UUID clientId, List<MessagePartImpl> parts) {
        this.client = client;
        this.clientId = clientId;
        // The list is copied, and each part is then pointed back at this object, so a part's
        // getMessage answers this message.
        this.parts = new ArrayList<MessagePart>(parts);
        for (MessagePartImpl part : parts) part.setMessage(this);
    }

    public MessageImpl(LayerClientImpl client, SyncPersistence.EventRow row, List<MessagePartImpl> parts) {
        // The row's client id becomes the identity used by getId, equals and hashCode.
        this(client, row.clientId, parts);
        setRow(row);
    }

    public void setRow(SyncPersistence.EventRow row) {
        this.row = row;
        // A row without metadata leaves the current map in place rather than clearing it.
        if (row.metadata != null) metadata = new HashMap<String, String>(row.metadata);
    }

    public SyncPersistence.EventRow getRow() {
        return row;
    }

    public UUID getClientId() {
        return clientId;
    }

    @Override
    public Uri getId() {
        return Uri.parse("calroto:///messages/" + clientId);
    }

    @Override
    public Conversation getConversation() {
        SyncPersistence.EventRow r = row;
        // A message with no row belongs to no conversation yet, so this answers null until a row
        // is set.
        return r == null ? null : client.cachedOrLoadedConversation(r.streamClientId);
    }

    @Override
    public List<MessagePart> getMessageParts() {
        return Collections.unmodifiableList(parts);
    }

    @Override
    public String getSender() {
        SyncPersistence.EventRow r = row;
        // With no row, the message was made on this device, so the sender is taken to be the
        // authenticated user.
        return r == null ? client.getAuthenticatedUserId() : r.senderId;
    }

    @Override
    public Date getSentAt() {
        SyncPersistence.EventRow r = row;
        // A stored but unsent row has a local timestamp and no seq, so a sent time is reported
        // only once the server has given it a seq.
        return r == null || r.seq == null ? null : new Date(r.timestamp);
    }

    @Override
    public boolean isSent() {
        SyncPersistence.EventRow r = row;
        return r != null && r.seq != null;
    }

    @Override
    public Map<String, String> getMetadata() {
        return Collections.unmodifiableMap(metadata);
    }

    @Override
    public void setMetadata(Map<String, String> metadata) {
        this.metadata = new HashMap<String, String>(metadata);
        // Without a row there is nothing to update, so the new map lives only in memory until the
        // message is stored.
        if (row != null) client.storeMetadata(this);
    }

    @Override
    public void markAsRead() {
        client.markAsRead(this);
    }

    @Override
    public void delete(LayerClient.DeletionMode deletionMode) {
        client.delete(this);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof MessageImpl && clientId.equals(((MessageImpl) o).clientId);
    }

    @Override
    public int hashCode() {
        return clientId.hashCode();
    }
}
