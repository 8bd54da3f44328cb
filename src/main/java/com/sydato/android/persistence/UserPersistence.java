/*
 * Reads the single current-user row from the app database session.
 */
package com.sydato.android.persistence;

import com.sydato.android.CurrentUser;
import com.sydato.android.CurrentUserDao;
import com.sydato.android.DaoSession;

public class UserPersistence {
    private final CurrentUserDao currentUserDao;

    public CurrentUser getCurrentUser() {
        // unique returns null when the table is empty and throws if more than one row exists.
        return currentUserDao.queryBuilder().unique();
    }

    public UserPersistence(DaoSession appSession) {
        this.currentUserDao = appSession.getCurrentUserDao();
    }
}
