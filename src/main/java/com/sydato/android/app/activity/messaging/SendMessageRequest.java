package com.sydato.android.app.activity.messaging;

import android.app.Activity;
import android.content.Intent;

import com.sydato.android.activity.ActivityDelegate;
import com.sydato.android.activity.ObservableActivity;
import com.sydato.android.app.activity.registration.LoginActivity;
import com.sydato.android.model.PublicUser;
import com.sydato.android.persistence.SessionState;

/**
 * Opens a chat with the set user within a guide, sending a signed-out user to login first and
 * opening the chat once login succeeds. cleanUp must be called when the owner goes away.
 */
public class SendMessageRequest {

    private static final int LOGIN_REQUEST_CODE = 12;

    private final ObservableActivity activity;
    private final long guideId;
    private PublicUser user;

    private final ActivityDelegate activityObserver = new ActivityDelegate.Observer() {
        @Override
        public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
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
            LoginActivity.startForResult(activity, LOGIN_REQUEST_CODE);
        }
    }

    public void cleanUp() {
        activity.activityObservable.unregister(activityObserver);
    }

    private void openChat() {
        if (user != null) {
            ChatRoomActivity.start(activity, user, guideId);
        }
    }
}
