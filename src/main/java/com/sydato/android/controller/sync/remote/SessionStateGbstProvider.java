/*
 * Adapts SessionState to GbstProvider by building the header value on each call instead of storing
 * it.
 */
package com.sydato.android.controller.sync.remote;

import android.text.TextUtils;

import com.sydato.android.persistence.SessionState;

/**
 * Reads the session token at each request, so a sign-in after the edge was built is used.
 */
public class SessionStateGbstProvider implements GbstProvider {

    private final SessionState sessionState;

    public SessionStateGbstProvider(SessionState sessionState) {
        this.sessionState = sessionState;
    }

    /**
     * "GBST " plus the token, as the other signed-in requests send it; null (no header) without one.
     */
    @Override
    public String getGbst() {
        String data = sessionState.getData();
        // TextUtils.isEmpty is true for both null and empty data, so either one yields null and
        // never a bare "GBST " prefix.
        return TextUtils.isEmpty(data) ? null : "GBST " + data;
    }

}
