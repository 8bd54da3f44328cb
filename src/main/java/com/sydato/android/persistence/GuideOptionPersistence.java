/*
 * Answers yes/no questions about four guide options; each public method maps to one fixed key, and
 * the answer comes from the matching GuideOption row in the guide session's DAO.
 */
package com.sydato.android.persistence;

import com.sydato.android.guide.DaoSession;
import com.sydato.android.guide.GuideOption;
import com.sydato.android.guide.GuideOptionDao;

public class GuideOptionPersistence {
    private static final String OPTION_MYSSYNCING = "mysSyncing";
    private static final String OPTION_SHARING = "sharing";
    private static final String OPTION_RATING = "allowRating";
    private static final String OPTION_CHAT = "chat";

    private final GuideOptionDao dao;

    public GuideOptionPersistence(DaoSession guideSession) {
        this.dao = guideSession.getGuideOptionDao();
    }

    public boolean mysSyncing() {
        return isOptionSet(OPTION_MYSSYNCING);
    }

    public boolean sharing() {
        return isOptionSet(OPTION_SHARING);
    }

    public boolean rating() {
        return isOptionSet(OPTION_RATING);
    }

    public boolean chat() {
        return isOptionSet(OPTION_CHAT);
    }

    /**
     * Reads at most one row for the key. A missing row counts as false, and only a value exactly
     * equal to "1" counts as set, so "true" or "01" are false.
     */
    private boolean isOptionSet(String key) {
        GuideOption guideOption = dao.queryBuilder()
                .where(GuideOptionDao.Properties.Key.eq(key))
                .limit(1).unique();
        return guideOption != null ? guideOption.getValue().equals("1") : false;
    }
}
