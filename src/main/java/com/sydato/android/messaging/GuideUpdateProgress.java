/*
 * A bus message carrying one guide's update counts. Listeners use matches to skip progress for
 * other guides.
 */
package com.sydato.android.messaging;

/**
 * Progress of a running update of one guide: progress files out of total.
 */
public class GuideUpdateProgress {
    /**
     * progress and total are public so the receiver reads them directly; for example, 3 and 10
     * means three files of ten are done.
     */
    public final int progress;
    public final int total;
    private final int guideId;

    public GuideUpdateProgress(int progress, int total, int guideId) {
        this.progress = progress;
        this.total = total;
        this.guideId = guideId;
    }

    public boolean matches(int guideId) {
        return this.guideId == guideId;
    }

    public void post() {
        Bus.post(this);
    }
}
