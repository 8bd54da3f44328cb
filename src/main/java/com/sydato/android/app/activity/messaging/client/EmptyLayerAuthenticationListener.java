/*
 * Gives every authentication callback of the messaging client an empty body. A subclass, such as
 * the anonymous listener in LayerClientManager, can then override only the challenge, success or
 * error callbacks it reacts to. Deauthentication is ignored unless a subclass overrides it.
 */
package com.sydato.android.app.activity.messaging.client;

import com.calroto.sdk.LayerClient;
import com.calroto.sdk.exceptions.LayerException;
import com.calroto.sdk.listeners.LayerAuthenticationListener;

/**
 * Authentication listener that ignores every callback; subclasses override only what they need.
 */
public class EmptyLayerAuthenticationListener implements LayerAuthenticationListener {
    @Override
    public void onAuthenticated(LayerClient client, String userId) {
    }

    @Override
    public void onDeauthenticated(LayerClient client) {
    }

    @Override
    public void onAuthenticationChallenge(LayerClient client, String nonce) {
    }

    @Override
    public void onAuthenticationError(LayerClient client, LayerException exception) {
    }
}
