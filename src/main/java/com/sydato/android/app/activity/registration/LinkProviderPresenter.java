/*
 * Receives the progress of linking third-party accounts: queued credentials, each provider's
 * success or failure with its error type, the profile data received, whether sign-up can proceed,
 * and the end of all queued requests.
 */
package com.sydato.android.app.activity.registration;

import com.sydato.android.model.ErrorResponse;

/**
 * Callbacks of LinkProviderInteractor while third-party accounts are linked during sign-up.
 */
public interface LinkProviderPresenter {

    void updateData(boolean canProceed);

    /** The provider's credentials arrived and its link request is queued. */
    void linkCredentialsSuccessful(String provider);

    void linkSuccessful(String provider);

    void linkFailedWithError(String provider, ErrorResponse.TYPE type, String error);

    void profileDataReceived(String firstName, String lastName, String avatarUrl);

    /** Every queued link request has answered. */
    void finishLinkingRequests();
}
