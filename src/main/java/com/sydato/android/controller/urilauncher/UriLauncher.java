/*
 * Each launcher type validates a uri, parses it into its own launch object and builds a base
 * intent. getIntent creates a fresh candidate of every type for each uri and lets the first one
 * that validates build the intent. launch adds what starting from any context needs, and treats
 * both a handled uri and a null intent as the app's own.
 */
package com.sydato.android.controller.urilauncher;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

/**
 * Base of all uri launchers: validates a uri, parses it into a launch object T and builds the
 * intent that opens it. The static calls pick the first launcher that accepts the uri.
 */
public abstract class UriLauncher<T> {

    /**
     * Each launcher is bound to one uri. The static calls create new launchers for every uri
     * instead of reusing them.
     */
    private final String uriString;

    protected UriLauncher(String uriString) {
        this.uriString = uriString;
    }

    public String getUriString() {
        return uriString;
    }

    /**
     * Throws ValidationException when this launcher cannot handle the uri.
     */
    public abstract void validateInternal(String uriString, Context context);

    protected abstract T parseLaunchObject(String uriString, Context context);

    protected abstract Intent getBaseIntent(T launchObject, Context context);

    /**
     * Only ValidationException means no match. Any other exception from validation reaches the
     * caller of getIntent.
     */
    private boolean isValid(Context context) {
        try {
            validateInternal(uriString, context);
            return true;
        } catch (ValidationException e) {
            return false;
        }
    }

    /**
     * Runs only after validation passed, so parseLaunchObject may rely on what validateInternal
     * checked.
     */
    private Intent createIntent(Context context) {
        return getBaseIntent(parseLaunchObject(uriString, context), context);
    }

    /**
     * Module uris come before the guide home, so a uri with module segments opens the module.
     */
    private static UriLauncher<?>[] candidates(String uriString, Context context) {
        // The order decides which launcher wins when more than one would accept the uri. The bare
        // app uri comes last.
        return new UriLauncher<?>[]{
                new ModuleUriLauncher(uriString),
                new GuideHomeUriLauncher(uriString),
                new RedeemUriLauncher(uriString),
                AppUriLauncher.create(uriString, context)
        };
    }

    /**
     * Returns null when the matching launcher cannot build an intent (for example an unsupported
     * module, whose launcher has already told the user). Throws LauncherNotFoundException when no
     * launcher accepts the uri.
     */
    public static Intent getIntent(String uriString, Context context) {
        // A null uri skips every candidate and ends in LauncherNotFoundException, the same as an
        // unmatched uri.
        if (uriString != null) {
            for (UriLauncher<?> launcher : candidates(uriString, context)) {
                if (launcher.isValid(context)) {
                    // The first match decides, even when it builds a null intent. Later candidates
                    // are then not tried.
                    return launcher.createIntent(context);
                }
            }
        }
        throw new LauncherNotFoundException("No launcher for uri '" + uriString + "'.");
    }

    /**
     * Starts the screen for the uri. Returns false when the uri is not one of the app's own.
     */
    public static boolean launch(String uriString, Context context) {
        final Intent intent;
        try {
            intent = getIntent(uriString, context);
        } catch (LauncherNotFoundException e) {
            Log.d("UriLauncher", e.getMessage());
            return false;
        }

        if (intent != null) {
            // Starting an activity from a non-Activity context needs a new task, or startActivity
            // throws.
            if (!(context instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
        }
        // True even when the intent was null, because the uri was recognised and its launcher has
        // already handled it.
        return true;
    }

    public static class LauncherNotFoundException extends RuntimeException {
        public LauncherNotFoundException(String message) {
            super(message);
        }
    }
}
