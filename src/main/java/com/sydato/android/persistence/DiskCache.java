/*
 * Gives subclasses a disk cache in the app cache directory built on DiskLruCache. Subclasses
 * decide how values are read from and written to streams, and this class handles keys, editing,
 * committing and flushing. The cache is versioned by a resource integer, and each entry holds
 * exactly one value.
 */
package com.sydato.android.persistence;

import android.content.Context;

import com.sydato.android.R;
import com.jakewharton.disklrucache.DiskLruCache;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public abstract class DiskCache<IN, OUT> {

    /**
     * The cache is opened with one value per entry, so index 0 is the only valid value slot.
     */
    private static final int INDEX = 0;
    private final DiskLruCache diskLruCache;

    private static int getAppVersion(Context context) {
        // DiskLruCache discards existing cached data when this version differs from the one the
        // cache was written with.
        return context.getResources().getInteger(R.integer.gb_version);
    }

    protected abstract OUT read(InputStream in);

    protected abstract void write(IN obj, OutputStream out);

    public DiskCache(Context context, int size) throws IOException {
        // The size argument is the maximum total bytes kept on disk before least recently used
        // entries are evicted.
        diskLruCache = DiskLruCache.open(context.getCacheDir(), getAppVersion(context), 1, size);
    }

    public void close() throws IOException {
        diskLruCache.close();
    }

    public OUT get(String key) throws IOException {
        // Keys are reduced to their hash code, so different keys with equal hashes share an entry;
        // for example, "Aa" and "BB" both hash to 2112.
        final String encodedKey = String.valueOf(key.hashCode());
        final DiskLruCache.Snapshot snapshot = diskLruCache.get(encodedKey);

        final OUT result;
        // A miss returns null without calling read.
        if(snapshot == null) {
            result = null;
        }
        else {
            final InputStream in = snapshot.getInputStream(INDEX);

            result = read(in);

            // Flushing persists the journal record of this read, which keeps the
            // least-recently-used order.
            diskLruCache.flush();
        }

        return result;
    }

    public void put(String key, IN object) throws IOException {
        final String encodedKey = String.valueOf(key.hashCode());
        final DiskLruCache.Editor editor = diskLruCache.edit(encodedKey);

        // edit returns null while another edit of the same entry is open, and in that case the
        // value is not stored.
        if(editor != null) {
            final OutputStream out = editor.newOutputStream(INDEX);

            write(object, out);

            // The new value becomes visible to get only after commit.
            editor.commit();
            diskLruCache.flush();
        }
    }
}
