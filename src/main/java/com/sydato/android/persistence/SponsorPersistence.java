/*
 * Rotates through a guide's sponsors in ascending id order. next returns the first sponsor with an
 * id above currentId, or wraps to the lowest-id sponsor when none is higher or currentId is not
 * positive. It returns null only when the guide has no sponsors.
 */
package com.sydato.android.persistence;

import com.sydato.android.guide.DaoSession;
import com.sydato.android.guide.GuideSponsor;
import com.sydato.android.guide.GuideSponsorDao;

import de.greenrobot.dao.query.WhereCondition;

public class SponsorPersistence {
    private final GuideSponsorDao sponsorDao;

    public GuideSponsor next(long guideId, long currentId) {
        WhereCondition guideCond = GuideSponsorDao.Properties.GuideId.eq(guideId);
        GuideSponsor sponsor = null;

        // Example: with ids 3, 7 and 9, currentId 7 gives 9, while currentId 9 finds nothing above
        // it and wraps to 3.
        if (currentId > 0) {
            WhereCondition idCond = GuideSponsorDao.Properties.Id.gt(currentId);
            sponsor = sponsorDao.queryBuilder().where(guideCond, idCond)
                    .orderAsc(GuideSponsorDao.Properties.Id)
                    .limit(1)
                    .unique();
        }

        // wrap around to the first sponsor of the guide
        if (sponsor == null) {
            sponsor = sponsorDao.queryBuilder().where(guideCond)
                    .orderAsc(GuideSponsorDao.Properties.Id)
                    .limit(1)
                    .unique();
        }

        return sponsor;
    }

    public SponsorPersistence(DaoSession guideSession) {
        this.sponsorDao = guideSession.getGuideSponsorDao();
    }
}
