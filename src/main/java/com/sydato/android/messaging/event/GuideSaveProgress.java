/*
 * downloaded is a running byte count. Set against GuideSizeReceived.size, 512 of 2048 is one
 * quarter done.
 */
package com.sydato.android.messaging.event;

/**
 * Bytes of a guide saved so far.
 */
public class GuideSaveProgress extends GuideSaveEvent {
    public final int downloaded;

    public GuideSaveProgress(String productIdentifier, int downloaded) {
        super(productIdentifier);
        this.downloaded = downloaded;
    }
}
