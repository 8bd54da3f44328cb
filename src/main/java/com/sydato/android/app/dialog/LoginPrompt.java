/*
 * Shows a message dialog offering sign-in. Its Sign In button opens the login activity through a
 * listener that holds the context only weakly, and Cancel just dismisses. It also defines an event
 * type that carries two int values, a message and a positive-action text.
 */
package com.sydato.android.app.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;

import com.sydato.android.R;
import com.sydato.android.app.activity.registration.LoginActivity;
import com.sydato.android.messaging.event.Event;

import java.lang.ref.WeakReference;

public class LoginPrompt {

    /**
     * message is a string resource id passed to setMessage; the dialog is shown before it is
     * returned, so callers get a live dialog they can dismiss.
     */
    public static Dialog start(int message, Context context) {
        return new AlertDialog.Builder(context)
                .setMessage(message)
                .setPositiveButton(R.string.SIGN_IN, new SignInListener(context))
                .setNegativeButton(R.string.CANCEL, null)
                .show();
    }

    private static class SignInListener implements DialogInterface.OnClickListener {
        /**
         * Weak so the open dialog's listener does not keep the context reachable; if it has been
         * cleared by click time, the click does nothing.
         */
        private final WeakReference<Context> contextRef;

        @Override
        public void onClick(DialogInterface dialog, int which) {
            Context context = contextRef.get();
            if (context != null) {
                LoginActivity.start(context);
            }
        }

        private SignInListener(Context context) {
            this.contextRef = new WeakReference<>(context);
        }
    }

    public static class LoginPromptRequestEvent extends Event {
        public final int message;
        public final int positiveActionText;

        public LoginPromptRequestEvent(int message, int positiveActionText) {
            this.message = message;
            this.positiveActionText = positiveActionText;
        }
    }
}
