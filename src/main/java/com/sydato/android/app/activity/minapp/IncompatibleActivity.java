/*
 * Shows a blocking screen for an app version that can no longer be used. start() puts the message
 * in the intent, and onCreate shows it in the layout's message view.
 */
package com.sydato.android.app.activity.minapp;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.sydato.android.R;
import com.sydato.android.activity.ObservableActivity;

/**
 * Tells the user that this app version can no longer be used, with the server's message.
 */
public class IncompatibleActivity extends ObservableActivity {

    private static final String EXTRA_MESSAGE = "message";

    /**
     * No task flags are added, unlike NpsSurveyActivity.start, so the screen opens in the caller's
     * task.
     */
    public static void start(Context context, String message) {
        Intent intent = new Intent(context, IncompatibleActivity.class);
        intent.putExtra(EXTRA_MESSAGE, message);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_incompatible);
        ((TextView) findViewById(R.id.message)).setText(getIntent().getStringExtra(EXTRA_MESSAGE));
    }
}
