/*
 * Credentials holding one access token, which toQuery sends as the access_token parameter through
 * the base class's query helper.
 */
package com.sydato.android.controller;

import com.sydato.android.model.Credentials;

/**
 * A provider's OAuth access token (Facebook, native Google), as the account API takes it.
 */
class AccessTokenCredentials extends Credentials {
    private final String accessToken;

    AccessTokenCredentials(String accessToken) {
        this.accessToken = accessToken;
    }

    @Override
    public String toQuery() {
        return query("access_token", accessToken);
    }
}
