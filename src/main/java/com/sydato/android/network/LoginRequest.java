/*
 * Supplies the sign-in call for CurrentUserRequest by passing the inherited provider, bundleId and
 * credentials to AccountApi.loginIn.
 */
package com.sydato.android.network;

import com.sydato.android.model.UserSignInResponse;

/**
 * Signs in with the provider, bundle and credentials set on the base.
 */
public class LoginRequest extends CurrentUserRequest {

    @Override
    protected UserSignInResponse executeRequest(AccountApi api) {
        return api.loginIn(provider, bundleId, credentials);
    }
}
