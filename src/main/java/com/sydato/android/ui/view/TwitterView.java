/*
 * Single-method contract: show the tweets for the given filter string.
 */
package com.sydato.android.ui.view;

/**
 * Screen that shows the tweets matching a hashtag or screen-name filter.
 */
public interface TwitterView {
    void showTweets(String filter);
}
