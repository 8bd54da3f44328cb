/*
 * Fills in the LinkedIn-specific parts of the web-view sign-in: button and icon, the authorization
 * URL, and how the returned code becomes credentials. The state made in getAuthenticationUrl is
 * handed to LinkedInSignInFragment in showDialog, so the URL must be built before the dialog is
 * shown.
 */
package com.sydato.android.controller;

import android.content.Context;
import android.net.Uri;
import android.widget.ImageView;

import com.sydato.android.R;
import com.sydato.android.app.fragment.LinkedInSignInFragment;
import com.sydato.android.model.Credentials;

import java.util.UUID;

/**
 * LinkedIn sign-in through its OAuth 2 page in a web view; the authorization code goes to the
 * server, which holds the client secret.
 */
public class LinkedInProvider extends WebViewBasedProvider {

    private static final String CLIENT_ID = "YOUR_LINKEDIN_CLIENT_ID";

    private String state;

    public LinkedInProvider(ActivityWrapper wrapper) {
        super(wrapper);
    }

    @Override
    public String getProvider() {
        return "linkedin";
    }

    @Override
    public String getTitle() {
        return "LinkedIn";
    }

    @Override
    public int getButtonId() {
        return R.id.linkedinButton;
    }

    @Override
    public void setIcon(ImageView iconView) {
        iconView.setImageResource(R.drawable.ic_card_li);
    }

    @Override
    public String getDescriptionString(Context context) {
        return context.getString(R.string.ALREADY_LINKEDIN);
    }

    @Override
    protected void showDialog() {
        // The inherited fragment field keeps the dialog, and its result comes back through
        // setListener(this).
        fragment = LinkedInSignInFragment.add(authenticationUrl, wrapper.getFragmentManager(), state);
        fragment.setListener(this);
    }

    @Override
    protected String getAuthenticationUrl() {
        // A fresh state per sign-in; the web view passes on only a code that comes back with it.
        state = UUID.randomUUID().toString();
        // The redirect URI must be one registered for this client id, and the same value is sent
        // again with the code.
        return Uri.parse("https://www.linkedin.com/oauth/v2/authorization").buildUpon()
                .appendQueryParameter("response_type", "code")
                .appendQueryParameter("client_id", CLIENT_ID)
                .appendQueryParameter("redirect_uri", getRedirectUri())
                .appendQueryParameter("state", state)
                .appendQueryParameter("scope", "r_basicprofile r_emailaddress")
                .build().toString();
    }

    @Override
    protected Credentials getCredentials(String code) {
        // The code alone cannot be exchanged; the server also needs the redirect URI used in the
        // request.
        return new AuthorizationCodeCredentials(code, getRedirectUri());
    }
}
