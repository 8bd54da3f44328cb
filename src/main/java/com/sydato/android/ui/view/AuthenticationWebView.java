/*
 * Watches each page load of the sign-in web view. onPageStarted parses the URL and then passes the
 * code to the listener, closes the fragment on an error, or lets the page load. setState must be
 * called before the redirect arrives, since a null state never matches.
 */
package com.sydato.android.ui.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.AttributeSet;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.sydato.android.app.fragment.WebViewSignInFragment;

/**
 * OAuth 2 sign-in page. The redirect back carries "code" and "state": a state equal to the one
 * this sign-in started with passes the code on as the verifier; an "error" redirect closes the
 * sign-in dialog.
 */
public class AuthenticationWebView extends BaseAuthenticationWebView {

    private String state;
    private WebViewSignInFragment fragment;

    public AuthenticationWebView(Context context) {
        super(context);
        // init() installs getWebViewClient(), which returns the client field. By this point the
        // superclass constructor has returned and field initialisers have run, so the client is
        // not null.
        init();
    }

    public AuthenticationWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public AuthenticationWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public void setState(String state) {
        this.state = state;
    }

    public void setFragment(WebViewSignInFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public WebViewClient getWebViewClient() {
        return client;
    }

    private final WebViewClient client = new WebViewClient() {
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            Uri uri = Uri.parse(url);
            // Opaque URIs such as mailto: have no query, and getQueryParameter would throw on
            // them, so both values are null for such URIs.
            String code = uri.isHierarchical() ? uri.getQueryParameter("code") : null;
            String error = uri.isHierarchical() ? uri.getQueryParameter("error") : null;

            // stopLoading keeps the redirect target from loading. With no listener set, the code
            // is dropped.
            if (code != null && state != null && state.equals(uri.getQueryParameter("state"))) {
                view.stopLoading();
                if (listener != null) {
                    listener.onVerifierReceived(code);
                }
            } else if (error != null) {
                // The error case is reached only when there is no matching code. Without a
                // fragment the page is still stopped, but nothing is closed.
                view.stopLoading();
                if (fragment != null) {
                    fragment.dismiss();
                }
            } else {
                // Every other URL loads normally.
                super.onPageStarted(view, url, favicon);
            }
        }
    };
}
