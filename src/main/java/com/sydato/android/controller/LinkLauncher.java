/*
 * Recognises Google+ URLs by their host and opens them with a VIEW intent aimed first at the
 * Google+ app.
 */
package com.sydato.android.controller;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * Opens Google+ links in the Google+ app when it is installed, else in the browser.
 */
public class LinkLauncher {
    private static final String GOOGLE_PLUS_PACKAGE = "com.google.android.apps.plus";

    public static boolean isGooglePlusUrl(String url) {
        if (url == null) return false;
        String host = Uri.parse(url.trim()).getHost();
        // Exact host match only; a URL without a scheme, such as "plus.google.com/x", has no host
        // and gives false.
        return host != null && host.toLowerCase().equals("plus.google.com");
    }

    public static void launchGooglePlus(Context context, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url.trim()));
        if (!(context instanceof Activity)) {
            // Starting an activity from a non-activity context needs a new task.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        intent.setPackage(GOOGLE_PLUS_PACKAGE);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // With no package set, any app that handles the URL can open it; if none can, this
            // second start throws.
            intent.setPackage(null);
            context.startActivity(intent);
        }
    }
}
