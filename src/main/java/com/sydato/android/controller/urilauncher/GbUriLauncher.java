/*
 * Shared validation for launchers that accept gb or guidebook style uris. Validation parses the
 * uri, reads its scheme and throws ValidationException unless the scheme is one of the fixed
 * values or the app's own scheme resource.
 */
package com.sydato.android.controller.urilauncher;

import android.content.Context;
import android.net.Uri;

import com.sydato.android.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Base for all gb/guidebook scheme URI launchers.
 *
 * Examples:
 *  guidebook://
 *  gb://
 *  http://
 */
public abstract class GbUriLauncher<T> extends UriLauncher<T> {

    @Override
    public void validateInternal(String uriString, Context context) {
        final Uri uri = Uri.parse(uriString);
        final String scheme = uri.getScheme();

        assertValidScheme(scheme, context);
    }

    protected GbUriLauncher(String uriString) {
        super(uriString);
    }

    /**
     * List of valid schemes for gb/guidebook schemed uris.
     */
    private static final List<String> validSchemes = new ArrayList<String>(
            Arrays.asList("gb", "guidebook", "http"));

    private static void assertValidScheme(String scheme, final Context context) {
        // A uri without a scheme gives null, which matches neither the list nor the resource
        // string, so it is rejected. Matching is exact and case-sensitive.
        if (!validSchemes.contains(scheme) && !context.getString(R.string.app_scheme).equals(scheme)) {
            throw new ValidationException("Scheme '" + scheme + "' is not a valid app scheme.");
        }
    }
}
