/*
 * Adapts a downloaded Guide to GuideProvider by forwarding the id and product identifier and by
 * reading the time zone from the guide's summary.
 */
package com.sydato.android.persistence.migration;

import com.sydato.android.util.Guide;

import org.joda.time.DateTimeZone;

/** GuideProvider over a downloaded guide and its summary. */
public class GuideGuideProvider implements GuideProvider {

    private final Guide guide;

    public GuideGuideProvider(Guide guide) {
        this.guide = guide;
    }

    @Override
    public int getGuideId() {
        return guide.getGuideId();
    }

    @Override
    public String getProductIdentifier() {
        return guide.getProductIdentifier();
    }

    @Override
    public DateTimeZone getDateTimeZone() {
        // Read from the summary on every call, so it follows whatever summary the guide holds at
        // that moment.
        return guide.getSummary().dateTimeZone;
    }

    public Guide getGuide() {
        return guide;
    }
}
