/*
 * Holds one process-wide messaging client and drives its connect and authenticate cycle.
 * getInstance builds the client on first use, with the messaging server URL and push sender id,
 * registers the listener and calls connect. connect() starts authentication, and the client
 * answers with a challenge. The listener then fetches an identity token on a new thread and
 * answers the challenge. Success, error or a failed fetch clears the authenticating flag. Callers
 * and that worker thread share the flag, which keeps a second authenticate() from starting while
 * one is pending.
 */
package com.sydato.android.app.activity.messaging.client;

import android.content.Context;
import android.util.Log;

import com.sydato.android.R;
import com.sydato.android.app.activity.settings.Settings;
import com.sydato.android.persistence.SessionState;
import com.calroto.sdk.LayerClient;
import com.calroto.sdk.exceptions.LayerException;

/**
 * Owns the one messaging client of the app. connect() starts it for the signed-in user and
 * authenticates it: the server's nonce is signed by the app's server (/ua/v1/layer-auth/) and
 * the identity token returned answers the challenge. disconnect() signs the user out of it.
 */
public class LayerClientManager {
    private static final String TAG = "LayerClientManager";
    /** Path of the messaging server below the app's API host. */
    private static final String MESSAGING_PATH = "/messaging/";

    private static LayerClientManager instance;

    private final Context context;
    private final LayerClient layerClient;
    /**
     * Set just before authenticate(). Cleared by success, by error, by a failed token fetch, by a
     * sign-out the worker notices, and by disconnect(). It is written from several threads, hence
     * volatile.
     */
    private volatile boolean authenticating = false;

    private final EmptyLayerAuthenticationListener authenticationListener = new EmptyLayerAuthenticationListener() {
        @Override
        public void onAuthenticationChallenge(final LayerClient client, final String nonce) {
            // The token request blocks on the network, so it runs off the main thread.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // A sign-out while the challenge was on its way ends the authentication.
                        if (!SessionState.getInstance(context).isUserLoggedIn()) {
                            authenticating = false;
                            return;
                        }
                        client.answerAuthenticationChallenge(new LayerAuthenticationRequest(context).getIdentityToken(nonce));
                    } catch (RuntimeException e) {
                        authenticating = false;
                        Log.w(TAG, "No identity token for the messaging client", e);
                    }
                }
            }, "LayerAuthentication").start();
        }

        @Override
        public void onAuthenticated(LayerClient client, String userId) {
            authenticating = false;
        }

        @Override
        public void onAuthenticationError(LayerClient client, LayerException exception) {
            authenticating = false;
        }
    };

    /** The client is made on first use and connected at once when a user is signed in. */
    public static synchronized LayerClientManager getInstance(Context context) {
        if (instance == null) {
            instance = new LayerClientManager(context.getApplicationContext());
            instance.connect();
        }
        return instance;
    }

    private LayerClientManager(Context context) {
        this.context = context;
        LayerClient.Options options = new LayerClient.Options()
                .serverUrl(Settings.getAPIHost(context) + MESSAGING_PATH)
                .googleCloudMessagingSenderId(context.getString(R.string.gcm_sender_id));
        layerClient = LayerClient.newInstance(context, context.getString(R.string.layer_app_id), options);
        // Registered in the constructor, before getInstance calls connect(), so the first
        // challenge already reaches the listener.
        layerClient.registerAuthenticationListener(authenticationListener);
    }

    public LayerClient getLayerClient() {
        return layerClient;
    }

    /** Connects and, unless done or under way, authenticates; nothing happens when signed out. */
    public void connect() {
        if (!SessionState.getInstance(context).isUserLoggedIn()) {
            return;
        }
        if (!layerClient.isConnected()) {
            layerClient.connect();
        }
        // The flag keeps repeated connect() calls from starting a second authentication while the
        // first still waits for its challenge answer.
        if (!layerClient.isAuthenticated() && !authenticating) {
            authenticating = true;
            layerClient.authenticate();
        }
    }

    /** Signs the user out of the messaging client and stops it. */
    public void disconnect() {
        // Cleared first, so a later connect() can start a fresh authentication even if one was
        // pending when the user signed out.
        authenticating = false;
        if (layerClient.isAuthenticated()) {
            layerClient.deauthenticate();
        }
        layerClient.disconnect();
    }
}
