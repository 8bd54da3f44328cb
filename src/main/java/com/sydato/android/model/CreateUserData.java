/*
 * A read-only view of sign-up data. Its initial data uses the type nested in the does-not-exist
 * error response.
 */
package com.sydato.android.model;

import com.sydato.android.ui.view.Provider;

/**
 * What sign-up needs to create a user: the provider, its credentials and the profile data the
 * server offered for prefilling.
 */
public interface CreateUserData {

    Provider getProvider();

    Credentials getCredentials();

    ErrorResponse.ErrorDoesNotExistData.InitialData getInitialData();
}
