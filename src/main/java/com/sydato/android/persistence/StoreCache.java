package com.sydato.android.persistence;

import android.content.Context;

import com.google.gson.Gson;
import com.sydato.android.ui.view.BrowseList;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.util.HashMap;
import java.util.Map;

/**
 * The last store (browse) lists loaded, by request key: kept in memory and in a disk cache so a
 * later start can show them before the network answers.
 */
public class StoreCache {
    private static final int DISK_SIZE = 2 * 1024 * 1024;
    private static final Gson GSON = new Gson();
    private static final Map<String, BrowseList> MEMORY = new HashMap<>();
    private static DiskCache<BrowseList, BrowseList> disk;

    private static class BrowseListDiskCache extends DiskCache<BrowseList, BrowseList> {
        BrowseListDiskCache(Context context) throws IOException {
            super(context, DISK_SIZE);
        }

        @Override
        protected BrowseList read(InputStream in) {
            Reader reader = new InputStreamReader(in);
            try {
                return GSON.fromJson(reader, BrowseList.class);
            } catch (RuntimeException e) {
                // An entry that no longer parses counts as missing.
                return null;
            } finally {
                closeQuietly(reader);
            }
        }

        @Override
        protected void write(BrowseList list, OutputStream out) {
            Writer writer = new OutputStreamWriter(out);
            try {
                GSON.toJson(list, writer);
            } finally {
                closeQuietly(writer);
            }
        }
    }

    public static synchronized void initialize(Context context) {
        if (disk == null) {
            try {
                disk = new BrowseListDiskCache(context.getApplicationContext() == null ? context : context.getApplicationContext());
            } catch (IOException e) {
                // Without the disk the cache works from memory only.
                e.printStackTrace();
            }
        }
    }

    public static synchronized BrowseList getCached(String key) {
        BrowseList list = MEMORY.get(key);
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
        if (list == null) {
            return;
        }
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
