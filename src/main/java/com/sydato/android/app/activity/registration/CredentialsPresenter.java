/*
 * Callbacks a credentials interactor uses to report format errors, authentication failures, the
 * need to create a user, success and loading changes back to its screen.
 */
package com.sydato.android.app.activity.registration;

import com.sydato.android.messaging.event.Event;
import com.sydato.android.model.CreateUserData;
import com.sydato.android.model.ErrorResponse;

public interface CredentialsPresenter {

    void credentialsAuthenticationFailed(ErrorResponse.TYPE errorType, String errorString);

    void credentialsFormatFailed(int errorType);

    void needCreateUser(CreateUserData data);

    void credentialsSuccessful();

    void credentialsReceived(String provider);

    void updateData(Boolean data);

    class NeedCreateUserEvent extends Event {

    }
}
