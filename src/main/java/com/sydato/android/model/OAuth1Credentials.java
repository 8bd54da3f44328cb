/*
 * Holds an OAuth 1 token pair and renders it as query text through Credentials.query, under the
 * keys oauth_token and oauth_token_secret.
 */
package com.sydato.android.model;

/**
 * An OAuth 1 access token and its secret (Twitter).
 */
public class OAuth1Credentials extends Credentials {
    private final String token;
    private final String tokenSecret;

    public OAuth1Credentials(String token, String tokenSecret) {
        this.token = token;
        this.tokenSecret = tokenSecret;
    }

    @Override
    public String toQuery() {
        return query("oauth_token", token, "oauth_token_secret", tokenSecret);
    }
}
