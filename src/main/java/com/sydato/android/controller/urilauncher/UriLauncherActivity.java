/*
 * Turns an incoming view intent into its data string, asks UriLauncher for the matching intent,
 * and starts it. It always finishes itself right away.
 */
package com.sydato.android.controller.urilauncher;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.sydato.android.controller.Build;

/**
 * Receives links from outside the app (browser, other apps) and hands them to UriLauncher. A link
 * the app cannot open is reported with the "not supported" message. Has no screen of its own.
 */
public class UriLauncherActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With no intent or no data the uri is null, which ends in the not-supported message.
        final String uri = getIntent() == null ? null : getIntent().getDataString();
        try {
            final Intent intent = UriLauncher.getIntent(uri, this);
            if (intent != null) {
                startActivity(intent);
            }
        } catch (UriLauncher.LauncherNotFoundException e) {
            Toast.makeText(this, Build.getStringLinkUnsupported(this), Toast.LENGTH_LONG).show();
        }
        // Runs on every path, including the not-supported one, so this activity never stays on the
        // back stack.
        finish();
    }
}
