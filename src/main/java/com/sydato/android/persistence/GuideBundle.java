/*
 * Maps a product identifier to its guide folder and gives file access inside one resolved folder.
 * The static methods ask BundleLocationPersistence where the folder lives and which storage is
 * chosen, internal or SD card. Instances wrap one root and build files, paths and URIs under it.
 * Deleting a guide removes its folder and its update staging folder and drops the cached manifest,
 * so the next read starts from disk.
 */
package com.sydato.android.persistence;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import org.apache.commons.io.FileUtils;

import java.io.File;

/**
 * A downloaded guide on disk: one folder per product identifier holding guide.db, the manifest
 * and the guide's images and media.
 */
public class GuideBundle {
    private static final String TEMPORARY_FOLDER = "guides_tmp";

    private final File root;

    public GuideBundle(File root) {
        this.root = root;
    }

    public static File getGuideBundleRootDirectory(String productIdentifier, Context context) {
        return new BundleLocationPersistence(context).getBundleLocation(productIdentifier);
    }

    /**
     * The folder path with a trailing separator, so file names can be appended directly.
     */
    public static String getGuideBundleRootPath(String productIdentifier, Context context) {
        return getGuideBundleRootDirectory(productIdentifier, context).getAbsolutePath() + File.separator;
    }

    /**
     * Every bundle folder in the storage currently chosen for guides.
     */
    public static File[] getGuideBundleDirectories(Context context) {
        File storage = getStorageRoot(context);
        // listFiles gives null when the storage is not a readable folder, and a missing storage
        // gives no listing; both end as an empty array. Plain files in the storage are returned
        // too, not just folders.
        File[] files = storage == null ? null : storage.listFiles();
        return files == null ? new File[0] : files;
    }

    /**
     * Where an update collects new files before they replace the bundle's; kept beside the guides
     * folder so it is never taken for a guide.
     */
    public static File getTemporaryGuideBundleDirectory(String productIdentifier, Context context) {
        File storage = getStorageRoot(context);
        // With no storage resolved, the staging parent falls back to the app's files folder. Only
        // the parent is created here; the product's own folder is left for the caller to make.
        File parent = new File(storage == null ? context.getFilesDir() : storage.getParentFile(), TEMPORARY_FOLDER);
        parent.mkdirs();
        return new File(parent, productIdentifier);
    }

    public static void deleteGuide(String productIdentifier, Context context) {
        // deleteQuietly ignores folders that do not exist, so deleting a guide that has no folder
        // does nothing.
        FileUtils.deleteQuietly(getGuideBundleRootDirectory(productIdentifier, context));
        FileUtils.deleteQuietly(getTemporaryGuideBundleDirectory(productIdentifier, context));
        BundlePersistence.clearManifestCache(productIdentifier);
    }

    public static boolean isGuidesSavedToSDCard(Context context) {
        return new BundleLocationPersistence(context).isExternal();
    }

    private static File getStorageRoot(Context context) {
        File external = BundleLocationPersistence.getExternalBundleStorage(context);
        // The SD card is used only when it is the saved choice and is available; otherwise the
        // internal storage is used, even if the saved choice says external.
        return new BundleLocationPersistence(context).isExternal() && external != null
                ? external
                : BundleLocationPersistence.getInternalBundleStorage(context);
    }

    public String getRootPath() {
        return root.getAbsolutePath() + File.separator;
    }

    public File getFile(String fileName) {
        // No existence check: the File may point at nothing.
        return new File(root, fileName);
    }

    public String getFilePath(String fileName) {
        return getFile(fileName).getAbsolutePath();
    }

    public Uri getFileUri(String fileName) {
        return Uri.fromFile(getFile(fileName));
    }

    public File[] getFiles() {
        File[] files = root.listFiles();
        return files == null ? new File[0] : files;
    }

    /**
     * Null when the file is missing or not an image.
     */
    public Bitmap getBitmap(String fileName) {
        File file = getFile(fileName);
        // decodeFile also gives null for a file it cannot decode.
        return file.isFile() ? BitmapFactory.decodeFile(file.getAbsolutePath()) : null;
    }
}
