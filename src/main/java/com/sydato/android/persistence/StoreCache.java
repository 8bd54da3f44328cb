/*
 * A two-level cache of browse lists keyed by request: a static in-memory map in front of an
 * optional DiskCache that stores each list with Java serialization. initialize must run before the
 * disk level is used. Until then, or if opening the disk fails, reads and writes use memory only.
 * A disk hit is copied into memory, so the next lookup skips the disk. Every public method locks
 * on the class, so the map and the disk field are only touched under that lock.
 */
package com.sydato.android.persistence;

import android.content.Context;

import com.sydato.android.ui.view.BrowseList;

import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.OutputStream;
import java.io.ObjectOutputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * The last store (browse) lists loaded, by request key: kept in memory and in a disk cache so a
 * later start can show them before the network answers.
 */
public class StoreCache {
    /**
     * Size of the disk cache in bytes: 2 * 1024 * 1024 = 2,097,152.
     */
    private static final int DISK_SIZE = 2 * 1024 * 1024;
    /**
     * No method here removes entries, so the map keeps every list for the life of the process.
     */
    private static final Map<String, BrowseList> MEMORY = new HashMap<>();
    /**
     * Null until initialize succeeds, and it stays null if opening the disk fails.
     */
    private static DiskCache<BrowseList, BrowseList> disk;

    private static class BrowseListDiskCache extends DiskCache<BrowseList, BrowseList> {
        BrowseListDiskCache(Context context) throws IOException {
            super(context, DISK_SIZE);
        }

        @Override
        protected BrowseList read(InputStream in) {
            try {
                // The stream must hold a serialized BrowseList; anything else fails the cast and
                // is caught as a RuntimeException.
                return (BrowseList) new ObjectInputStream(in).readObject();
            } catch (IOException | ClassNotFoundException | RuntimeException e) {
                // An entry that no longer reads counts as missing.
                return null;
            } finally {
                // The entry's stream is closed whether or not the read succeeded.
                closeQuietly(in);
            }
        }

        @Override
        protected void write(BrowseList list, OutputStream out) {
            try {
                ObjectOutputStream objects = new ObjectOutputStream(out);
                objects.writeObject(list);
                // Pushes the object stream's buffered data into out before out is closed.
                objects.flush();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                closeQuietly(out);
            }
        }
    }

    public static synchronized void initialize(Context context) {
        if (disk == null) {
            try {
                // The application context is kept when there is one, because the static cache
                // outlives the callers.
                disk = new BrowseListDiskCache(context.getApplicationContext() == null ? context : context.getApplicationContext());
            } catch (IOException e) {
                // Without the disk the cache works from memory only.
                e.printStackTrace();
            }
        }
    }

    public static synchronized BrowseList getCached(String key) {
        BrowseList list = MEMORY.get(key);
        // A memory miss falls back to disk only once the disk has been opened.
        if (list == null && disk != null) {
            try {
                list = disk.get(key);
            } catch (IOException e) {
                e.printStackTrace();
            }
            if (list != null) {
                MEMORY.put(key, list);
            }
        }
        return list;
    }

    public static synchronized void cache(String key, BrowseList list) {
        // Null lists are ignored, so a failed load never replaces a cached list.
        if (list == null) {
            return;
        }
        // Memory is updated first and keeps the list even if the disk write fails.
        MEMORY.put(key, list);
        if (disk != null) {
            try {
                disk.put(key, list);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    private static void closeQuietly(java.io.Closeable closeable) {
        try {
            closeable.close();
        } catch (IOException ignored) {
        }
    }
}
