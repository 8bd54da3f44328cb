/*
 * Signs in against the account API with credentials obtained from a social provider, to find out
 * whether an account already exists, and reports the outcome to a ProviderProfileListener.
 * execute() hands the AccountApi to the base class, which gets the request to send from
 * getRequest(). A successful sign-in means the account exists: the listener is told, and the
 * session token in the response is then logged out through a queued LogoutRequest. A
 * DOES_NOT_EXIST_DATA error carries initial profile data, which goes to the listener. Any other
 * error, and a cancel, produce no callback.
 */
package com.sydato.android.app.activity.registration;

import android.content.Context;

import com.sydato.android.model.Credentials;
import com.sydato.android.model.ErrorResponse;
import com.sydato.android.model.UserSignInResponse;
import com.sydato.android.network.AccountApi;
import com.sydato.android.network.ApiRequest;
import com.sydato.android.network.ApiRequestAsync;
import com.sydato.android.network.ApiUtil;
import com.sydato.android.network.LoginRequest;
import com.sydato.android.ui.view.Provider;

/**
 * Asynchronous sign-in request with provider credentials (facebook, twitter, etc).
 * Reports whether an account already exists, or the initial profile data when it doesn't.
 */
public class ProviderProfileRequest extends ApiRequestAsync<UserSignInResponse> {

    private final Credentials credentials;
    private final Provider provider;
    private final Context context;
    private AccountApi api;
    private ProviderProfileListener providerProfileListener;

    public ProviderProfileRequest(Credentials credentials, Provider provider, Context context, ProviderProfileListener providerProfileListener) {
        this.credentials = credentials;
        this.provider = provider;
        // Only the application context is kept, so the request holds no reference to the calling
        // activity.
        this.context = context.getApplicationContext();
        this.api = ApiUtil.newApi(this.context);
        this.providerProfileListener = providerProfileListener;
    }

    public void execute() {
        super.execute(api);
    }

    /**
     * The request carries the credentials as a query string, the provider's name, and the app's
     * package name as the bundle id.
     */
    private LoginRequest makeRequest(Credentials credentials) {
        LoginRequest request = new LoginRequest();
        request.setCredentials(credentials.toQuery());
        request.setProvider(provider.getProvider());
        request.setBundleId(context.getPackageName());

        return request;
    }

    @Override
    protected ApiRequest<UserSignInResponse> getRequest() {
        return makeRequest(credentials);
    }

    @Override
    protected void onStart() {
        // no-op
    }

    @Override
    protected void onSuccess(UserSignInResponse response) {
        // The listener is notified before the logout of the session created by this sign-in is
        // queued.
        postAccountExists();

        LogoutRequest logoutRequest = new LogoutRequest(response.getData().getGbst());
        logoutRequest.queue();
    }

    @Override
    protected void onError(ErrorResponse error) {
        if(error.getType() == ErrorResponse.TYPE.DOES_NOT_EXIST_DATA) {
            // The cast assumes that every error of type DOES_NOT_EXIST_DATA is an
            // ErrorDoesNotExistData instance.
            ErrorResponse.ErrorDoesNotExistData.InitialData extra = ((ErrorResponse.ErrorDoesNotExistData) error).getData();
            postProfileDataReceived(extra);
        }
    }

    @Override
    protected void onCancel() {
        // no-op
    }

    private void postProfileDataReceived(ErrorResponse.ErrorDoesNotExistData.InitialData extra) {
        // With no listener set, both outcomes are dropped without effect.
        if(providerProfileListener != null) {
            providerProfileListener.onProfileDataReceived(provider, extra);
        }
    }

    private void postAccountExists() {
        if(providerProfileListener != null) {
            providerProfileListener.onAccountExists(provider);
        }

    }


    public interface ProviderProfileListener {
        void onProfileDataReceived(Provider provider, ErrorResponse.ErrorDoesNotExistData.InitialData extra);
        void onAccountExists(Provider provider);
    }

    /**
     * Runs through the Task queue and calls logout on the outer request's AccountApi with the
     * token it was given.
     */
    private class LogoutRequest extends com.sydato.android.network.Task<Void> {

        private String gbst;

        public LogoutRequest(String gbst) {
            this.gbst = gbst;
        }

        @Override
        protected Void execute() throws Cancelled {
            api.logout(gbst, "");
            return null;
        }
    }
}
