package com.sydato.android.controller;

import android.app.Activity;
import android.text.TextUtils;

import com.sydato.android.R;
import com.sydato.android.activity.ActivityDelegate;
import com.sydato.android.activity.ObservableActivity;
import com.sydato.android.app.dialog.AuthenticationDialog;
import com.sydato.android.app.dialog.LoginPrompt;
import com.sydato.android.model.SmartObserver;
import com.sydato.android.network.ExternalSyncer;
import com.sydato.android.persistence.MysSessionState;
import com.sydato.android.persistence.SessionState;

/**
 * Starts MYS (MapYourShow) syncing and, when the user is not signed in, defers the credentials
 * dialog until a session arrives.
 */
public class MysSyncer {
    private final Activity activity;
    private final long guideId;

    private boolean queueMysSyncSetup = false;

    public MysSyncer(Activity activity, long guideId) {
        this.activity = activity;
        this.guideId = guideId;

        // The observer is registered for the life of the activity, so a later sign-in can
        // resume a sync that was queued here.
        SessionState.getInstance(activity).addObserver(sessionListener);
        if (activity instanceof ObservableActivity) {
            ((ObservableActivity) activity).activityObservable.register(new ActivityDelegate.Observer() {
                @Override public void onDestroy() {
                    SessionState.getInstance(activity).deleteObserver(sessionListener);
                }
            });
        }
    }

    public void sync() {
        MysSessionState mysSessionState = new MysSessionState(activity);
        int setupState = mysSessionState.getSetupState();

        // A null session takes priority over the setup state, so an unsigned user is always sent
        // to log in first.
        if (SessionState.getInstance(activity).getData() == null) {
            // The current Regos user is not logged in, prompt them to log in

            queueMysSyncSetup = true;
            // The flag is set before the prompt, so the session observer will find it when the
            // login completes.
            LoginPrompt.start(R.string.MYS_SIGN_IN_ALERT, activity);
        } else if (setupState == 2) {
            // They're logged in, and have added their MYS credentials
            // so now the syncing can start
            ExternalSyncer.syncExternal((int) guideId, "MapYourShow", activity);
        } else if (setupState == 0) {
            // They're logged in, but have not added their MYS credentials
            AuthenticationDialog.start((int) guideId, activity);
        }
    }

    /**
     * Only a non-empty session string counts as a completed login; the flag is cleared once the
     * dialog starts, so later session updates do not reopen it.
     */
    private final SmartObserver<String> sessionListener = new SmartObserver<String>() {
        @Override
        public void update(String data) {
            // Our request for the user to sign into Regos is complete
            // the session must have been updated

            if (!TextUtils.isEmpty(data)) {
                if (queueMysSyncSetup) {
                    AuthenticationDialog.start((int) guideId, activity);
                    queueMysSyncSetup = false;
                }
            }
        }
    };
}
