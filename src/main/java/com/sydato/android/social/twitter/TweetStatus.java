package com.sydato.android.social.twitter;

import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import twitter4j.TwitterException;

/**
 * A re-useable AsyncTask class which posts a message to twitter via post(), and then gives
 * feedback to the user as a toast.
 */
public abstract class TweetStatus extends AsyncTask<Void, Void, TwitterGlobals.MESSAGE> {

    public static final String DUPLICATE_KEY = "duplicate";
    protected abstract Context getContext();

    @Override
    protected TwitterGlobals.MESSAGE doInBackground(Void... uri) {
        // Stays null on any failure other than a detected duplicate, which is shown as a failed
        // post.
        TwitterGlobals.MESSAGE respMesg = null;
        try {
            post();
            respMesg = TwitterGlobals.MESSAGE.SUCCESS;
        } catch (TwitterException e) {
            // Twitter API errors are caught here first, so duplicate detection below never sees
            // them.
            e.printStackTrace();
        } catch (Exception e) {
            // detect a duplicate-message error from the exception message
            e.printStackTrace();
            // A substring match on the message text, so any unrelated message containing the word
            // also counts.
            if (e.getMessage() != null && e.getMessage().toString().contains(DUPLICATE_KEY)) {
                respMesg = TwitterGlobals.MESSAGE.DUPLICATE;
            }
        }
        return respMesg;
    }

    @Override
    protected void onPostExecute(TwitterGlobals.MESSAGE responseMessage) {
        // All posts report under TWITTER_POST; the login branch is reached only by callers passing
        // TWITTER_LOGIN.
        if (responseMessage == TwitterGlobals.MESSAGE.SUCCESS) {
            postAsToast(TwitterGlobals.FROM.TWITTER_POST, TwitterGlobals.MESSAGE.SUCCESS);
        } else if (responseMessage == TwitterGlobals.MESSAGE.DUPLICATE) {
            postAsToast(TwitterGlobals.FROM.TWITTER_POST, TwitterGlobals.MESSAGE.DUPLICATE);
        } else {
            postAsToast(TwitterGlobals.FROM.TWITTER_POST, TwitterGlobals.MESSAGE.FAILED);
        }
    }

    /**
     * Gives Twitter posting status to user in form of toast
     * @param from defines whether the status comes from logging in or from posting
     * @param status defines the status: successful, failed or duplicate message.
     */
    protected void postAsToast(TwitterGlobals.FROM from, TwitterGlobals.MESSAGE status) {
        switch (from) {
            case TWITTER_LOGIN:
                // Duplicate has no login message, so nothing is shown for it.
                switch (status) {
                    case SUCCESS:
                        Toast.makeText(getContext(), "Login Successful",
                                Toast.LENGTH_LONG).show();
                        break;
                    case FAILED:
                        Toast.makeText(getContext(), "Login Failed", Toast.LENGTH_LONG).show();
                        break;
                }

                break;
            case TWITTER_POST:
                switch (status) {
                    case SUCCESS:
                        Toast.makeText(getContext(), "Posted Successfully",
                                Toast.LENGTH_LONG).show();
                        break;
                    case FAILED:
                        Toast.makeText(getContext(), "Posting Failed", Toast.LENGTH_LONG).show();
                        break;
                    case DUPLICATE:
                        Toast.makeText(getContext(), "Posting Failed because of duplicate message...",
                                Toast.LENGTH_LONG).show();
                        break;
                }
                break;
        }
    }

    protected abstract void post() throws TwitterException;
}
