/*
 * Handles a corrupted guide database by working out the guide's product identifier and bundle
 * directory from the database file path, zeroing version values in the bundle's manifest.json and
 * in a summary read from summary.xml, and then posting a forced guide update to the main thread.
 * newInstance returns an inner subclass chosen by API level; from Honeycomb on it also implements
 * Android's DatabaseErrorHandler. onCorruption runs resolveCorruption and, if it succeeded, keeps
 * the handler registered on the EventBus so that onEventMainThread receives
 * GuideCorruptedUpdateFinished. The productIdentifier field, set by resolveCorruption and read by
 * that event method, is the state the two steps share. isCorrupted is a separate check that runs
 * SQLite's quick_check.
 */
package com.sydato.android.persistence;

import android.annotation.SuppressLint;
import android.database.Cursor;
import android.database.DatabaseErrorHandler;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabaseCorruptException;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.crashlytics.android.Crashlytics;
import com.sydato.android.app.GuidebookApplication;
import com.sydato.android.messaging.GuideActivityUpdater;
import com.sydato.android.messaging.GuideCorruptedUpdateFinished;
import com.sydato.android.model.GuideSummary;
import com.sydato.android.network.UpdateController;
import com.sydato.android.util.ApiLevel;
import com.sydato.android.util.Guide;
import com.sydato.android.util.GuideSet;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import org.apache.commons.io.FileUtils;
import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class GuideDatabaseErrorHandler {
    /**
     * Holds the identifier from the latest resolveCorruption call, so a later call replaces the
     * value the pending event is compared against.
     */
    private String productIdentifier;

    public static GuideDatabaseErrorHandler newInstance() {
        // Both subclasses are inner classes, so each needs an enclosing instance; the outer object
        // exists only to build the subclass, and the returned subclass uses its own inherited
        // fields.
        return ApiLevel.aboveEq(Build.VERSION_CODES.HONEYCOMB) ?
                new GuideDatabaseErrorHandler().new ModernDatabaseErrorHandler() :
                new GuideDatabaseErrorHandler().new LegacyDatabaseErrorHandler();
    }

    public void onCorruption(SQLiteDatabase dbObj) {
        // Funnels the SQLiteDatabase form into the path form, so both entry points share one flow.
        onCorruption(dbObj.getPath());
    }

    public void onCorruption(String databasePath) {
        // Records the corruption with a new exception each time, whether or not resolution then
        // succeeds.
        Crashlytics.logException(new SQLiteDatabaseCorruptException());
        boolean resolve = resolveCorruption(databasePath);
        if (resolve) {
            // Unregistering before registering keeps a single registration when an earlier
            // corruption is still waiting for its event.
            EventBus.getDefault().unregister(this);
            EventBus.getDefault().register(this);
        } else {
            // Drops any registration left from an earlier corruption, so no stale wait remains.
            EventBus.getDefault().unregister(this);
        }
    }

    public void onEventMainThread(GuideCorruptedUpdateFinished event) {
        // Unregisters before checking the event, so each registration handles exactly one finished
        // event, matching or not.
        EventBus.getDefault().unregister(this);
        if (event.matches(productIdentifier)) {
            resetGuideSet(productIdentifier);
        }
    }

    public boolean resolveCorruption(SQLiteDatabase db) {
        return resolveCorruption(db.getPath());
    }

    public boolean resolveCorruption(String databasePath) {
        boolean resolved = false;
        // For a database at a/b/guide.db the bundle path is a/b and the product identifier is b.
        BundleLocator locator = new BundleLocator(databasePath);
        productIdentifier = locator.getProductIdentifier();
        String bundlePath = locator.getBundlePath();

        // The manifest and summary are changed only when both values are non-empty and no update
        // is already running for this guide; otherwise the method returns false and touches
        // nothing.
        if (!TextUtils.isEmpty(productIdentifier) &&
                !TextUtils.isEmpty(bundlePath) &&
                !UpdateController.isGuideUpdating(productIdentifier)) {

            ManifestUpdater manifestUpdater = new ManifestUpdater(bundlePath);
            // The manifest is rewritten synchronously here, before the update is posted to the
            // main thread below.
            manifestUpdater.updateManifest();

            GuideUpdater guideUpdater = new GuideUpdater(productIdentifier);
            guideUpdater.forceGuideUpdate();
            // True once the preconditions held, even if manifest.json was absent or summary.xml
            // could not be parsed and no update was posted.
            resolved = true;
        }
        return resolved;
    }

    /**
     * Runs SQLite's quick_check; any first result row other than "ok", or a failing check, counts as corruption.
     */
    public boolean isCorrupted(SQLiteDatabase db) {
        final String quickCheckQuery = "PRAGMA quick_check";
        final String results;
        try {
            Cursor cursor =  db.rawQuery(quickCheckQuery, null);
            cursor.moveToNext();
            results = cursor.getString(0);
            cursor.close();
        } catch (SQLiteDatabaseCorruptException e) {
            return true; // a badly damaged file fails the check itself
        }
        // quick_check returns the single row "ok" when it finds no problems; any other first-row
        // text, compared case-insensitively, is reported as corruption.
        return !"ok".equalsIgnoreCase(results);
    }

    private GuideDatabaseErrorHandler() {
    }

    private void resetGuideSet(String productIdentifier) {
        GuideSet guideSet = GuideSet.get();
        // Reinitialises only when a GuideSet exists but no longer contains this guide; with no
        // GuideSet at all nothing happens.
        boolean guideIsRemoved = guideSet != null && guideSet.get(productIdentifier) == null;
        if (guideIsRemoved) {
            GuideSet.initialize(GuidebookApplication.INSTANCE);
        }
    }

    /**
     * Derives both values once, in the constructor, from the database file's parent directory.
     */
    private class BundleLocator {
        private final String bundlePath;
        private final String prodId;

        public BundleLocator(String dbPath) {
            bundlePath = new File(dbPath).getParent();
            prodId = new File(bundlePath).getName();
        }

        public String getProductIdentifier() {
            return prodId;
        }

        public String getBundlePath() {
            return bundlePath;
        }
    }

    /**
     * Builds a Guide whose summary has zeroed versions and hands it to the main thread for an
     * implicit update.
     */
    private class GuideUpdater {
        private final String prodId;

        public void forceGuideUpdate() {
            Guide guide = makeGuideObject();
            // A null Guide means summary.xml was missing or unreadable, and then no update is
            // requested.
            if (guide != null) {
                requestGuideUpdate(guide);
            }
        }

        public GuideUpdater(String productIdentifier) {
            prodId = productIdentifier;
        }

        private Guide makeGuideObject() {
            // The bundle root comes from the factory by product identifier, not from the directory
            // of the corrupted database.
            GuideBundle guideBundle = GuideBundleFactory.getExistingOrCreateFromAssets(prodId, GuidebookApplication.INSTANCE);
            String path = guideBundle.getRootPath();
            GuideSummary gs = makeGuideSummary(path);
            return gs == null ? null : new Guide(guideBundle, gs);
        }

        private GuideSummary makeGuideSummary(String bundlePath) {
            try {
                XmlPullParser parser = XmlPullParserFactory.newInstance().newPullParser();
                FileInputStream in = FileUtils.openInputStream(new File(bundlePath + File.separator + "summary.xml"));
                parser.setInput(in, "utf-8");
                GuideSummary summary = new GuideSummary(parser);
                modifyGuideSummary(summary);
                return summary;
            } catch (XmlPullParserException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            return null;
        }

        private void modifyGuideSummary(GuideSummary guideSummary) {
            if (guideSummary != null) {
                // The zeros apply only to the in-memory summary; summary.xml on disk is unchanged.
                guideSummary.guideVersion = 0;
                guideSummary.bundleVersion = 0;
            }
        }

        private void requestGuideUpdate(final Guide guide) {
            // Posting through a main-looper Handler runs the flag change and the update on the
            // main thread, whatever thread detected the corruption.
            Handler h = new Handler(Looper.getMainLooper());
            h.post(new Runnable() {
                @Override
                public void run() {
                    // The flag is set before the update starts, inside the same posted task.
                    UpdateController.setNeedUpdateCorrupted(true);
                    GuideActivityUpdater guideActivityUpdater = new GuideActivityUpdater(GuidebookApplication.INSTANCE, guide);
                    guideActivityUpdater.updateImplicit();
                }
            });
        }
    }

    /**
     * Adds nothing to the base class; newInstance uses it below Honeycomb, where
     * DatabaseErrorHandler is not available.
     */
    private class LegacyDatabaseErrorHandler extends GuideDatabaseErrorHandler {
        private LegacyDatabaseErrorHandler() {
            super();
        }

    }

   /**
    * The lint suppression covers the DatabaseErrorHandler interface, which only exists from
    * Honeycomb on; newInstance creates this class only there.
    */
   @SuppressLint("NewApi")
    private class ModernDatabaseErrorHandler extends GuideDatabaseErrorHandler implements DatabaseErrorHandler {
        private ModernDatabaseErrorHandler() {
            super();
        }

        @Override
        public void onCorruption(SQLiteDatabase dbObj) {
            super.onCorruption(dbObj);
        }
    }

    /**
     * Edits manifest.json in the bundle directory and writes it back only when the expected keys
     * were present and changed.
     */
    private class ManifestUpdater {
        private final String GUIDE_DB = "guide.db";
        private final String GUIDE_VERSION = "guideVersion";
        private final String BUNDLE_VERSION = "bundleVersion";
        private final String FILES = "files";
        private final String path;

        public ManifestUpdater(String path) {
            this.path = path;
        }

        public void updateManifest() {
            File manifest = findManifest();
            if (manifest != null) {
                // A read or parse failure yields null, which changeManifestProperties reports as
                // unchanged, so nothing is written.
                JSONObject jsonObject = createJsonFrom(manifest);
                boolean changed = changeManifestProperties(jsonObject);
                if (changed) {
                    writeToManifest(manifest, jsonObject);
                }
            }
        }

        private File findManifest() {
            File manifest = new File(path + File.separator + "manifest.json");
            if (!manifest.exists()) {
                manifest = null;
            }
            return manifest;
        }

        private JSONObject createJsonFrom(File manifest) {
            JSONObject jsonObject = null;
            try {
                String jsonString = FileUtils.readFileToString(manifest, "utf-8");
                jsonObject = new JSONObject(jsonString);
            } catch (IOException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return jsonObject;
        }

        private void writeToManifest(File manifest, JSONObject jsonObject) {
            try {
                byte[] jsonManifest = jsonObject.toString().getBytes("utf-8");
                // Replaces the whole file with the re-serialised JSON object.
                FileUtils.writeByteArrayToFile(manifest, jsonManifest);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        private boolean changeManifestProperties(JSONObject jsonObject) {
            boolean changed = false;
            // All three values change only when "files" is an object holding "guide.db" and the
            // top level has both version keys. For example,
            // {"guideVersion":5,"bundleVersion":3,"files":{"guide.db":…}} becomes 0, 0 and 0. If
            // any key is missing, nothing changes, and a non-object "files" throws and returns
            // false.
            if (jsonObject != null && jsonObject.has(FILES)) {
                try {
                    JSONObject jsonFiles = jsonObject.getJSONObject(FILES);
                    if (jsonFiles.has(GUIDE_DB) && jsonObject.has(GUIDE_VERSION) && jsonObject.has(BUNDLE_VERSION)) {
                        // The "guide.db" entry is replaced by 0 whatever it held before.
                        changeProperty(jsonFiles, GUIDE_DB, 0);
                        changeProperty(jsonObject, GUIDE_VERSION, 0);
                        changeProperty(jsonObject, BUNDLE_VERSION, 0);
                        changed = true;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            return changed;
        }

        private void changeProperty(JSONObject jsonObject, String key, int value) throws JSONException {
            jsonObject.put(key, value);
        }
    }

}
