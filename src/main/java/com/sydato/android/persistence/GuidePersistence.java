/*
 * Reads the guide's own row by id through the DAO of a session it is given.
 */
package com.sydato.android.persistence;

import com.sydato.android.guide.DaoSession;
import com.sydato.android.guide.Guide;
import com.sydato.android.guide.GuideDao;

/**
 * Reads the guide's own row from its guide database.
 */
public class GuidePersistence {
    private final GuideDao guideDao;

    public GuidePersistence(DaoSession guideSession) {
        this.guideDao = guideSession.getGuideDao();
    }

    public Guide getGuide(long guideId) {
        // load finds by primary key and gives null when no row matches.
        return guideDao.load(guideId);
    }

    /**
     * Null when the guide database has no row for this id.
     */
    public String getProductIdentifier(long guideId) {
        Guide guide = getGuide(guideId);
        return guide == null ? null : guide.getProductIdentifier();
    }
}
