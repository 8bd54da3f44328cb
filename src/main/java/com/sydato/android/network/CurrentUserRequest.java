/*
 * Holds the provider, bundle id and credentials parts shared by user requests that return a
 * UserSignInResponse; subclasses supply the call itself.
 */
package com.sydato.android.network;

import com.sydato.android.model.UserSignInResponse;

import support_retrofit.mime.TypedString;

public abstract class CurrentUserRequest extends ApiRequest<UserSignInResponse> {

    protected TypedString provider;
    protected TypedString bundleId;
    protected TypedString credentials;

    /**
     * Passes the string straight to TypedString, without the null-to-empty replacement used in
     * CreateUserRequest.
     */
    public void setProvider(String provider) {
        this.provider = new TypedString(provider);
    }

    public void setBundleId(String bundleId) {
        this.bundleId = new TypedString(bundleId);
    }

    public void setCredentials(String credentials) {
        this.credentials = new TypedString(credentials);
    }

}
