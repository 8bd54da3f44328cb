/*
 * Wraps one twitter4j Status so the Twitter screen can open that tweet.
 */
package com.sydato.android.messaging.event;

import twitter4j.Status;

/**
 * Asks the Twitter screen to open one tweet for review.
 */
public class ShowStatus extends Event {
    public final Status status;

    public ShowStatus(Status status) {
        this.status = status;
    }
}
