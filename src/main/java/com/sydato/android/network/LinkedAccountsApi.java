/*
 * Wraps the AccountApi calls that link or unlink a provider account, passing the stored session
 * token as the first argument of each call.
 */
package com.sydato.android.network;

import android.content.Context;

import com.sydato.android.model.Credentials;
import com.sydato.android.model.LinkAccountResponse;
import com.sydato.android.persistence.SessionState;

import support_retrofit.mime.TypedString;

public class LinkedAccountsApi {
    private final Context context;
    private final AccountApi api;

    public LinkAccountResponse linkAccount(String provider, Credentials credentials) {
        // The app's package name is sent as the bundle id.
        String bundleId = context.getPackageName();
        // Read on every call, so the session token current at call time is used.
        String gbst = SessionState.getInstance(context).getData();
        // Provider, bundle id and the credentials' query-string form are each wrapped as
        // TypedString values.
        return api.linkAccount(
                gbst,
                new TypedString(provider),
                new TypedString(bundleId),
                new TypedString(credentials.toQuery())
        );
    }

    public void unlinkAccount(String provider, String uuid) {
        String gbst = SessionState.getInstance(context).getData();
        api.unlinkAccount(gbst, provider, uuid);
    }


    public LinkedAccountsApi(Context context) {
        this.context = context;
        // The API client is built once per instance from the context.
        this.api = ApiUtil.newApi(context);
    }
}
