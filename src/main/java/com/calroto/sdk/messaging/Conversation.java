/*
 * Public conversation model; subclasses supply participants, deletion state, message and typing
 * sends, and deletion under a LayerClient.DeletionMode.
 */
package com.calroto.sdk.messaging;

import com.calroto.sdk.LayerClient;
import com.calroto.sdk.listeners.LayerTypingIndicatorListener;

import java.util.List;

/** A conversation between the authenticated user and other participants (user ids). */
public abstract class Conversation extends LayerObject {
    @Override
    public final Type getType() {
        return Type.CONVERSATION;
    }

    public abstract List<String> getParticipants();

    public abstract boolean isDeleted();

    /** Queues the message for sending in this conversation. */
    public abstract void send(Message message);

    /** Tells the other participants that the authenticated user started or stopped typing. */
    public abstract void send(LayerTypingIndicatorListener.TypingIndicator typingIndicator);

    public abstract void delete(LayerClient.DeletionMode deletionMode);
}
