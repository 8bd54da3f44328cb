package com.sydato.android.messaging.event;

/**
 * Posted once the Twitter sign-in has stored its token.
 */
public class TwitterLoggedIn extends Event {
}
