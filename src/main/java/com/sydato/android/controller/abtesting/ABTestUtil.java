/*
 * Static shortcuts to the tester held by ABTestingFactory, so setTester must have been called
 * before any method except the saved-variation helpers. Tracking and submission are skipped
 * whenever the tester's shouldTrackEvent returns false. A fetched variation is kept as a sticky
 * event on the default EventBus and read back by class.
 */
package com.sydato.android.controller.abtesting;

import de.greenrobot.event.EventBus;

public class ABTestUtil {
    public static ABTester getVariation(String projectName) {
        ABTester abTester = ABTestingFactory.getInstance().getABTester();
        return abTester.getVariation(projectName);
    }

    public static void trackEnterTestEvent(String event) {
        ABTester abTester = ABTestingFactory.getInstance().getABTester();
        if (abTester.shouldTrackEvent()) {
            abTester.trackEnterTestEvent(event);
        }

    }

    public static void trackConversionEvent(String event) {
        ABTester abTester = ABTestingFactory.getInstance().getABTester();
        if (abTester.shouldTrackEvent()) {
            abTester.trackConversionEvent(event);
        }
    }

    public static void submitEvents() {
        ABTester abTester = ABTestingFactory.getInstance().getABTester();
        if (abTester.shouldTrackEvent()) {
            abTester.submitEvents();
        }
    }

    public static void saveVariation(ABVariation variation) {
        EventBus.getDefault().postSticky(variation);
    }

    /**
     * Sticky events are looked up by exact class, so only a saved AmazonVariation is returned; the
     * result is null when nothing was saved.
     */
    public static ABVariation getSavedVariation() {
        return EventBus.getDefault().getStickyEvent(AmazonVariation.class);
    }

    public static String getExperienceFromSavedVariation(String key, String defaultValue) {
        ABVariation variation = EventBus.getDefault().getStickyEvent(AmazonVariation.class);
        // With nothing saved the default comes back directly; otherwise the default is handed to
        // the variation's own lookup.
        return variation != null ? variation.getValueAsString(key, defaultValue) : defaultValue;
    }

}
