/*
 * Accepts only uris with no host and an empty or root path, after the base class's own checks. It
 * launches with a null launch object. create picks the standalone or the enterprise subclass, and
 * that subclass supplies the intent.
 */
package com.sydato.android.controller.urilauncher;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.sydato.android.controller.Build;

/**
 * Handles the bare app uri (for example "gb://"), which carries no data and opens the app's
 * start screen.
 */
public abstract class AppUriLauncher extends InternalUriLauncher<Void> {

    protected AppUriLauncher(String uriString) {
        super(uriString);
    }

    static AppUriLauncher create(String uriString, Context context) {
        return Build.isStandalone(context)
                ? new StandaloneAppUriLauncher(uriString)
                : new EnterpriseAppUriLauncher(uriString);
    }

    @Override
    public void validateInternal(String uriString, Context context) {
        super.validateInternal(uriString, context);
        final Uri uri = Uri.parse(uriString);
        final String path = uri.getPath();
        if (!TextUtils.isEmpty(uri.getHost()) || !(TextUtils.isEmpty(path) || path.equals("/"))) {
            throw new ValidationException("Uri '" + uriString + "' is not a bare app uri.");
        }
    }

    @Override
    protected Void parseLaunchObject(String uriString, Context context) {
        return null;
    }
}
