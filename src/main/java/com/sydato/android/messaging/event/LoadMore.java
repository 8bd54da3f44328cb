package com.sydato.android.messaging.event;

/**
 * Asks the Twitter feed for its next page; it carries no data.
 */
public class LoadMore extends Event {
}
