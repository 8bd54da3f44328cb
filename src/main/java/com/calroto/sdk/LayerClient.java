/*
 * Entry point of the messaging SDK. newInstance() builds the implementation. An app registers
 * listeners and calls authenticate(), then answers the challenge with an identity token. After
 * that it reads and creates conversations, messages and parts, and can connect or disconnect
 * background work.
 */
package com.calroto.sdk;

import android.content.Context;
import android.net.Uri;

import com.calroto.sdk.internal.LayerClientImpl;
import com.calroto.sdk.listeners.LayerAuthenticationListener;
import com.calroto.sdk.listeners.LayerChangeEventListener;
import com.calroto.sdk.listeners.LayerSyncListener;
import com.calroto.sdk.listeners.LayerTypingIndicatorListener;
import com.calroto.sdk.messaging.Conversation;
import com.calroto.sdk.messaging.Message;
import com.calroto.sdk.messaging.MessagePart;

import java.util.List;

/**
 * The app's handle on the messaging service: authenticates a user, keeps conversations and
 * messages in sync with the server and tells listeners what changed.
 */
public abstract class LayerClient {
    public enum DeletionMode {
        /** Deletes only on this device. */
        LOCAL,
        /** Deletes for every participant. */
        ALL_PARTICIPANTS
    }

    public static final class Options {
        private String gcmSenderId;
        private String serverUrl;

        /** The messaging server's base URL. */
        public Options serverUrl(String serverUrl) {
            this.serverUrl = serverUrl;
            return this;
        }

        public String getServerUrl() {
            return serverUrl;
        }

        /** Registers for push notifications with this GCM sender id once authenticated. */
        public Options googleCloudMessagingSenderId(String senderId) {
            this.gcmSenderId = senderId;
            return this;
        }

        public String getGoogleCloudMessagingSenderId() {
            return gcmSenderId;
        }
    }

    public static LayerClient newInstance(Context context, String appId, Options options) {
        // Keeps the application context rather than the one passed in, and uses default options
        // when null is passed.
        return new LayerClientImpl(context.getApplicationContext(), appId, options == null ? new Options() : options);
    }

    public abstract String getAppId();

    public abstract void connect();

    public abstract void disconnect();

    public abstract boolean isConnected();

    /** Starts authentication: listeners get a challenge nonce to answer. */
    public abstract void authenticate();

    /**
     * Takes the identity token the app obtained for the nonce that authenticate() delivered.
     */
    public abstract void answerAuthenticationChallenge(String identityToken);

    public abstract void deauthenticate();

    public abstract boolean isAuthenticated();

    public abstract String getAuthenticatedUserId();

    public abstract Conversation newConversation(List<String> participants);

    /**
     * The conversation whose id URI is given.
     */
    public abstract Conversation getConversation(Uri id);

    public abstract List<Conversation> getConversations();

    /** The conversation's messages, oldest first. */
    public abstract List<Message> getMessages(Conversation conversation);

    /**
     * Only builds the message from parts made by this client; nothing is stored or sent here.
     */
    public abstract Message newMessage(List<MessagePart> parts);

    /** A text/plain part. */
    public abstract MessagePart newMessagePart(String text);

    /**
     * A part with an explicit MIME type and raw bytes, such as image data.
     */
    public abstract MessagePart newMessagePart(String mimeType, byte[] data);

    /**
     * Authentication listeners hear challenges, success, errors and sign-out; registering the same
     * listener twice has no effect.
     */
    public abstract void registerAuthenticationListener(LayerAuthenticationListener listener);

    public abstract void unregisterAuthenticationListener(LayerAuthenticationListener listener);

    /**
     * Change listeners receive LayerChangeEvents for inserts, updates and deletes of
     * conversations, messages and parts.
     */
    public abstract void registerEventListener(LayerChangeEventListener listener);

    public abstract void unregisterEventListener(LayerChangeEventListener listener);

    public abstract void registerSyncListener(LayerSyncListener listener);

    public abstract void unregisterSyncListener(LayerSyncListener listener);

    /**
     * Typing listeners hear other users' typing in every conversation, so each listener does its
     * own filtering by conversation.
     */
    public abstract void registerTypingIndicator(LayerTypingIndicatorListener listener);

    public abstract void unregisterTypingIndicator(LayerTypingIndicatorListener listener);
}
