/*
 * A bus message for the end of one guide's update. Listeners compare their guide id through
 * matches before reacting.
 */
package com.sydato.android.messaging;

/**
 * Posted when the update of one guide ends, whether it succeeded or failed.
 */
public class GuideUpdateFinished {
    private final int guideId;

    public GuideUpdateFinished(int guideId) {
        this.guideId = guideId;
    }

    public boolean matches(int guideId) {
        return this.guideId == guideId;
    }

    public void post() {
        Bus.post(this);
    }
}
