/*
 * Event carrying one flag that says whether the check-in banner should be shown.
 */
package com.sydato.android.app.activity.attendees;

import com.sydato.android.messaging.event.Event;

public class ToggleCheckInBannerEvent extends Event {

    boolean mShow;

    public ToggleCheckInBannerEvent(boolean show) {
        mShow = show;
    }

    public boolean getShouldShow() {
        return mShow;
    }
}
