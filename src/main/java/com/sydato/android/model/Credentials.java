/*
 * Subclasses provide toQuery; query is the encoder they share.
 */
package com.sydato.android.model;

import android.net.Uri;

/**
 * What a provider sign-in yields, sent to the account API as a query string.
 */
public abstract class Credentials {

    public abstract String toQuery();

    /** Encodes name/value pairs as "a=1&b=2"; null values are sent empty. */
    protected static String query(String... namesAndValues) {
        Uri.Builder builder = new Uri.Builder();
        // Names and values are read in pairs. An odd trailing name has no value and is dropped, so
        // ("a","1","b") gives a=1.
        for (int i = 0; i + 1 < namesAndValues.length; i += 2) {
            String value = namesAndValues[i + 1];
            builder.appendQueryParameter(namesAndValues[i], value == null ? "" : value);
        }
        // Uri.Builder percent-encodes each name and value, and getEncodedQuery returns the string
        // without a leading "?".
        return builder.build().getEncodedQuery();
    }
}
