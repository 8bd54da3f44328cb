/*
 * Handles clicks for capacity-limited sessions. Removing a session that is already added first
 * asks for confirmation in an unregister dialog, and only a positive answer runs the base action.
 * Adding while logged out opens the login screen. After a successful login it re-reads the login
 * state from CurrentUserState and retries the add.
 */
package com.sydato.android.app.activity.guide.details.session.action;

import android.app.Activity;
import android.content.Intent;

import com.sydato.android.app.activity.registration.LoginActivity;
import com.sydato.android.app.fragment.UnregisterDialogFragment;
import com.sydato.android.app.fragment.YesNoDialogFragment;
import com.sydato.android.persistence.CurrentUserState;

public class LimitedAction extends Action implements YesNoDialogFragment.YesNoListener {
    /**
     * SessionActionView forwards every activity result here, so only a result carrying this code
     * is treated as the login reply.
     */
    private static final int REQUEST_CODE = 10;

    private final boolean added;
    /**
     * Not final because a login result updates it, so the retried add takes the logged-in path.
     */
    private boolean loggedIn;

    private UnregisterDialogFragment dialog;

    public LimitedAction(SessionActionView view, boolean added, boolean loggedIn) {
        super(view, added);
        this.loggedIn = loggedIn;
        this.added = added;
    }

    @Override
    public void onPositive() {
        // Calls super.run rather than run, because this class's run would only show the
        // confirmation again.
        super.run();
        if(dialog != null) {
            dialog.dismiss();
        }
    }

    @Override
    public void onNegative() {
        if(dialog != null) {
            dialog.dismiss();
        }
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
            // A successful result alone is not enough; the current user data must be present. If
            // it is still missing, the retried call opens login again unless alertValue is -1.
            loggedIn = CurrentUserState.getInstance(context).getData() != null;
            onUserFinishAdding();
        } else {
            // Any other result, including a cancelled login, sets alertValue back to 0.
            alertValue = 0;
        }
    }

    @Override
    public void run() {
        if(added) {
            showConfirmation();
        } else {
            super.run();
        }
    }

    private void showConfirmation() {
        // Looks for a dialog already held by the fragment manager under this tag. If one exists it
        // is reused instead of duplicated, and its listener is pointed back at this action.
        dialog =  (UnregisterDialogFragment) activity.getSupportFragmentManager().findFragmentByTag("UNREGISTER_DIALOG");

        if (dialog == null) {
            dialog = UnregisterDialogFragment.create();
        }

        dialog.setListener(this);
        dialog.show(activity.getSupportFragmentManager(), "UNREGISTER_DIALOG");
    }
}
