/*
 * Parses the details string once in the constructor and answers key-presence questions on the
 * parsed object from then on.
 */
package com.sydato.android.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The networks shared on a contact card, stored as a JSON object keyed by provider
 * (e.g. {"twitter": ..., "linkedin": ...}). Empty or unreadable details share nothing.
 */
public class CardDetails {

    private final JSONObject details;

    public CardDetails(String details) {
        JSONObject parsed;
        try {
            // null, "" and malformed text all end in an empty object, so has then returns false
            // for every provider.
            parsed = details == null || details.isEmpty() ? new JSONObject() : new JSONObject(details);
        } catch (JSONException e) {
            parsed = new JSONObject();
        }
        this.details = parsed;
    }

    public boolean has(String provider) {
        // Only the presence of the key counts. A key whose value is JSON null still returns true,
        // and a null provider returns false.
        return provider != null && details.has(provider);
    }
}
