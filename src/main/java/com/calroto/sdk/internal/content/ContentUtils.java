/*
 * Maps message parts to files in an app-private content tree keyed by app ID and user ID, and
 * creates parent directories on demand.
 */
package com.calroto.sdk.internal.content;

import android.content.Context;
import android.net.Uri;

import com.calroto.sdk.internal.messaging.models.MessagePartImpl;

import java.io.File;
import java.util.UUID;

public class ContentUtils {
    public static File getContentDirectory(Context context, UUID appId, UUID userId) {
        return new File(context.getFilesDir(), "content" + File.separator + appId + File.separator + userId);
    }

    public static File getContentFile(File contentDir, MessagePartImpl part) {
        File file = part.getFile();
        // A file already attached to the part wins only if it still exists on disk; otherwise a
        // path is derived from the part's ID.
        if (file != null && file.exists()) return file;

        String relPath = getContentFileName(part);
        file = new File(contentDir, relPath);
        File parent = file.getParentFile();
        // Directory creation failure is reported as IllegalArgumentException, not an I/O
        // exception.
        if (!parent.exists() && !parent.mkdirs()) throw new IllegalArgumentException("Could not create directory: " + parent);
        return file;
    }

    public static String getContentFileName(MessagePartImpl part) {
        Uri id = part.getId();
        //noinspection ConstantConditions
        if (id == null) throw new IllegalArgumentException("MessagePart has no ID");

        // The name joins the ID's host and path and adds a ".content" suffix, so parts with
        // different IDs get separate files under contentDir.
        return id.getHost() + File.separator + id.getPath() + ".content";
    }
}
