/*
 * Persists pending writes in a DiskLruCache keyed by write id and serializes them through
 * Serializer with Gson. Updates and removals are queued on one executor, while all and get read
 * synchronously on the caller's thread. If a stored entry names a class or method that no longer
 * resolves, all deletes it and get reports it as missing.
 */
package com.sydato.mobileclient;

import com.google.gson.Gson;
import com.squareup.okhttp.internal.DiskLruCache;
import com.squareup.okhttp.internal.io.FileSystem;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.Executor;

public class DiskWriteStorage implements WriteStorage {

	private static final int PART_COUNT = 3;

	private final Gson gson;
	private final DiskLruCache cache;
	private final Executor writeExecutor;

	@Override
	public List<SerializableWrite> all() {
		try {
			// Walks the cache's current entries; iterator.remove deletes from disk the entry that
			// next last returned.
			Iterator<DiskLruCache.Snapshot> iterator = cache.snapshots();
			List<SerializableWrite> writes = new ArrayList<>();
			while (iterator.hasNext()) {
				DiskLruCache.Snapshot snapshot = iterator.next();
				try {
					SerializableWrite write = Serializer.deserializeWrite(gson, snapshot);
					writes.add(write);
				} catch (ClassNotFoundException cnfe) {
					cnfe.printStackTrace();
					iterator.remove();
				} catch (NoSuchMethodException nsme) {
					nsme.printStackTrace();
					iterator.remove();
				}
			}
			return writes;
		} catch (IOException e) {
			e.printStackTrace();
			return Collections.emptyList();
		}
	}

	@Override
	public void updateOrCreate(final SerializableWrite write) {
		writeExecutor.execute(new Runnable() {
			@Override
			public void run() {
				DiskLruCache.Editor editor = null;
				boolean successful = false;
				try {
					// Keyed by the write's id, so a later call with the same id replaces the
					// stored entry.
					editor = cache.edit(write.id);
					Serializer.serializeWrite(gson, editor, write);
					successful = true;
				} catch (IOException e) {
					throw new RuntimeException(e);
				} finally {
					if (editor != null) {
						if (successful) {
							Util.commitQuitely(editor);
						} else {
							Util.abortQuietly(editor);
						}
					}
				}
			}
		});
	}

	@Override
	public SerializableWrite get(String id) {
		try {
			DiskLruCache.Snapshot snapshot = cache.get(id);
			// Returns null both when the id is absent and when its stored class or method no
			// longer resolves; unlike all, the entry is left on disk.
			return snapshot == null ? null : Serializer.deserializeWrite(gson, snapshot);
		} catch (IOException e) {
			throw new RuntimeException(e);
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
			return null;
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
			return null;
		}
	}

	@Override
	public void remove(String id) {
		final String key = id;
		// Queued on the same executor as updateOrCreate, so it runs after an earlier queued
		// updateOrCreate for the same id.
		writeExecutor.execute(new Runnable() {
			@Override
			public void run() {
				try {
					cache.remove(key);
				} catch (IOException e) {
					// A failed removal is only logged.
					e.printStackTrace();
				}
			}
		});
	}

	public DiskWriteStorage(File dir, Gson gson, long maxSize, Executor writeExecutor) {
		this.cache = DiskLruCache.create(FileSystem.SYSTEM, dir, 1, PART_COUNT, maxSize);
		this.gson = gson;
		this.writeExecutor = writeExecutor;
	}

}
