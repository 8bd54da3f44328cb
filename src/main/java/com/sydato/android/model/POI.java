/*
 * Builds POI search results either from values already at hand or by reading one POI's name and
 * label from the guide database. The loading constructor runs the query first. It then passes the
 * two-value row to the private constructor, which sets description, category and location to "".
 */
package com.sydato.android.model;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

/**
 * A point of interest as a search result.
 */
public class POI extends GBObject {

    private final String label;

    public POI(String name, String description, String idString, String category, String location, String label) {
        super(name, description, idString, category, location);
        this.label = label;
    }

    /**
     * Loads the POI with this id from the guide database; getName is null when there is none.
     */
    public POI(SQLiteDatabase db, String poiId) {
        this(load(db, poiId), poiId);
    }

    private POI(String[] row, String poiId) {
        this(row[0], "", poiId, "", "", row[1]);
    }

    private static String[] load(SQLiteDatabase db, String poiId) {
        String[] row = new String[2];
        // The id is bound as a query parameter, not spliced into the SQL text.
        Cursor c = db.rawQuery("select name, label from guidebook_poi where id=?", new String[]{poiId});
        try {
            if (c.moveToFirst()) {
                for (int i = 0; i < row.length; i++) {
                    row[i] = c.getString(i);
                }
            }
        } finally {
            // Closed in finally, so the cursor is released even when reading a column throws.
            c.close();
        }
        return row;
    }

    @Override
    public String getLabel() {
        return label;
    }

    @Override
    public String getType() {
        return "poi";
    }
}
