/*
 * Gives sign-in web views a shared setup and callback. init turns on JavaScript and installs the
 * client the subclass supplies, and the subclass reports the verifier through the listener field.
 */
package com.sydato.android.ui.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Web view showing a provider's sign-in page; the subclass's WebViewClient spots the redirect
 * that carries the verifier and passes it to the listener. Subclass constructors call init().
 */
public abstract class BaseAuthenticationWebView extends WebView {

    public interface Listener {
        void onVerifierReceived(String verifier);
    }

    /**
     * Protected so the subclass's client can call it; it stays null until setListener is called.
     */
    protected Listener listener;

    public BaseAuthenticationWebView(Context context) {
        super(context);
    }

    public BaseAuthenticationWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BaseAuthenticationWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Must return a ready client when init runs, since init installs whatever this returns.
     */
    public abstract WebViewClient getWebViewClient();

    @SuppressLint("SetJavaScriptEnabled")
    protected void init() {
        getSettings().setJavaScriptEnabled(true);
        // Sends page events to the subclass's client instead of the WebView's default handling.
        setWebViewClient(getWebViewClient());
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }
}
