/*
 * Two enums that the Twitter login and posting code share to say where a status came from and how
 * it ended.
 */
package com.sydato.android.social.twitter;

/**
 * Where a Twitter status message comes from and what it reports.
 */
public class TwitterGlobals {

    public enum FROM {
        TWITTER_LOGIN, TWITTER_POST
    }

    public enum MESSAGE {
        SUCCESS, FAILED, DUPLICATE
    }
}
