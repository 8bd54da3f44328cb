/*
 * Callback a sign-in Provider uses to end one request with one of three results: credentials, a
 * cancel, or an error type with its message.
 */
package com.sydato.android.controller;

import com.sydato.android.model.Credentials;
import com.sydato.android.model.ErrorResponse;
import com.sydato.android.ui.view.Provider;

/**
 * Outcome of asking a sign-in provider for credentials.
 */
public interface ProviderListener {
    /**
     * The provider is passed back, so one listener can serve several providers and tell them
     * apart.
     */
    void onCredentialsReceived(Provider provider, Credentials credentials);

    void onCancelled();

    void onError(ErrorResponse.TYPE errorType, String errorString);
}
