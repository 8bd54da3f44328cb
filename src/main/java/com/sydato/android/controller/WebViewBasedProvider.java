/*
 * Runs the sign-in for providers whose page is shown in a web view. A caller passes a
 * ProviderListener to getCredentials(listener), which starts AuthenticationUrlTask; its result
 * leads to showDialog, a reported error, or a cancel. The dialog returns through
 * onVerifierReceived or onSignInCancelled, and CredentialsTask turns the verifier into credentials
 * with the subclass's getCredentials(verifier). The listener, the current dialog fragment and the
 * authentication URL are shared between these steps, and every listener call happens on the main
 * thread in onPostExecute.
 */
package com.sydato.android.controller;

import android.os.AsyncTask;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;

import com.sydato.android.app.activity.settings.Settings;
import com.sydato.android.app.fragment.SignInFragment;
import com.sydato.android.model.Credentials;
import com.sydato.android.model.ErrorResponse;
import com.sydato.android.ui.view.Provider;

import java.io.IOException;

/**
 * A provider whose sign-in page runs in a web view dialog. The authentication url is made off the
 * main thread (it may need the network), then showDialog opens the sign-in dialog; the verifier
 * it returns is exchanged for credentials off the main thread and handed to the listener.
 */
public abstract class WebViewBasedProvider implements Provider, SignInFragment.Listener {

    /**
     * The screen that shows the sign-in dialog. Once destroyed, results that arrive later are not
     * turned into a dialog.
     */
    public static class ActivityWrapper {
        private final FragmentActivity activity;
        /**
         * Set by the owning screen; it is checked only when the authentication URL arrives, not
         * when credentials arrive.
         */
        private boolean destroyed;

        public ActivityWrapper(FragmentActivity activity) {
            this.activity = activity;
        }

        public void setDestroyed(boolean destroyed) {
            this.destroyed = destroyed;
        }

        public boolean isDestroyed() {
            // A null activity or one that is finishing also counts, so no dialog is put on a
            // screen that is going away.
            return destroyed || activity == null || activity.isFinishing();
        }

        public FragmentActivity getActivity() {
            return activity;
        }

        public FragmentManager getFragmentManager() {
            return activity.getSupportFragmentManager();
        }
    }

    protected final ActivityWrapper wrapper;
    /**
     * Cleared whenever the dialog returns a verifier or is cancelled.
     */
    protected SignInFragment fragment;
    /**
     * Written on the worker thread by AuthenticationUrlTask; AsyncTask makes that write visible to
     * onPostExecute and so to showDialog on the main thread.
     */
    protected String authenticationUrl;
    /**
     * Replaced on each getCredentials call; results from an earlier request go to the latest
     * listener.
     */
    private ProviderListener listener;

    public WebViewBasedProvider(ActivityWrapper wrapper) {
        this.wrapper = wrapper;
    }

    /** Opens the sign-in dialog for authenticationUrl and sets this provider as its listener. */
    protected abstract void showDialog();

    /**
     * Runs on a worker thread, so it may block; a thrown exception is reported to the listener
     * through reportError.
     */
    protected abstract String getAuthenticationUrl() throws Exception;

    /** Turns the verifier from the sign-in page into credentials for the account API. */
    protected abstract Credentials getCredentials(String verifier) throws Exception;

    @Override
    public void getCredentials(ProviderListener listener) {
        // AsyncTask.execute runs tasks one after another on a shared background executor, and the
        // result comes back on the main thread.
        this.listener = listener;
        new AuthenticationUrlTask().execute();
    }

    @Override
    public void onVerifierReceived(String verifier) {
        fragment = null;
        // A null verifier is treated as a cancel, so the listener hears onCancelled rather than an
        // error.
        if (verifier == null) {
            onSignInCancelled();
        } else {
            new CredentialsTask().execute(verifier);
        }
    }

    @Override
    public void onSignInCancelled() {
        fragment = null;
        if (listener != null) {
            listener.onCancelled();
        }
    }

    /**
     * Where the sign-in page sends the user back to; the web view stops at it and keeps only the
     * code, so the address is never loaded.
     */
    protected String getRedirectUri() {
        // The API host from Settings followed by /ua/v1/oauth/ and the provider name: host H and
        // provider P give H/ua/v1/oauth/P/.
        return Settings.getAPIHost(wrapper.getActivity()) + "/ua/v1/oauth/" + getProvider() + "/";
    }

    /** An OAuth 2 authorization code, which the server trades for the provider's token. */
    protected static class AuthorizationCodeCredentials extends Credentials {
        private final String code;
        private final String redirectUri;

        public AuthorizationCodeCredentials(String code, String redirectUri) {
            this.code = code;
            this.redirectUri = redirectUri;
        }

        @Override
        public String toQuery() {
            // OAuth 2 requires the redirect_uri in the code exchange to match the one used on the
            // sign-in page, so it is sent with the code.
            return query("code", code, "redirect_uri", redirectUri);
        }
    }

    private void reportError(Exception e) {
        if (listener == null) return;
        // An I/O failure anywhere in the cause chain means the service could not be reached.
        Throwable cause = e;
        // Example: a RuntimeException that wraps a SocketTimeoutException, an IOException, gives
        // NETWORK_ERROR; an IllegalStateException with no cause gives UNKNOWN_ERROR. The message
        // always comes from the outermost exception.
        while (cause != null && !(cause instanceof IOException)) {
            cause = cause.getCause();
        }
        listener.onError(cause != null ? ErrorResponse.TYPE.NETWORK_ERROR : ErrorResponse.TYPE.UNKNOWN_ERROR, e.getMessage());
    }

    private class AuthenticationUrlTask extends AsyncTask<Void, Void, Exception> {
        @Override
        protected Exception doInBackground(Void... params) {
            // Exceptions are returned, not thrown, so they reach onPostExecute on the main thread
            // instead of escaping the worker.
            try {
                authenticationUrl = getAuthenticationUrl();
                return null;
            } catch (Exception e) {
                return e;
            }
        }

        @Override
        protected void onPostExecute(Exception error) {
            if (error != null) {
                reportError(error);
            } else if (wrapper.isDestroyed()) {
                onSignInCancelled();
            } else {
                showDialog();
            }
        }
    }

    /**
     * The result is either Credentials or the Exception caught while making them; onPostExecute
     * tells them apart with instanceof.
     */
    private class CredentialsTask extends AsyncTask<String, Void, Object> {
        @Override
        protected Object doInBackground(String... verifier) {
            try {
                // Calls the subclass's getCredentials(String), not the public overload that takes
                // a listener.
                return getCredentials(verifier[0]);
            } catch (Exception e) {
                return e;
            }
        }

        @Override
        protected void onPostExecute(Object result) {
            if (result instanceof Exception) {
                reportError((Exception) result);
            } else if (listener != null) {
                listener.onCredentialsReceived(WebViewBasedProvider.this, (Credentials) result);
            }
        }
    }
}
