/*
 * Registers the one DAO class, AttendeeDao, against an open database and hands out DaoSessions
 * built from its config map. createAllTables and dropAllTables forward to AttendeeDao for the
 * ATTENDEE table.
 */
package com.sydato.android.appguidedatabase;

import android.database.sqlite.SQLiteDatabase;

import de.greenrobot.dao.AbstractDaoMaster;
import de.greenrobot.dao.identityscope.IdentityScopeType;

/**
 * Master of a guide's app_guide.db. The file is opened through AppGuideDatabaseOpenHelperBuilder,
 * whose migrations bring older files up to date; createAllTables builds a new one.
 */
public class DaoMaster extends AbstractDaoMaster {
    /**
     * Passed to AbstractDaoMaster; this is the only schema version this class declares.
     */
    public static final int SCHEMA_VERSION = 1;

    public static void createAllTables(SQLiteDatabase db, boolean ifNotExists) {
        AttendeeDao.createTable(db, ifNotExists);
    }

    public static void dropAllTables(SQLiteDatabase db, boolean ifExists) {
        AttendeeDao.dropTable(db, ifExists);
    }

    public DaoMaster(SQLiteDatabase db) {
        super(db, SCHEMA_VERSION);
        registerDaoClass(AttendeeDao.class);
    }

    public DaoSession newSession() {
        // The default session uses a session-wide identity scope, so loading the same id twice in
        // one session returns the same Attendee object.
        return new DaoSession(db, IdentityScopeType.Session, daoConfigMap);
    }

    public DaoSession newSession(IdentityScopeType type) {
        return new DaoSession(db, type, daoConfigMap);
    }

}
