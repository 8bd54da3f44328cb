package com.sydato.android.controller;

import android.content.Context;
import android.content.Intent;
import android.support.v7.app.ActionBar;
import android.view.View;

import com.sydato.android.R;
import com.sydato.android.app.activity.DiagnosticsActivity;

/**
 * A helper class to manage a hidden way for the user to access the diagnostics activity
 */
public class DiagnosticsLauncherHelper {
    /**
     * Counts taps since the last reset. The eighth tap opens diagnostics.
     */
    private int count = 0;
    protected final ActionBar actionBar;

    public DiagnosticsLauncherHelper(ActionBar actionBar) {
        this.actionBar = actionBar;
    }

    /**
     * Initialize the hidden actionbar listener. By default, no listener is set.
     */
    public void addLauncherListener() {
         // Replaces the action bar's custom view with an empty layout that catches the taps.
         actionBar.setCustomView(R.layout.actionbar_emptyview);
         actionBar.setDisplayShowCustomEnabled(true);
         actionBar.getCustomView().setOnClickListener(new View.OnClickListener() {
             @Override
             public void onClick(View view) {
                 handleOnClick(view.getContext());
             }
         });
    }

    /**
     * Remove the actionbar listener
     */
    public void removeLauncherListener() {
        actionBar.setCustomView(null);
        actionBar.setDisplayShowCustomEnabled(false);
        // Tap progress is discarded, so a later addLauncherListener starts counting again from
        // zero.
        reset();
    }

    /**
     * Launch diagnostic view if clicked 8 times
     */
    private void handleOnClick(Context context) {
        // At seven earlier taps this tap is the eighth. The count resets even if the context is
        // null and nothing launches.
        if (count == 7) {
            reset();
            if (context != null) {
                Intent i = new Intent(context, DiagnosticsActivity.class);
                context.startActivity(i);
            }
        } else {
            count++;
        }
    }

    private void reset() {
        count = 0;
    }
}
