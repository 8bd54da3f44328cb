/*
 * Adds Twitter sign-in to the web-view sign-in flow using twitter4j OAuth 1. getAuthenticationUrl
 * creates a new client and returns the authentication URL of a fresh request token. showDialog
 * shows that URL in a TwitterSignInFragment that reports back to this provider. getCredentials
 * then exchanges the returned code for an access token. The client is kept in a field between
 * these steps, so getCredentials works only after getAuthenticationUrl has run on the same
 * instance.
 */
package com.sydato.android.controller;

import android.content.Context;
import android.widget.ImageView;

import com.sydato.android.R;
import com.sydato.android.app.fragment.TwitterSignInFragment;
import com.sydato.android.model.Credentials;
import com.sydato.android.model.OAuth1Credentials;

import twitter4j.Twitter;
import twitter4j.TwitterException;
import twitter4j.TwitterFactory;
import twitter4j.auth.AccessToken;

public class TwitterProvider extends WebViewBasedProvider {

    private Twitter twitter;

    @Override
    public String getProvider() {
        return "twitter";
    }

    @Override
    public String getTitle() {
        return "Twitter";
    }

    @Override
    public int getButtonId() {
        return R.id.twitterButton;
    }

    @Override
    public void setIcon(ImageView iconView) {
        iconView.setImageResource(R.drawable.ic_row_twitter);
    }

    public TwitterProvider(ActivityWrapper activity) {
        super(activity);
    }

    @Override
    protected void showDialog() {
        fragment = TwitterSignInFragment.add(authenticationUrl, wrapper.getFragmentManager());
        fragment.setListener(this);
    }

    @Override
    protected String getAuthenticationUrl() throws TwitterException {
        twitter = new TwitterFactory().getInstance();
        twitter.setOAuthConsumer("YOUR_TWITTER_CONSUMER_KEY", "YOUR_TWITTER_CONSUMER_SECRET");
        // If the new client already reports an enabled authorization, its access token is cleared
        // before the request token below is asked for.
        if(twitter.getAuthorization().isEnabled()) {
            twitter.setOAuthAccessToken(null);
        }
        return twitter.getOAuthRequestToken("com.sydato.android.twitter.redirect.url").getAuthenticationURL();
    }

    @Override
    protected Credentials getCredentials(String code) throws TwitterException, RuntimeException {
        // The code serves as the OAuth verifier for the request token held by this client. The
        // resulting access token is passed to TwitterClient before being returned as token and
        // secret credentials.
        AccessToken accessToken = twitter.getOAuthAccessToken(code);
        TwitterClient.setAccessToken(accessToken);
        return new OAuth1Credentials(accessToken.getToken(), accessToken.getTokenSecret());
    }

    @Override
    public String getDescriptionString(Context context) {
        return context.getString(R.string.ALREADY_TWITTER);
    }

}
