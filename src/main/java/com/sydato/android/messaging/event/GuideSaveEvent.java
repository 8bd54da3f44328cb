/*
 * The shared field lets a subscriber tie the size, progress and failure messages of one guide
 * together by product identifier.
 */
package com.sydato.android.messaging.event;

/**
 * Base of the messages about saving (downloading) one guide, named by its product identifier.
 */
public class GuideSaveEvent extends Event {
    public final String productIdentifier;

    public GuideSaveEvent(String productIdentifier) {
        this.productIdentifier = productIdentifier;
    }
}
