/*
 * Returns a guide's bundle and treats it as valid only when its folder holds guide.db. It can also
 * refill that folder by copying the asset tree named by the product identifier. Every path ends in
 * a check through get, so callers receive either a bundle with a database or an
 * InvalidGuideBundle. The manifest cache is cleared after each copy.
 */
package com.sydato.android.persistence;

import android.content.Context;
import android.content.res.AssetManager;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Finds a guide's bundle where {@link BundleLocationPersistence} keeps guides, or unpacks it from
 * the app's assets (folder named by the product identifier) for builds that ship their guide.
 */
public class GuideBundleFactory {
    public static final String GUIDE_DB = "guide.db";

    public static GuideBundle get(String productIdentifier, Context context) {
        File root = GuideBundle.getGuideBundleRootDirectory(productIdentifier, context);
        // Only guide.db decides validity; images or a manifest without it still give an
        // InvalidGuideBundle.
        return new File(root, GUIDE_DB).isFile()
                ? new GuideBundle(root)
                : new InvalidGuideBundle(productIdentifier, context);
    }

    public static GuideBundle getExistingOrCreateFromAssets(String productIdentifier, Context context) {
        GuideBundle bundle = get(productIdentifier, context);
        return bundle instanceof InvalidGuideBundle ? createFromAssets(productIdentifier, context) : bundle;
    }

    /**
     * Replaces whatever is in the bundle folder with the assets' copy; a failed or incomplete copy
     * leaves no folder behind and gives an InvalidGuideBundle.
     */
    public static GuideBundle createFromAssets(String productIdentifier, Context context) {
        File root = GuideBundle.getGuideBundleRootDirectory(productIdentifier, context);
        // Clearing first keeps files from an older bundle from mixing with the copied ones.
        FileUtils.deleteQuietly(root);
        try {
            copyAssets(context.getAssets(), productIdentifier, root);
        } catch (IOException e) {
            e.printStackTrace();
            FileUtils.deleteQuietly(root);
        }
        BundlePersistence.clearManifestCache(productIdentifier);

        GuideBundle bundle = get(productIdentifier, context);
        // Reached when the assets had no guide.db for this identifier or the copy failed; the
        // folder is removed so no partial bundle stays.
        if (bundle instanceof InvalidGuideBundle) {
            FileUtils.deleteQuietly(root);
        }
        return bundle;
    }

    private static void copyAssets(AssetManager assets, String path, File target) throws IOException {
        // AssetManager.list gives the children of a folder and an empty array for a file, so an
        // empty list means copy as a file. An empty asset folder is therefore opened as a file,
        // which throws and discards the whole copy.
        String[] children = assets.list(path);
        if (children != null && children.length > 0) {
            target.mkdirs();
            for (String child : children) {
                // Example: path "abc" with child "images" recurses into "abc/images" and the
                // folder root/images.
                copyAssets(assets, path + "/" + child, new File(target, child));
            }
        } else {
            InputStream in = assets.open(path);
            OutputStream out = new FileOutputStream(target);
            try {
                IOUtils.copy(in, out);
            } finally {
                // Both streams are closed even when the copy throws; errors while closing are
                // swallowed.
                IOUtils.closeQuietly(in);
                IOUtils.closeQuietly(out);
            }
        }
    }
}
