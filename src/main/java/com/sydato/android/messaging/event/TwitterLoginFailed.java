package com.sydato.android.messaging.event;

/**
 * Posted when the Twitter sign-in could not be completed.
 */
public class TwitterLoginFailed extends Event {
}
