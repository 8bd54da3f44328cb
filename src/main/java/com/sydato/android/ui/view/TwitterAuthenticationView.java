/*
 * A web view for signing in with Twitter that inspects each page load. When the browser reaches
 * the app's redirect address, it hands the OAuth verifier from the query string to the listener
 * instead of showing the page. Every other page loads through the default WebViewClient behavior.
 */
package com.sydato.android.ui.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.AttributeSet;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.util.List;

/**
 * Web view used to authenticate the user with twitter
 */
public class TwitterAuthenticationView extends BaseAuthenticationWebView {
    public static final String REDIRECT_URL = "com.sydato.android.twitter.redirect.url";

    public TwitterAuthenticationView(final Context context) {
        super(context);
        init();
    }

    public TwitterAuthenticationView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public TwitterAuthenticationView(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    @Override
    public WebViewClient getWebViewClient() {
        return client;
    }

    protected final WebViewClient client = new WebViewClient() {

        @Override
        public void onPageStarted(final WebView view, final String url, final Bitmap favicon) {
            Uri uri = Uri.parse(url);
            List<String> pathSegments = uri.getPathSegments();
            final String redirectUrl;
            // A URL with no path, such as a bare host, yields an empty string, which never equals
            // the redirect constant.
            if (pathSegments.isEmpty()) {
                redirectUrl = "";
            }
            else {
                redirectUrl = pathSegments.get(pathSegments.size() - 1);
            }

            if (REDIRECT_URL.equals(redirectUrl)) {
                // Null when the redirect carries no oauth_verifier parameter; the listener
                // receives that null as it is.
                String verifier = uri.getQueryParameter("oauth_verifier");

                if(listener != null) {
                    listener.onVerifierReceived(verifier);
                }
                // Loading stops so the redirect address itself is not fetched or shown.
                view.stopLoading();
            }
            else {
                super.onPageStarted(view, url, favicon);
            }
        }
    };

}
