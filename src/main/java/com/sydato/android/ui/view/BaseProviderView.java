/*
 * Turns a provider's view into a button: the constructor makes this object the view's click
 * listener, and each tap is passed on with the provider, but only once a listener is set.
 */
package com.sydato.android.ui.view;

import android.view.View;

import com.sydato.android.app.activity.registration.LoginProviderViewListener;

/**
 * A provider's button: a tap is passed to the listener with the provider.
 */
public class BaseProviderView implements View.OnClickListener {

    /**
     * Listener of a provider button.
     */
    public interface Listener extends LoginProviderViewListener {
    }

    protected final Provider provider;
    protected final View view;
    /**
     * Null until setListener is called; taps before then are ignored.
     */
    private LoginProviderViewListener listener;

    public BaseProviderView(Provider provider, View view) {
        this.provider = provider;
        this.view = view;
        view.setOnClickListener(this);
    }

    public void setListener(LoginProviderViewListener listener) {
        this.listener = listener;
    }

    public Provider getProvider() {
        return provider;
    }

    @Override
    public void onClick(View v) {
        if (listener != null) {
            listener.onClick(provider);
        }
    }
}
