/*
 * Fills in the Google-specific parts of the web-view sign-in: button look, authorization URL, and
 * how the returned code becomes credentials. getAuthenticationUrl makes a new random state and
 * showDialog hands that same state to GoogleSignInFragment, so the URL must be built before the
 * dialog is shown.
 */
package com.sydato.android.controller;

import android.content.Context;
import android.net.Uri;
import android.widget.ImageView;

import com.sydato.android.R;
import com.sydato.android.app.fragment.GoogleSignInFragment;
import com.sydato.android.model.Credentials;

import java.util.UUID;

/**
 * Google sign-in through its OAuth 2 page in a web view, used where Play services are missing;
 * the authorization code goes to the server.
 */
public class GoogleWebProvider extends WebViewBasedProvider {

    private static final String CLIENT_ID = "YOUR_GOOGLE_CLIENT_ID";

    private String state;

    public GoogleWebProvider(ActivityWrapper wrapper) {
        super(wrapper);
    }

    @Override
    public String getProvider() {
        return "google";
    }

    @Override
    public String getTitle() {
        return "Google";
    }

    @Override
    public int getButtonId() {
        return R.id.googleButton;
    }

    @Override
    public void setIcon(ImageView iconView) {
        iconView.setImageResource(R.drawable.ic_card_go);
    }

    @Override
    public String getDescriptionString(Context context) {
        return context.getString(R.string.ALREADY_GOOGLE);
    }

    @Override
    protected void showDialog() {
        // The fragment gets the expected state along with the URL; the inherited fragment field
        // keeps it, and its results come back through setListener(this).
        fragment = GoogleSignInFragment.add(authenticationUrl, wrapper.getFragmentManager(), state);
        fragment.setListener(this);
    }

    @Override
    protected String getAuthenticationUrl() {
        // New for every URL, so a code from an earlier attempt will not match.
        state = UUID.randomUUID().toString();
        return Uri.parse("https://accounts.google.com/o/oauth2/auth").buildUpon()
                .appendQueryParameter("response_type", "code")
                .appendQueryParameter("client_id", CLIENT_ID)
                .appendQueryParameter("redirect_uri", getRedirectUri())
                .appendQueryParameter("state", state)
                .appendQueryParameter("scope", "profile email")
                .build().toString();
    }

    @Override
    protected Credentials getCredentials(String code) {
        // The redirect URI goes with the code because the OAuth token exchange must name the same
        // one used in the request.
        return new AuthorizationCodeCredentials(code, getRedirectUri());
    }
}
