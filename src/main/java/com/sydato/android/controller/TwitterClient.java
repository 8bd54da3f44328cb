/*
 * Keeps one lazily built Twitter client per process and the OAuth flow around it. getTwitter
 * builds the client from the consumer key and adds the access token stored in private preferences.
 * The sign-in screen uses login, then getOAuthRequestToken and getOAuthAccessToken, then
 * setAccessToken, which stores the token and rebuilds the client. logout wipes the preferences and
 * drops the client. The static client and the loggingIn flag are shared state, guarded by the
 * class lock in the synchronized methods.
 */
package com.sydato.android.controller;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.sydato.android.R;
import com.sydato.android.app.GuidebookApplication;
import com.sydato.android.app.activity.TwitterLoginActivity;
import com.sydato.android.messaging.event.TwitterLoggedOut;
import com.sydato.android.messaging.event.TwitterLoginFailed;

import twitter4j.Twitter;
import twitter4j.TwitterException;
import twitter4j.TwitterFactory;
import twitter4j.auth.AccessToken;
import twitter4j.auth.RequestToken;

/**
 * The app's one Twitter connection. The consumer key and secret come from resources; the user's
 * access token is kept in preferences, so a signed-in user stays signed in across launches.
 */
public class TwitterClient {

    /**
     * Name of the preferences file that holds only the token and its secret, so logout can clear
     * the whole file.
     */
    private static final String PREFERENCES = "TWITTER_CLIENT";
    private static final String KEY_TOKEN = "token";
    private static final String KEY_SECRET = "secret";

    /**
     * Built on first use and set back to null whenever the stored token changes, so the next
     * getTwitter reflects the new state.
     */
    private static Twitter twitter;
    /**
     * Blocks a second sign-in screen; login sets it, and only setLoggingIn clears it.
     */
    private static boolean loggingIn = false;

    /**
     * The shared client, carrying the stored access token when the user is signed in.
     */
    public static synchronized Twitter getTwitter() {
        // Built once and then reused; the application-wide context is used so the client does not
        // hold a caller's activity.
        if (twitter == null) {
            Context context = GuidebookApplication.INSTANCE;
            twitter = newTwitter(context);
            AccessToken token = loadAccessToken(context);
            if (token != null) {
                twitter.setOAuthAccessToken(token);
            }
        }
        return twitter;
    }

    /**
     * Reads the stored token directly rather than the cached client, so it is correct even before
     * getTwitter has run.
     */
    public static boolean isSignedIn(Context context) {
        return loadAccessToken(context) != null;
    }

    /**
     * Opens the sign-in screen unless one is already open.
     */
    public static synchronized void login(Context context) {
        // Once set, later calls do nothing until setLoggingIn(false) runs, even if the first
        // screen never opened.
        if (!loggingIn) {
            loggingIn = true;
            Intent intent = new Intent(context, TwitterLoginActivity.class);
            // Needed because the caller's context may not be an Activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    public static synchronized void setLoggingIn(boolean isLoggingIn) {
        loggingIn = isLoggingIn;
    }

    /**
     * Asks for a request token whose callback comes back to the app; the login screen recognises
     * that callback by its host.
     */
    public static RequestToken getOAuthRequestToken(Context context) throws TwitterException {
        try {
            // A new client that carries only the consumer key is used, not the shared one that may
            // hold a stored token; it is not synchronized.
            return newTwitter(context).getOAuthRequestToken(getCallbackUrl(context));
        } catch (TwitterException e) {
            // Failure is broadcast before the rethrow, so listeners on the event bus learn of it
            // as well as the caller.
            new TwitterLoginFailed().post();
            throw e;
        }
    }

    public static AccessToken getOAuthAccessToken(RequestToken requestToken, String verifier, Context context) throws TwitterException {
        try {
            // Exchanges the request token and the verifier from the callback for the user's access
            // token; failures are broadcast and rethrown, as above.
            return newTwitter(context).getOAuthAccessToken(requestToken, verifier);
        } catch (TwitterException e) {
            new TwitterLoginFailed().post();
            throw e;
        }
    }

    /**
     * Stores the token and hands it to the shared client.
     */
    public static synchronized void setAccessToken(AccessToken accessToken) {
        Context context = GuidebookApplication.INSTANCE;
        // apply writes to disk later, but the in-memory preferences change at once, so the
        // getTwitter call below already loads the new token. A null accessToken throws here.
        getPreferences(context).edit()
                .putString(KEY_TOKEN, accessToken.getToken())
                .putString(KEY_SECRET, accessToken.getTokenSecret())
                .apply();
        // Dropping the cached client makes getTwitter build a new one with the stored token.
        twitter = null;
        getTwitter();
    }

    public static synchronized void logout(Context context) {
        // Clearing removes both keys, so isSignedIn returns false and the next getTwitter builds a
        // client without a token.
        getPreferences(context).edit().clear().apply();
        twitter = null;
        new TwitterLoggedOut().post();
    }

    private static Twitter newTwitter(Context context) {
        Twitter client = new TwitterFactory().getInstance();
        client.setOAuthConsumer(context.getString(R.string.twitter_consumer_key),
                context.getString(R.string.twitter_consumer_secret));
        return client;
    }

    private static String getCallbackUrl(Context context) {
        return "https://" + context.getString(R.string.app_id) + ".twitter-callback.invalid/";
    }

    private static AccessToken loadAccessToken(Context context) {
        SharedPreferences preferences = getPreferences(context);
        String token = preferences.getString(KEY_TOKEN, null);
        String secret = preferences.getString(KEY_SECRET, null);
        // Both parts must be present; a token without its secret, or the reverse, counts as signed
        // out.
        return token == null || secret == null ? null : new AccessToken(token, secret);
    }

    private static SharedPreferences getPreferences(Context context) {
        // Going through the application context means every caller reads the same preferences
        // file.
        return context.getApplicationContext().getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }
}
