/*
 * Chooses where downloaded guide bundles live: a guides folder in internal app storage, or one in
 * external storage. Both folders are resolved once in the constructor. A preference records the
 * user's choice, and another caches whether external storage was mounted the first time it was
 * checked. getBundleLocation combines these to pick the folder for a product identifier.
 */
package com.sydato.android.persistence;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;

import com.sydato.android.util.ApiLevel;

import java.io.File;

public class BundleLocationPersistence {

    /**
     * The preference file name and the save-external key share the same string, but one names the
     * file and the other is a key inside it.
     */
    private static final String PREFERENCE_FILE = "SAVETOSD";
    private static final String HAS_SD_CARD = "HASSDCARD";
    private static final String GUIDE_SAVE_EXTERNAL = "SAVETOSD";

    private final File internalBundleStorage;

    private final File externalBundleStorage;

    private final SharedPreferences sharedPreferences;

    public static File getInternalBundleStorage(Context context) {
        // mkdirs creates the folder and any parents when absent, so callers receive an existing
        // path.
        final File root = new File(context.getFilesDir(), "/guides/");
        root.mkdirs();

        return root;
    }

    public static File getExternalBundleStorage(Context context) {
        final File storageRoot;

        // On API 8 and above getExternalFilesDir is used, and it returns null when external
        // storage is unavailable. Older levels build the equivalent path by hand.
        if(ApiLevel.aboveEq(8)) {
            storageRoot = context.getExternalFilesDir(null);
        }
        else {
            storageRoot = getFroyoStorage(context);
        }

        final File root;
        // A null storage root gives a null result, which getBundleLocation treats as no external
        // option.
        if(storageRoot == null) {
            root = null;
        }
        else {
            root = new File(storageRoot, "/guides/");
            root.mkdirs();
        }

        return root;
    }

    private static File getFroyoStorage(Context context) {

        final File storageRoot;
        storageRoot = Environment.getExternalStorageDirectory();
        // Produces the app-specific path under the external storage root, for example
        // Android/data/<package>/files/.
        return new File(storageRoot, "Android/data/" + context.getPackageName() + "/files/");
    }

    public File getBundleLocation(String productIdentifier) {
        final File location;
        // If external was chosen but the external root is null, the bundle falls back to internal
        // storage.
        if(isExternal() && externalBundleStorage != null) {
            location = new File(externalBundleStorage, productIdentifier);
        }
        else {
            location = new File(internalBundleStorage, productIdentifier);
        }

        return location;
    }

    public void setExternal(boolean external) {
        final SharedPreferences.Editor edit = this.sharedPreferences.edit();
        edit.putBoolean(GUIDE_SAVE_EXTERNAL, external);
        edit.apply();
    }

    public boolean hasExternalStorage() {
        boolean hasExternal;

        // The mount state is checked only once and then stored, so later calls return the cached
        // answer even if the card is later removed or inserted.
        if(!sharedPreferences.contains(HAS_SD_CARD)) {
            String state = Environment.getExternalStorageState();

            SharedPreferences.Editor editor = sharedPreferences.edit();
            hasExternal = Environment.MEDIA_MOUNTED.equals(state);

            editor.putBoolean(HAS_SD_CARD, hasExternal);
            editor.apply();
        }
        else {
            hasExternal = sharedPreferences.getBoolean(HAS_SD_CARD, false);
        }

        return hasExternal;
    }

    /**
     * External storage is used only when storage was found and the user chose it; otherwise the
     * stored choice is ignored.
     */
    public boolean isExternal() {
        if (!hasExternalStorage()) {
            return false;
        }

        return sharedPreferences.getBoolean(GUIDE_SAVE_EXTERNAL, false);
    }

    public BundleLocationPersistence(Context context) {
        this.externalBundleStorage = getExternalBundleStorage(context);
        this.internalBundleStorage = getInternalBundleStorage(context);
        this.sharedPreferences = context.getSharedPreferences(PREFERENCE_FILE, Context.MODE_PRIVATE);
    }
}
