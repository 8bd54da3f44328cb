/*
 * Abstraction over an A/B testing backend: request a project's variation, delivered through the
 * callback given to setCallback; record entry and conversion events and submit them; and report
 * whether tracking is enabled.
 */
package com.sydato.android.controller.abtesting;

public interface ABTester {
    public ABTester getVariation(String projectName);
    public void setCallback(ABTestCallback abTestCallback);
    public void trackEnterTestEvent(String eventName);
    public void trackConversionEvent(String eventName);
    public void submitEvents();
    public boolean shouldTrackEvent();

}
