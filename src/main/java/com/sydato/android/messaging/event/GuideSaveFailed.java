/*
 * Adds the numeric guide id next to the product identifier inherited from GuideSaveEvent.
 */
package com.sydato.android.messaging.event;

/**
 * Posted when saving a guide fails.
 */
public class GuideSaveFailed extends GuideSaveEvent {
    public final int guideId;

    public GuideSaveFailed(String productIdentifier, int guideId) {
        super(productIdentifier);
        this.guideId = guideId;
    }
}
