/*
 * Adds a host check for subclasses. TextUtils.equals treats two nulls as equal, so a null expected
 * host matches only a uri that has no host.
 */
package com.sydato.android.controller.urilauncher;

import android.text.TextUtils;

/**
 * Base for uris that open one of the app's own screens.
 */
public abstract class InternalUriLauncher<T> extends GbUriLauncher<T> {

    protected InternalUriLauncher(String uriString) {
        super(uriString);
    }

    protected static void assertValidHost(String expected, String host) {
        if (!TextUtils.equals(expected, host)) {
            throw new ValidationException("Host '" + host + "' is not '" + expected + "'.");
        }
    }
}
