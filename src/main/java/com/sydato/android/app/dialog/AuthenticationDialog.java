/*
 * Shows a dialog that collects an email and password and, on Submit, passes them with the guide id
 * and a fixed service label to ExternalSyncer.setupExternalSync. Cancel just dismisses the dialog.
 * The submit handler uses the application context, not the context the dialog was shown from.
 */
package com.sydato.android.app.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;

import com.sydato.android.R;
import com.sydato.android.network.ExternalSyncer;
import com.rey.material.widget.EditText;

public class AuthenticationDialog {

    public static void start(final int guideId, final Context context) {

        // Taken before the dialog is built so the click handler, which runs later, hands the
        // syncer a long-lived context instead of the one that showed the dialog.
        final Context applicationContext = context.getApplicationContext();
        View view = LayoutInflater.from(context).inflate(R.layout.activity_mys_authentication, null);
        final EditText emailField = (EditText) view.findViewById(R.id.email);
        final EditText passwordField = (EditText) view.findViewById(R.id.password);
        new AlertDialog.Builder(context)
                .setTitle(R.string.SYNC_MY_PLANNER)
                .setView(view)
                .setPositiveButton(R.string.SUBMIT, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // The fields are read only when Submit is pressed, so the text present at
                        // that moment is sent, and empty fields are passed on unchecked.
                        String email = emailField.getText().toString();
                        String password = passwordField.getText().toString();
                        ExternalSyncer.setupExternalSync(email,password, guideId, "MapYourShow", applicationContext);
                    }
                })
                .setNegativeButton(R.string.button_cancel, null)
                .show();

    }
}
