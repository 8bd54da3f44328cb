/*
 * Decides whether a menu item's link opens in the YouTube or Google+ app, and starts that app with
 * a view intent. For YouTube, the check tests both the link's host and whether the app is
 * installed. The launch pins the intent to the app's package and returns false if it cannot start.
 * Google+ detection and launch are handed to LinkLauncher.
 */
package com.sydato.android.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.sydato.android.controller.LinkLauncher;
import com.sydato.android.guide.GuideMenuItem;

/**
 * Menu items whose links belong in the YouTube or Google+ apps rather than in a guide screen.
 */
public class IntentUtils {
    private static final String YOUTUBE_PACKAGE = "com.google.android.youtube";

    public static boolean shouldLaunchWithYoutubeApp(Context context, GuideMenuItem item) {
        // False when the app is missing, even for a YouTube link.
        return isYoutubeUrl(item.getUrl()) && isInstalled(context, YOUTUBE_PACKAGE);
    }

    /** False when the YouTube app could not be started. */
    public static boolean launchWithYoutubeApp(Context context, GuideMenuItem item) {
        Intent intent = viewIntent(context, item.getUrl());
        // Pinning the package stops the intent from resolving to a browser; if the app is gone,
        // the start throws and false is returned.
        intent.setPackage(YOUTUBE_PACKAGE);
        try {
            context.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException e) {
            return false;
        }
    }

    public static boolean shouldLaunchWithGooglePlusApp(GuideMenuItem item) {
        return LinkLauncher.isGooglePlusUrl(item.getUrl());
    }

    public static void launchWithGooglePlusApp(Context context, GuideMenuItem item) {
        LinkLauncher.launchGooglePlus(context, item.getUrl());
    }

    private static boolean isYoutubeUrl(String url) {
        if (url == null) return false;
        String host = Uri.parse(url.trim()).getHost();
        if (host == null) return false;
        host = host.toLowerCase();
        return host.equals("youtu.be") || host.equals("youtube.com") || host.endsWith(".youtube.com");
    }

    private static boolean isInstalled(Context context, String packageName) {
        try {
            // Flags 0, since only presence matters; a missing package throws
            // NameNotFoundException.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    private static Intent viewIntent(Context context, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url.trim()));
        // Starting an activity from a context that is not an activity needs a new task.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        return intent;
    }
}
