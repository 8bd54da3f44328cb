/*
 * Callback set for the authentication lifecycle: success with the user id, logout, a nonce
 * challenge, or failure; each method receives the LayerClient the event concerns.
 */
package com.calroto.sdk.listeners;

import com.calroto.sdk.LayerClient;
import com.calroto.sdk.exceptions.LayerException;

/**
 * Follows authentication. On a challenge the app gets an identity token for the nonce from its
 * own server and passes it to LayerClient.answerAuthenticationChallenge.
 */
public interface LayerAuthenticationListener {
    void onAuthenticated(LayerClient client, String userId);

    void onDeauthenticated(LayerClient client);

    void onAuthenticationChallenge(LayerClient client, String nonce);

    void onAuthenticationError(LayerClient client, LayerException exception);
}
