/*
 * GuideSaveEvent announcing that a save has begun, with the product identifier, guide id, name and
 * owner id. It can optionally carry GuideDetails, attached through a chaining setter before post
 * sends it on the default EventBus.
 */
package com.sydato.android.messaging.event;

import com.sydato.android.model.GuideDetails;

import de.greenrobot.event.EventBus;

public class GuideSaveStarted extends GuideSaveEvent {
    public final String name;
    public final int guideId;
    public long mOwnerId;

    private GuideDetails guideDetails;

    @Override
    public void post() {
        EventBus.getDefault().post(this);
    }

    public GuideSaveStarted(String productIdentifier, int guideId, String name, long ownerId) {
        super(productIdentifier);
        this.name = name;
        this.guideId = guideId;
        this.mOwnerId = ownerId;
    }

    /**
     * Returns this, so a call chain such as new GuideSaveStarted(...).setGuideDetails(d).post()
     * works; getGuideDetails returns null if this is never called.
     */
    public GuideSaveStarted setGuideDetails(GuideDetails guideDetails) {
        this.guideDetails = guideDetails;
        return this;
    }

    public GuideDetails getGuideDetails() {
        return guideDetails;
    }
}
