/*
 * Resolves a Uri to a File. File URIs map straight to their path, content URIs are queried for
 * MediaStore's DATA column, and any other scheme gives null.
 */
package com.sydato.android.util;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;

public class FileUtils {

    /**
     * The local file behind a file:// URI or a media content:// URI; null when the URI has no
     * readable local path.
     */
    public static File getFile(Context context, Uri uri) {
        if (uri == null) return null;
        if ("file".equals(uri.getScheme())) {
            return new File(uri.getPath());
        }
        if ("content".equals(uri.getScheme())) {
            Cursor cursor = null;
            try {
                cursor = context.getContentResolver().query(uri, new String[]{MediaStore.MediaColumns.DATA}, null, null, null);
                // Only the first row's path is used; a null path or an empty result falls through
                // to null.
                if (cursor != null && cursor.moveToFirst()) {
                    String path = cursor.getString(0);
                    if (path != null) return new File(path);
                }
            } catch (RuntimeException e) {
                // a provider without a DATA column
            } finally {
                // Closing in finally releases the cursor on every exit, including the early
                // return.
                if (cursor != null) cursor.close();
            }
        }
        return null;
    }
}
