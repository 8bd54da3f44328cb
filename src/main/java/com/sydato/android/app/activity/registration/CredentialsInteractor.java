/*
 * Starts a login in one of two ways. A typed email and password are checked against format rules
 * and sent straight to a session request, while a Provider is asked to fetch credentials and calls
 * back here. Either way GetSession runs with this object as its listener, and its callbacks clear
 * a loading flag whose every change is forwarded to the presenter. A CurrentUserState observer
 * reports success once a non-null user is published; both observers are added by registerObservers
 * and removed by unregisterObservers.
 */
package com.sydato.android.app.activity.registration;

import android.content.Context;

import com.sydato.android.CurrentUser;
import com.sydato.android.controller.ProviderListener;
import com.sydato.android.model.CreateUserData;
import com.sydato.android.model.Credentials;
import com.sydato.android.model.ErrorResponse;
import com.sydato.android.model.GuidebookCredentials;
import com.sydato.android.model.SmartObservable;
import com.sydato.android.model.SmartObserver;
import com.sydato.android.network.AccountApi;
import com.sydato.android.network.ApiUtil;
import com.sydato.android.network.GetSession;
import com.sydato.android.persistence.CurrentUserState;
import com.sydato.android.ui.view.Provider;

public class CredentialsInteractor implements ProviderListener, GetSession.Listener, SmartObserver<Boolean> {

    public static final int FORMAT_ERROR_TYPE_EMAIL = 100;
    public static final int FORMAT_ERROR_TYPE_PASSWORD = 200;

    private CredentialsPresenter presenter;
    private AccountApi api;
    private Provider currentProvider;
    private Context context;
    /**
     * Starts at false through an instance initializer, so the flag has a value before any observer
     * is added.
     */
    private final SmartObservable<Boolean> loading = new SmartObservable<Boolean>() {{ setData(false); }};
    private SmartObserver<CurrentUser> currentUserSmartObserver = new SmartObserver<CurrentUser>() {
        @Override
        public void update(CurrentUser data) {
            if (data != null) {
                presenter.credentialsSuccessful();
            }
        }
    };

    public CredentialsInteractor(Context context, CredentialsPresenter presenter) {
        this.context = context;
        this.presenter = presenter;
        this.api = ApiUtil.newApi(context.getApplicationContext());
    }

    public void submitCredentials(Provider provider, String username, String password) {
        // When the format check fails, the presenter is told why, and neither the loading flag nor
        // the current provider changes.
        if (validateFormat(username, password)) {
            loading.setData(true);
            this.currentProvider = provider;
            onCredentialsReceived(provider, new GuidebookCredentials(username, password));
        }
    }

    public void requestProviderCredentials(Provider provider) {
        loading.setData(true);
        this.currentProvider = provider;
        provider.getCredentials(this);
    }

    public Provider getCurrentProvider() {
        return this.currentProvider;
    }

    public void registerObservers() {
        loading.addObserver(this);
        CurrentUserState.getInstance(context.getApplicationContext()).addObserver(currentUserSmartObserver);
    }

    public void unregisterObservers() {
        loading.deleteObserver(this);
        CurrentUserState.getInstance(context.getApplicationContext()).deleteObserver(currentUserSmartObserver);
    }

    @Override
    public void onFinished() {
        loading.setData(false);
    }

    @Override
    public void onNeedCreateUser(CreateUserData data) {
        loading.setData(false);
        presenter.needCreateUser(data);
    }

    @Override
    public void onCredentialsReceived(Provider provider, Credentials credentials) {
        // Reached directly for typed credentials and also as the provider's callback; the
        // presenter learns the provider name before the session request starts.
        if (context != null) {
            presenter.credentialsReceived(provider.getProvider());
            new GetSession(credentials, provider, this, context.getApplicationContext()).execute(api);
        }
    }

    @Override
    public void onCancelled() {
        loading.setData(false);
    }

    @Override
    public void onError(ErrorResponse.TYPE errorType, String errorString) {
        loading.setData(false);
        presenter.credentialsAuthenticationFailed(errorType, errorString);
    }

    @Override
    public void update(Boolean data) {
        presenter.updateData(data);
    }

    /**
     * Checks the email first, so input failing both rules reports only the email error. The
     * password must be 8 or more characters with no whitespace, at least one letter and at least
     * one other character, so "password" fails and "passw0rd" passes.
     */
    private boolean validateFormat(String username, String password) {
        boolean valid = false;

        if (!username.matches("[a-zA-Z0-9\\+\\.\\_\\%\\-\\+]{1,256}\\@[a-zA-Z0-9][a-zA-Z0-9\\-]{0,64}(\\.[a-zA-Z0-9][a-zA-Z0-9\\-]{0,25})+")) {
            presenter.credentialsFormatFailed(FORMAT_ERROR_TYPE_EMAIL);
        } else if (!password.matches("^(?=.*[^a-zA-Z\\s])(?=.*[a-zA-Z])(?!.*\\s).{8,}$")) {
            presenter.credentialsFormatFailed(FORMAT_ERROR_TYPE_PASSWORD);
        } else {
            valid = true;
        }

        return valid;
    }
}
