/*
 * Persists timestamped responses in a DiskLruCache under a string key. get reads on the caller's
 * thread, while put only queues the write on the given executor. So put returns before the entry
 * is on disk, and a get straight after it may still miss. Each entry holds PART_COUNT values,
 * written and read through Serializer.
 */
package com.sydato.mobileclient;

import com.squareup.okhttp.internal.DiskLruCache;
import com.squareup.okhttp.internal.io.FileSystem;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.Executor;

public class DiskReadStorage implements ReadStorage {

	private static final int PART_COUNT = 3;

	private final Executor writeExecutor;
	private final DiskLruCache cache;

	@Override
	public TimestampedResponse get(String key) {
		try {
			final DiskLruCache.Snapshot snapshot = cache.get(key);
			// A missing key gives null; disk errors come out as RuntimeException.
			return snapshot == null ? null : Serializer.deserializeResponse(snapshot);
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	@Override
	public void put(final String key, final TimestampedResponse response) {
		writeExecutor.execute(new Runnable() {
			@Override
			public void run() {
				// Declared outside the try so that the finally block can commit or abort whatever
				// edit was opened.
				DiskLruCache.Editor editor = null;
				boolean successful = false;
				try {
					editor = cache.edit(key);
					Serializer.serializeResponse(response, editor);
					successful = true;
				} catch (IOException e) {
					// Thrown on the executor's thread, not to the code that called put.
					throw new RuntimeException(e);
				} finally {
					if (editor != null) {
						// Commits only once serialization has finished; a partial write is
						// aborted, so any earlier entry under the key stays as it was.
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

	public DiskReadStorage(File dir, long maxSize, Executor writeExecutor) {
		this.writeExecutor = writeExecutor;
		// App version 1 and PART_COUNT values per entry; maxSize caps the total bytes the cache
		// keeps.
		this.cache = DiskLruCache.create(FileSystem.SYSTEM, dir, 1, PART_COUNT, maxSize);
	}

}
