/*
 * Unlinks a provider account optimistically. onPreExecute deletes the local record before execute
 * calls the API, and onError inserts it back if the call fails. The listener is optional, and the
 * three-argument constructor leaves it null.
 */
package com.sydato.android.network;

import com.sydato.android.ProviderAccount;
import com.sydato.android.network.requestqueue.Request;
import com.sydato.android.network.requestqueue.Response;
import com.sydato.android.persistence.ProviderAccountsPersistence;

public class UnlinkAccountRequest implements Request<Object, String> {

    public interface Listener {
        public void onUnlinkSuccess();
        public void onUnlinkError(String error);
    }

    private final LinkedAccountsApi api;
    private final ProviderAccount account;
    private final ProviderAccountsPersistence persistence;

    private Listener listener;

    public UnlinkAccountRequest(ProviderAccount account, LinkedAccountsApi api, ProviderAccountsPersistence persistence) {
        this.account = account;
        this.api = api;
        this.persistence = persistence;
    }

    public UnlinkAccountRequest(ProviderAccount account, LinkedAccountsApi api, ProviderAccountsPersistence persistence, Listener listener) {
        this.persistence = persistence;
        this.api = api;
        this.account = account;
        this.listener = listener;
    }

    @Override
    public Response<Object, String> execute() {
        Response<Object, String> response;
        try {
            api.unlinkAccount(account.getProvider(), account.getUuid());
            // The success payload is a placeholder; only the callback matters.
            response = Response.success(new Object());
        } catch (Exception e) {
            // Any exception becomes the error string, and a null message is concatenated as the
            // text "null".
            response = Response.error("" + e.getMessage());
        }
        return response;
    }

    @Override
    public void onPreExecute() {
        persistence.delete(account);
    }

    @Override
    public void onSuccess(Object data) {
        if (listener != null) {
            listener.onUnlinkSuccess();
        }
    }

    @Override
    public void onError(String error) {
        persistence.insert(account);
        if (listener != null) {
            listener.onUnlinkError(error);
        }
    }

}
