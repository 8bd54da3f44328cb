/*
 * Wraps one installed guide, made of its on-disk bundle and its summary metadata, and identified
 * by product identifier. Constructing it with a bundle immediately ensures the per-guide app
 * database exists, while getDatabase opens a new handle on the guide content database on every
 * call. Equality and natural ordering both compare product identifiers, so a subclass overriding
 * getProductIdentifier takes part in both.
 */
package com.sydato.android.util;

import android.content.Context;
import android.text.TextUtils;

import com.sydato.android.app.GuidebookApplication;
import com.sydato.android.model.GuideSummary;
import com.sydato.android.persistence.AppGuideDatabaseOpenHelperBuilder;
import com.sydato.android.persistence.GuideBundle;
import com.sydato.android.persistence.GuideDatabase;

public class Guide implements Comparable<Guide> {

    public static String getDatabasePath(GuideBundle bundle) {
        return bundle.getFilePath("guide.db");
    }

    private final GuideSummary summary;
    private final GuideBundle bundle;

    public String getAppDatabasePath() {
        return bundle.getFilePath("app_guide.db");
    }

    /**
     * A null bundle skips app-database creation; among the summary accessors, only getOwnerId
     * tolerates a null summary.
     */
    public Guide(GuideBundle bundle, GuideSummary summary) {
        this.bundle = bundle;
        this.summary = summary;

        if (this.bundle != null) {
            createAppDatabase();
        }
    }

    public GuideDatabase getDatabase(Context context) {
        return new GuideDatabase(getDatabasePath(), context);
    }

    public String getDatabasePath() {
        return getDatabasePath(bundle);
    }

    public String getProductIdentifier() {
        return summary.productIdentifier;
    }

    public int getGuideId() {
        // Throws NumberFormatException when the summary id is not a decimal integer.
        return Integer.parseInt(summary.id);
    }

    public String getName() {
        return summary.getName();
    }

    public GuideBundle getBundle() {
        return bundle;
    }

    public GuideSummary getSummary() {
        return summary;
    }

    public long getOwnerId() {
        // Returns -1 when there is no summary or its owner id is empty; a non-numeric owner id
        // throws NumberFormatException.
        if (summary != null && !TextUtils.isEmpty(summary.ownerId)) {
            return Long.parseLong(summary.ownerId);
        } else {
            return -1;
        }
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        } else if (o == null || !(o instanceof Guide)) {
            return false;
        } else {
            Guide tO = (Guide) o;
            return getProductIdentifier().equals(tO.getProductIdentifier());
        }
    }

    @Override
    public int compareTo(Guide guide) {
        return getProductIdentifier().compareTo(guide.getProductIdentifier());
    }

    @Override
    public String toString() {
        return getProductIdentifier();
    }

    /**
     * Runs only from the constructor, which has no Context parameter, so it uses the
     * application-wide instance.
     */
    private void createAppDatabase() {
        // Opening the database for writing creates it if it does not exist yet
        new AppGuideDatabaseOpenHelperBuilder()
                .setContext(GuidebookApplication.INSTANCE)
                .setLocation(getAppDatabasePath())
                .build()
                .getWritableDatabase();
    }
}
