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
            LinkAccountResponse data = api.linkAccount(provider, credentials);
            response = Response.success(data);
        } catch (Exception error) {
            String message = error.getMessage();
            // Some Retrofit errors carry no message, so the HTTP reason phrase is used instead.
            // This assumes such an error has a response; a network failure with none would throw
            // here.
            if (message == null && error instanceof RetrofitError) {
                message = ((RetrofitError) error).getResponse().getReason();
            }

            response = Response.error(message);
        }

        return response;
    }

    @Override
    public void onSuccess(LinkAccountResponse data) {
        ProviderAccount account = data.getData();
        persistence.insert(account);
    }

    @Override
    public void onError(String error) {
    }
}
