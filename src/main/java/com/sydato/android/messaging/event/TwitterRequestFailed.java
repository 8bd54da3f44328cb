package com.sydato.android.messaging.event;

/**
 * Posted when a Twitter request fails.
 */
public class TwitterRequestFailed extends Event {
}
