/*
 * Extends GuideSaveEvent, so its product identifier ties the total size to the progress messages
 * of the same guide.
 */
package com.sydato.android.messaging.event;

/**
 * Total size in bytes of a guide being saved; it arrives before the progress messages.
 */
public class GuideSizeReceived extends GuideSaveEvent {
    public final int size;

    public GuideSizeReceived(String productIdentifier, int size) {
        super(productIdentifier);
        this.size = size;
    }
}
