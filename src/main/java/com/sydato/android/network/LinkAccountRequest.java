/*
 * Links a provider account as a queued request: execute calls the linked-accounts API with the
 * provider name and credentials and turns the outcome into a success or an error message, and
 * onSuccess stores the returned account in ProviderAccountsPersistence. onPreExecute and onError
 * do nothing.
 */
package com.sydato.android.network;

import com.sydato.android.ProviderAccount;
import com.sydato.android.model.Credentials;
import com.sydato.android.model.LinkAccountResponse;
import com.sydato.android.network.requestqueue.Request;
import com.sydato.android.network.requestqueue.Response;
import com.sydato.android.persistence.ProviderAccountsPersistence;

import support_retrofit.RetrofitError;

public class LinkAccountRequest implements Request<LinkAccountResponse, String> {
    private final String provider;
    private final Credentials credentials;
    private final LinkedAccountsApi api;
    private final ProviderAccountsPersistence persistence;

    public LinkAccountRequest(String provider,
                              Credentials credentials,
                              LinkedAccountsApi api,
                              ProviderAccountsPersistence persistence) {
        this.provider = provider;
        this.credentials = credentials;
        this.api = api;
        this.persistence = persistence;
    }

    @Override
    public void onPreExecute() {
    }

    @Override
    public Response<LinkAccountResponse, String> execute() {
        Response<LinkAccountResponse, String> response;

        try {
            // Every exception, Retrofit or other, is caught below, so execute itself never throws.
            LinkAccountResponse data = api.linkAccount(provider, credentials);
            response = Response.success(data);
        } catch (Exception error) {
            String message = error.getMessage();
            // Some Retrofit errors carry no message, so the HTTP reason phrase is used instead.
            // A network failure with no response leaves the message null, and an empty message is
            // reported, since a null error gives no callback.
            if (message == null && error instanceof RetrofitError
                    && ((RetrofitError) error).getResponse() != null) {
                message = ((RetrofitError) error).getResponse().getReason();
            }

            // For example, an HTTP reply whose error has no message but has the reason "Forbidden"
            // is reported as "Forbidden".
            response = Response.error(message != null ? message : "");
        }

        return response;
    }

    @Override
    public void onSuccess(LinkAccountResponse data) {
        // The account is taken from the response's data wrapper and inserted as it arrives.
        ProviderAccount account = data.getData();
        persistence.insert(account);
    }

    @Override
    public void onError(String error) {
    }
}
