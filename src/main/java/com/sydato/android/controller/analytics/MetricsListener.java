/*
 * Listens on the default EventBus for guide save, save-failure, download-cancel and delete events.
 * Each one ends the TrackedSessionManager session keyed by the guide's product identifier. Every
 * outcome except a successful save first sends any event queued under that identifier, marked
 * did_complete false.
 */
package com.sydato.android.controller.analytics;

import com.sydato.android.messaging.event.GuideDeleted;
import com.sydato.android.messaging.event.GuideSaveComplete;
import com.sydato.android.messaging.event.GuideSaveFailed;
import com.sydato.android.network.DownloadGuide;
import com.sydato.android.persistence.TrackedSessionManager;
import com.sydato.android.util.AnalyticsTrackerUtil;

import de.greenrobot.event.EventBus;

public class MetricsListener {

    private static MetricsListener listener = null;

    /**
     * Creates and registers the single listener on the first call; later calls do nothing, so it
     * is registered with the bus once.
     */
    public static void start() {
        if (listener == null) {
            listener = new MetricsListener();
        }
    }

    private MetricsListener() {
        EventBus.getDefault().register(this);
    }

    /**
     * If the guide save completes, its session is ended.
     */
    public void onEventMainThread(GuideSaveComplete event) {
        String productIdentifier = event.guide.getProductIdentifier();
        TrackedSessionManager.getInstance(null).endSession(productIdentifier);
    }

    public void onEventMainThread(GuideSaveFailed event) {
        handleGuideSaveError(event.productIdentifier);
    }

    public void onEventMainThread(DownloadGuide.Cancelled event) {
        handleGuideSaveError(event.productIdentifier);
    }

    private void handleGuideSaveError(String productIdentifier) {

        String prodId = productIdentifier;
        cancelDownloadEvent(prodId);
        TrackedSessionManager.getInstance(null).endSession(prodId);
    }

    /**
     * @param event the event containing the product identifier of the guide in question.
     */
    public void onEventMainThread(GuideDeleted event) {
        String prodId = event.productIdentifier;
        cancelDownloadEvent(prodId);
        TrackedSessionManager.getInstance(null).endSession(prodId);
    }

    /**
     * Looks up the event queued under the product identifier and sends nothing if none is queued.
     */
    private void cancelDownloadEvent(String prodId) {
        TrackerEvent event = AnalyticsTrackerUtil.dequeueTrackingEvent(prodId);

        if (event != null) {
            event.addProperty("did_complete", false);
            AnalyticsTrackerUtil.trackEvent(event);
        }
    }

}
