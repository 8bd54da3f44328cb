package com.sydato.android.messaging.event;

/**
 * Posted once the Twitter token has been cleared.
 */
public class TwitterLoggedOut extends Event {
}
