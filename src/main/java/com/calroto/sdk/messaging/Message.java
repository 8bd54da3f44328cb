/*
 * Public message model: getType is fixed to MESSAGE and the rest is left to subclasses, from parts
 * and sender to metadata, read marking and deletion.
 */
package com.calroto.sdk.messaging;

import com.calroto.sdk.LayerClient;

import java.util.Date;
import java.util.List;
import java.util.Map;

/** A message: its parts, sender, conversation and metadata. */
public abstract class Message extends LayerObject {
    /** Metadata keys the SDK itself reads. */
    public static final class ReservedMetadataKeys {
        /**
         * Private constructor: the class only groups key holders.
         */
        private ReservedMetadataKeys() {
        }

        /** The text a push notification for the message shows; pushes carry it under the same key. */
        public static final class PushNotificationAlertMessageKey {
            private PushNotificationAlertMessageKey() {
            }

            /**
             * Returns a fixed string constant, so the key is the same on every call.
             */
            public static String getKey() {
                return "layer-push-message";
            }
        }
    }

    @Override
    public final Type getType() {
        return Type.MESSAGE;
    }

    public abstract Conversation getConversation();

    public abstract List<MessagePart> getMessageParts();

    /** The user id of the sender. */
    public abstract String getSender();

    /** When the message was sent, or null while it is not. */
    public abstract Date getSentAt();

    public abstract boolean isSent();

    public abstract Map<String, String> getMetadata();

    public abstract void setMetadata(Map<String, String> metadata);

    public abstract void markAsRead();

    public abstract void delete(LayerClient.DeletionMode deletionMode);
}
