/*
 * Lets schedule code work with any guide source through three read-only values: an id, a product
 * identifier and a time zone.
 */
package com.sydato.android.persistence.migration;

import org.joda.time.DateTimeZone;

/** The facts about a guide that schedule items and their reminders need. */
public interface GuideProvider {

    int getGuideId();

    String getProductIdentifier();

    /** Zone the guide's local event times are in. */
    DateTimeZone getDateTimeZone();
}
