/*
 * Read-only view of a guide's store data, so the download screens can show either source in the
 * same way.
 */
package com.sydato.android.model;

import java.util.Date;

/**
 * What the download screens need to know about a guide, whether it comes from the store or from
 * a save in progress.
 */
public interface GuideDetails {
    Long getId();

    String getProductIdentifier();

    String getName();

    Venue getVenue();

    Date getStartDate();

    Date getEndDate();

    String getImage();

    Long getOwnerId();
}
