/*
 * Holds this session's AttendeeDao, built on a copy of the master's config so that each session
 * gets its own identity scope.
 */
package com.sydato.android.appguidedatabase;

import android.database.sqlite.SQLiteDatabase;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.AbstractDaoSession;
import de.greenrobot.dao.identityscope.IdentityScopeType;
import de.greenrobot.dao.internal.DaoConfig;

import java.util.Map;

/**
 * Session over a guide's app_guide.db (data the app keeps per guide, beside the bundle's guide.db).
 *
 * @see de.greenrobot.dao.AbstractDaoSession
 */
public class DaoSession extends AbstractDaoSession {

    private final DaoConfig attendeeDaoConfig;

    private final AttendeeDao attendeeDao;

    public DaoSession(SQLiteDatabase db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        // Cloned so that initIdentityScope changes only this session's config, not the shared map
        // entry. If AttendeeDao is missing from the map, this line throws NullPointerException.
        attendeeDaoConfig = daoConfigMap.get(AttendeeDao.class).clone();
        attendeeDaoConfig.initIdentityScope(type);

        attendeeDao = new AttendeeDao(attendeeDaoConfig, this);

        registerDao(Attendee.class, attendeeDao);
    }

    public void clear() {
        // Empties the cached entities, so later loads read from the database again instead of
        // returning cached objects.
        attendeeDaoConfig.getIdentityScope().clear();
    }

    public AttendeeDao getAttendeeDao() {
        return attendeeDao;
    }

}
