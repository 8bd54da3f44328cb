/*
 * Turns a nonce from the messaging client into an identity token through a blocking call to the
 * app's account API. LayerClientManager's challenge handler calls getIdentityToken on a worker
 * thread and passes the result to answerAuthenticationChallenge.
 */
package com.sydato.android.app.activity.messaging.client;

import android.content.Context;

import com.google.gson.annotations.SerializedName;
import com.sydato.android.network.AccountApi;
import com.sydato.android.network.ApiUtil;
import com.sydato.android.persistence.SessionState;

/**
 * Answers the messaging server's authentication challenge: the app's server signs the nonce for
 * the signed-in user and returns the identity token the messaging client authenticates with.
 * Blocking; call it off the main thread.
 */
public class LayerAuthenticationRequest {

    /**
     * Request body: Gson writes the nonce under the JSON key nonce.
     */
    public static class LayerAuthRequestBody {
        @SerializedName("nonce")
        public final String nonce;

        public LayerAuthRequestBody(String nonce) {
            this.nonce = nonce;
        }
    }

    /**
     * Gson fills identityToken from the identity_token field of the response and leaves it null
     * when that field is absent.
     */
    public static class LayerAuthResponse {
        @SerializedName("identity_token")
        private String identityToken;

        public String getIdentityToken() {
            return identityToken;
        }
    }

    private final AccountApi api;
    private final Context context;

    public LayerAuthenticationRequest(Context context) {
        // Only the application context is kept, so a request made from a screen does not hold on
        // to that activity.
        this.context = context.getApplicationContext();
        this.api = ApiUtil.newApi(this.context);
    }

    /** Throws RetrofitError when the server cannot be reached or refuses the user. */
    public String getIdentityToken(String nonce) {
        // The header is the fixed scheme prefix followed by the stored session data. It is read
        // again on every call, so it follows the current session.
        String authorization = "GBST " + SessionState.getInstance(context).getData();
        return api.getLayerAuthToken(authorization, new LayerAuthRequestBody(nonce)).getIdentityToken();
    }
}
