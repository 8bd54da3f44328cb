/*
 * Base dialog for provider sign-in. setUpView wires a BaseAuthenticationWebView to the listener
 * and loads the "url" argument. A received verifier dismisses the dialog before it is passed on,
 * and cancelling reports onSignInCancelled.
 */
package com.sydato.android.app.fragment;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.sydato.android.ui.view.BaseAuthenticationWebView;

/**
 * Dialog showing a provider's sign-in page from the "url" argument (with the OAuth "state"
 * argument where the provider uses one). The verifier from the redirect closes the dialog and goes
 * to the listener; cancelling the dialog is reported too.
 */
public abstract class SignInFragment extends DialogFragment {

    public interface Listener extends BaseAuthenticationWebView.Listener {
        void onSignInCancelled();
    }

    /**
     * Set by the host and not saved with the fragment, so after recreation it stays null until set
     * again and events are dropped.
     */
    private Listener listener;

    public abstract String getFragmentTag();

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, 0);
    }

    protected String getState() {
        // Null when there are no arguments or no "state" was given.
        return getArguments() == null ? null : getArguments().getString("state");
    }

    protected void setUpView(BaseAuthenticationWebView view) {
        view.setListener(new BaseAuthenticationWebView.Listener() {
            @Override
            public void onVerifierReceived(String verifier) {
                // Allows state loss because the verifier can arrive after the host has saved its
                // state, when a plain dismiss would throw.
                dismissAllowingStateLoss();
                if (listener != null) {
                    listener.onVerifierReceived(verifier);
                }
            }
        });
        // Without a "url" argument the web view is wired up but loads nothing.
        if (getArguments() != null && getArguments().getString("url") != null) {
            view.loadUrl(getArguments().getString("url"));
        }
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        if (listener != null) {
            listener.onSignInCancelled();
        }
    }
}
