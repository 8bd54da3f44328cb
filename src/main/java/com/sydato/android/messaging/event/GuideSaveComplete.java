/*
 * GuideSaveEvent carrying the saved Guide. The constructor reads the product identifier from the
 * guide, so the guide must be non-null. post sends the event on the default EventBus.
 */
package com.sydato.android.messaging.event;

import com.sydato.android.util.Guide;

import de.greenrobot.event.EventBus;

public class GuideSaveComplete extends GuideSaveEvent {
    public final Guide guide;

    public GuideSaveComplete(Guide guide) {
        super(guide.getProductIdentifier());
        this.guide = guide;
    }

    @Override
    public void post() {
        EventBus.getDefault().post(this);
    }
}
