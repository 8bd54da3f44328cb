/*
 * Handles clicks for sessions that need a signed-in user. Adding while logged out opens the login
 * screen, and a successful login re-checks the current user and retries the add. Logged-in adds
 * and removals go to the base action.
 */
package com.sydato.android.app.activity.guide.details.session.action;

import android.app.Activity;
import android.content.Intent;

import com.sydato.android.app.activity.registration.LoginActivity;
import com.sydato.android.persistence.CurrentUserState;

public class RequireLoginAction extends Action {
    private static final int REQUEST_CODE = 10;

    /**
     * Refreshed from CurrentUserState when a login result arrives.
     */
    private boolean loggedIn;

    public RequireLoginAction(SessionActionView view, boolean added, boolean loggedIn) {
        super(view, added);
        this.loggedIn = loggedIn;
    }

    @Override
    protected void onUserFinishAdding() {
        if(loggedIn) {
            super.onUserFinishAdding();
        } else {
            if(alertValue != -1) {
                LoginActivity.startForResult(activity, REQUEST_CODE);
            }
        }
    }

    @Override
    protected void handleActivityResult(int requestCode, int resultCode, Intent data) {
        if(requestCode == REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            // If user data is still missing, the retry opens login again unless alertValue is -1.
            loggedIn = CurrentUserState.getInstance(context).getData() != null;
            onUserFinishAdding();
        } else {
            alertValue = 0;
        }
    }

}
