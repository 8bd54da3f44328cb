/*
 * Static wrappers that set string keys on the Crashlytics report. sendDatabaseDebugReportForEvent
 * sets the ids and database details first and only then logs the exception, so they go with that
 * report. integrityCheck runs SQLite's integrity check and flattens its rows into one line.
 */
package com.sydato.android.util;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.crashlytics.android.Crashlytics;
import com.sydato.android.app.GuidebookApplication;
import com.sydato.android.controller.Build;

/**
 * Keys attached to crash reports, and the report sent when a database read fails.
 */
public class CrashlyticsUtil {

    public static void setKeyCommitHash(GuidebookApplication application) {
        Crashlytics.setString("commit_hash", Build.getCommitHash(application));
    }

    public static void setKeyGuideId(int guideId) {
        setKeyGuideId(String.valueOf(guideId));
    }

    public static void setKeyGuideId(String guideId) {
        Crashlytics.setString("guide_id", guideId);
    }

    /**
     * A null eventId is recorded as the text "null".
     */
    public static void setKeyEventId(Long eventId) {
        Crashlytics.setString("event_id", String.valueOf(eventId));
    }

    public static void setKeyObjectIdAndType(long objectId, int type) {
        Crashlytics.setString("object_id", String.valueOf(objectId));
        Crashlytics.setString("object_type", String.valueOf(type));
    }

    /**
     * Reports the failure with the guide and event ids and the database's path, version and
     * integrity check result.
     */
    public static void sendDatabaseDebugReportForEvent(SQLiteDatabase database, Exception exception,
            long guideId, long eventId) {
        Crashlytics.setString("guide_id", String.valueOf(guideId));
        Crashlytics.setString("event_id", String.valueOf(eventId));
        // Path, version and the integrity check are read only from an open database; otherwise
        // only the ids are sent.
        if (database != null && database.isOpen()) {
            Crashlytics.setString("database_path", database.getPath());
            Crashlytics.setString("database_version", String.valueOf(database.getVersion()));
            Crashlytics.log("integrity_check: " + integrityCheck(database));
        }
        Crashlytics.logException(exception);
    }

    private static String integrityCheck(SQLiteDatabase database) {
        StringBuilder result = new StringBuilder();
        Cursor cursor = null;
        try {
            cursor = database.rawQuery("PRAGMA integrity_check", null);
            while (cursor.moveToNext()) {
                // Rows are joined by spaces and the trailing space is trimmed; a healthy database
                // gives the single row "ok".
                result.append(cursor.getString(0)).append(' ');
            }
        } catch (RuntimeException e) {
            // A failing query adds its message after any rows already read, so the report still
            // gets some text; the cursor is closed either way.
            result.append(e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return result.toString().trim();
    }
}
