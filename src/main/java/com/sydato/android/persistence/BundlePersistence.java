/*
 * Resolves an image name to a file in a guide bundle's directory, trying density variants first.
 * The manifest's file names are read once per product identifier into a static cache shared by all
 * instances and used to rule out unlisted names; a missing manifest disables that check.
 * clearManifestCache must be called when a bundle's files change.
 */
package com.sydato.android.persistence;

import android.content.res.Resources;
import android.text.TextUtils;

import org.apache.commons.io.FileUtils;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * Looks up a guide's images by the names its data uses. The set of file names in each bundle's
 * manifest.json is cached until the bundle changes; where the manifest lists a denser variant
 * (name@2x.png, name@3x.png) that suits the screen, that variant is chosen.
 */
public class BundlePersistence {
    /**
     * Keyed by product identifier and guarded by synchronizing on the map itself; an empty set is
     * cached too, so a missing manifest is not read again until the entry is cleared.
     */
    private static final Map<String, Set<String>> MANIFEST_CACHE = new HashMap<>();

    private final BundleLocationPersistence locationPersistence;
    private final Resources resources;

    public BundlePersistence(BundleLocationPersistence locationPersistence, Resources resources) {
        this.locationPersistence = locationPersistence;
        this.resources = resources;
    }

    /**
     * Without this, later lookups keep using the old file list after the bundle changes.
     */
    public static void clearManifestCache(String productIdentifier) {
        synchronized (MANIFEST_CACHE) {
            MANIFEST_CACHE.remove(productIdentifier);
        }
    }

    /**
     * Null for an empty name or an image the bundle does not hold.
     */
    public File getImageAsFile(String productIdentifier, String imageName) {
        if (TextUtils.isEmpty(productIdentifier) || TextUtils.isEmpty(imageName)) {
            return null;
        }
        File root = locationPersistence.getBundleLocation(productIdentifier);
        // Reads the manifest under the bundle location only on the first lookup for this product;
        // later calls get the cached set.
        Set<String> listed = getManifestFiles(productIdentifier, root);

        for (String candidate : candidates(imageName)) {
            File file = new File(root, candidate);
            if ((listed.isEmpty() || listed.contains(candidate)) && file.isFile()) {
                return file;
            }
        }
        return null;
    }

    private String[] candidates(String imageName) {
        // Splits at the last dot, so map.tile.png gives base map.tile and extension .png; a name
        // without a dot gets the suffix at its end, e.g. icon becomes icon@2x.
        int dot = imageName.lastIndexOf('.');
        String base = dot < 0 ? imageName : imageName.substring(0, dot);
        String extension = dot < 0 ? "" : imageName.substring(dot);
        // A density of 2.5 takes the 2x branch; below 2 only the original name is tried.
        float density = resources.getDisplayMetrics().density;
        if (density >= 3f) {
            return new String[]{base + "@3x" + extension, base + "@2x" + extension, imageName};
        } else if (density >= 2f) {
            return new String[]{base + "@2x" + extension, imageName};
        }
        return new String[]{imageName};
    }

    private static Set<String> getManifestFiles(String productIdentifier, File root) {
        synchronized (MANIFEST_CACHE) {
            Set<String> files = MANIFEST_CACHE.get(productIdentifier);
            if (files == null) {
                files = readManifest(new File(root, "manifest.json"));
                MANIFEST_CACHE.put(productIdentifier, files);
            }
            return files;
        }
    }

    /**
     * Empty when there is no readable manifest; files are then checked on disk only.
     */
    private static Set<String> readManifest(File manifest) {
        Set<String> names = new HashSet<>();
        if (manifest.isFile()) {
            try {
                // Only the keys of the files object are kept, its values are ignored; a manifest
                // without a files object yields an empty set.
                JSONObject files = new JSONObject(FileUtils.readFileToString(manifest, "utf-8")).optJSONObject("files");
                if (files != null) {
                    for (Iterator<String> keys = files.keys(); keys.hasNext(); ) {
                        names.add(keys.next());
                    }
                }
            } catch (IOException | JSONException e) {
                // A read or parse failure is only printed and falls through to the empty set.
                e.printStackTrace();
            }
        }
        return names;
    }
}
