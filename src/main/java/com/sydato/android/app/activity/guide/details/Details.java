/*
 * Read-only accessors that sessions and places both provide, so shared code can take either.
 * Several columns (image, location, link, last update) come back as raw strings for callers to
 * parse.
 */
package com.sydato.android.app.activity.guide.details;

/**
 * The columns a session (GuideEvent) and a place (GuidePoi) share, so details screens, sharing
 * and map pins can treat both alike. getType tells them apart: 1 for an event, 2 for a place.
 */
public interface Details {

    Long getId();

    Integer getGuideId();

    String getImportId();

    String getName();

    String getDescription();

    String getImageString();

    Boolean getAllowRating();

    Boolean getAllowAdd();

    Boolean getDeleted();

    String getLastUpdatedString();

    /** Pipe-separated location ids, e.g. "3|7". */
    String getLocationString();

    String getLinkString();

    String getLabel();

    int getType();
}
