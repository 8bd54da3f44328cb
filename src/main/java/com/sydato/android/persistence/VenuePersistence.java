/*
 * Reads the venue from a guide's session with a one-row query instead of loading the whole table.
 */
package com.sydato.android.persistence;

import com.sydato.android.guide.DaoSession;
import com.sydato.android.guide.GuideVenue;
import com.sydato.android.guide.GuideVenueDao;

import java.util.List;

/**
 * The guide's venue: the first row of its venue table, or null when the guide names none.
 */
public class VenuePersistence {
    private final GuideVenueDao venueDao;

    public VenuePersistence(DaoSession guideSession) {
        this.venueDao = guideSession.getGuideVenueDao();
    }

    public GuideVenue getVenue() {
        // There is no order clause, so when several venue rows exist, the database decides which
        // one comes first.
        List<GuideVenue> venues = venueDao.queryBuilder().limit(1).list();
        return venues.isEmpty() ? null : venues.get(0);
    }
}
