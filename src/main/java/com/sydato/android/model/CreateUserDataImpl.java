/*
 * A mutable holder filled through setters and read through the CreateUserData interface. There is
 * no validation, so any field may be left null.
 */
package com.sydato.android.model;

import com.sydato.android.ui.view.Provider;

/**
 * Sign-up data handed between screens as a sticky bus event.
 */
public class CreateUserDataImpl implements CreateUserData {
    /**
     * Every field starts null until its setter runs, and the matching getter returns null until
     * then.
     */
    private Provider provider;
    private Credentials credentials;
    /**
     * Read through getInitialData but written through setData; the two names differ for the same
     * field.
     */
    private ErrorResponse.ErrorDoesNotExistData.InitialData data;

    @Override
    public Provider getProvider() {
        return provider;
    }

    public void setProvider(Provider provider) {
        this.provider = provider;
    }

    @Override
    public Credentials getCredentials() {
        return credentials;
    }

    public void setCredentials(Credentials credentials) {
        this.credentials = credentials;
    }

    @Override
    public ErrorResponse.ErrorDoesNotExistData.InitialData getInitialData() {
        return data;
    }

    /**
     * Stores the reference as given; no copy is made.
     */
    public void setData(ErrorResponse.ErrorDoesNotExistData.InitialData data) {
        this.data = data;
    }
}
