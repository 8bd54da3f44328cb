/*
 * Its lifetime follows the owning activity. The constructor registers an activity result observer
 * and starts the messaging connection; setUser picks who to message, and executeAction either
 * opens the chat or starts login. A successful login result reaches the observer, which calls
 * openChat. openChat starts the chat at once if the client is authenticated; otherwise it
 * registers a one-shot authentication listener, keeps it in pendingChat and connects again.
 */
package com.sydato.android.app.activity.messaging;

import android.app.Activity;
import android.content.Intent;

import com.sydato.android.activity.ActivityDelegate;
import com.sydato.android.activity.ObservableActivity;
import com.sydato.android.app.activity.messaging.client.EmptyLayerAuthenticationListener;
import com.sydato.android.app.activity.messaging.client.LayerClientManager;
import com.sydato.android.app.activity.registration.LoginActivity;
import com.sydato.android.model.PublicUser;
import com.sydato.android.persistence.SessionState;
import com.calroto.sdk.LayerClient;
import com.calroto.sdk.exceptions.LayerException;

/**
 * Opens a chat with the set user within a guide, sending a signed-out user to login first and
 * opening the chat once login succeeds. The chat needs an authenticated messaging client, so it
 * opens only once authentication has completed. cleanUp must be called when the owner goes away.
 */
public class SendMessageRequest {

    /**
     * Marks the login result this observer claims; other request codes pass through to the base
     * observer.
     */
    private static final int LOGIN_REQUEST_CODE = 12;

    private final ObservableActivity activity;
    private final long guideId;
    private PublicUser user;
    /**
     * At most one pending listener exists. It is dropped before a new one is made, on either
     * authentication outcome, and in cleanUp.
     */
    private EmptyLayerAuthenticationListener pendingChat;

    private final ActivityDelegate activityObserver = new ActivityDelegate.Observer() {
        @Override
        public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
            // A cancelled or failed login falls through to the base observer and opens nothing.
            if (requestCode == LOGIN_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
                openChat();
                return true;
            }
            return super.onActivityResult(requestCode, resultCode, data);
        }
    };

    public SendMessageRequest(ObservableActivity activity, long guideId) {
        this.activity = activity;
        this.guideId = guideId;
        activity.activityObservable.register(activityObserver);
        // Authentication starts now, so the client is ready by the time the user taps.
        LayerClientManager.getInstance(activity).connect();
    }

    public void setUser(PublicUser user) {
        this.user = user;
    }

    public void executeAction() {
        if (user == null) {
            return;
        }
        if (SessionState.getInstance(activity).isUserLoggedIn()) {
            openChat();
        } else {
            // The chat opens later, when the observer sees a successful login result.
            LoginActivity.startForResult(activity, LOGIN_REQUEST_CODE);
        }
    }

    public void cleanUp() {
        activity.activityObservable.unregister(activityObserver);
        dropPendingChat();
    }

    private void openChat() {
        if (user == null) {
            return;
        }
        LayerClientManager manager = LayerClientManager.getInstance(activity);
        if (manager.getLayerClient().isAuthenticated()) {
            ChatRoomActivity.start(activity, user, guideId);
            return;
        }
        dropPendingChat();
        // The user is captured now, so a later setUser does not change who the pending chat opens
        // with.
        final PublicUser chatUser = user;
        pendingChat = new EmptyLayerAuthenticationListener() {
            @Override
            public void onAuthenticated(LayerClient client, String userId) {
                dropPendingChat();
                ChatRoomActivity.start(activity, chatUser, guideId);
            }

            @Override
            public void onAuthenticationError(LayerClient client, LayerException exception) {
                dropPendingChat();
            }
        };
        manager.getLayerClient().registerAuthenticationListener(pendingChat);
        // Connect is called after the listener is registered, so the authentication result is not
        // missed.
        manager.connect();
    }

    private void dropPendingChat() {
        if (pendingChat != null) {
            LayerClientManager.getInstance(activity).getLayerClient().unregisterAuthenticationListener(pendingChat);
            pendingChat = null;
        }
    }
}
