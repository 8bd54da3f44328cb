/*
 * Holds one process-wide handle to the app database, opening it on first use or when it was
 * closed, and creates any missing tables. Instances copy that handle when made and hand out DAO
 * sessions on it. Guide-specific tables live in a separate file that runWithAttachedDb attaches
 * under a fixed name for one piece of work. It holds the class lock while doing so, so attachments
 * never overlap.
 */
package com.sydato.android.persistence;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.sydato.android.DaoMaster;
import com.sydato.android.DaoSession;

/**
 * The app's own database (user data and sync state), opened once per process and shared. A guide's
 * app database (attendees, photos) can be attached to it for the length of one piece of work.
 */
public class GuidebookDatabase {
    public static final String DATABASE_NAME = "guidebook.db";
    private static final String ATTACHED_NAME = "app_guide";

    public interface SqlRunnable<T> {
        T run();
    }

    private static SQLiteDatabase database;

    private final SQLiteDatabase db;

    /**
     * static synchronized takes the same class monitor as runWithAttachedDb, so the handle cannot
     * be replaced while a guide database is attached.
     */
    public static synchronized void initialize(Context context) {
        if (database == null || !database.isOpen()) {
            Context app = context.getApplicationContext() == null ? context : context.getApplicationContext();
            database = new GuidebookDatabaseOpenHelperBuilder()
                    .setContext(app)
                    .setLocation(app.getDatabasePath(DATABASE_NAME).getAbsolutePath())
                    .build()
                    .getWritableDatabase();
            // Tables missing from the file (a fresh install or a newer schema) are added here.
            DaoMaster.createAllTables(database, true);
        }
    }

    public GuidebookDatabase(Context context) {
        initialize(context);
        // Copies the shared handle as it is now; a later reopen in initialize does not reach this
        // instance.
        this.db = database;
    }

    public SQLiteDatabase getDatabase() {
        return db;
    }

    public DaoSession newAppSession() {
        return new DaoMaster(db).newSession();
    }

    /**
     * A session on the tables of the guide app database; they resolve only inside
     * {@link #runWithAttachedDb}.
     */
    public com.sydato.android.appguidedatabase.DaoSession newGuideSession() {
        return new com.sydato.android.appguidedatabase.DaoMaster(db).newSession();
    }

    /**
     * Attaches the guide app database at the given path, runs the work and detaches it again. Only
     * one database is attached at a time.
     */
    public <T> T runWithAttachedDb(SqlRunnable<T> runnable, String path) {
        synchronized (GuidebookDatabase.class) {
            ensureGuideTables(path);
            // The path is bound as a value; the alias is a constant and has to be part of the SQL
            // text.
            db.execSQL("ATTACH DATABASE ? AS " + ATTACHED_NAME, new Object[]{path});
            try {
                return runnable.run();
            } finally {
                // Detaching in finally frees the alias even when the work throws; otherwise the
                // next ATTACH under the same name would fail.
                db.execSQL("DETACH DATABASE " + ATTACHED_NAME);
            }
        }
    }

    private static void ensureGuideTables(String path) {
        // Opened on its own, creating the file if needed, and closed before the attach so the
        // tables exist when the work's sessions query them.
        SQLiteDatabase guideDb = SQLiteDatabase.openOrCreateDatabase(path, null);
        try {
            com.sydato.android.appguidedatabase.DaoMaster.createAllTables(guideDb, true);
        } finally {
            guideDb.close();
        }
    }
}
